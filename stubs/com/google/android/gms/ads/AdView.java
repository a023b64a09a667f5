// Stand-in for Google Mobile Ads' AdView (the ad service can't be reached here): a plain coloured
// view of the ad's size whose loads succeed on the main looper, unless the unit id is empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	/** The error code of a request that can't be served as it is. */
	static final int ERROR_CODE_INVALID_REQUEST = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener = new AdListener();
	private boolean isDestroyed = false;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(66, 133, 244));
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(final AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isDestroyed) {
					return;
				}
				Log.d("AdView", String.format("load %s for %d test devices", adUnitId, request.testDevices.size()));
				// An empty unit id fails the load; Google's AdView throws from loadAd when it is
				// unset.
				if (TextUtils.isEmpty(adUnitId)) {
					adListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
				} else {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public void destroy() {
		isDestroyed = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
	}
}
