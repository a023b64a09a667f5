// Stand-in for the InMobi SDK's InMobiNative (the ad service can't be reached here): loads succeed
// on the main looper once the SDK is initialised, and the ad's content is made from its placement
// id.
package com.inmobi.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inmobi.sdk.InMobiSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNative {
	public interface NativeAdListener {
		void onAdLoadSucceeded(InMobiNative ad);

		void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

		void onAdFullScreenDismissed(InMobiNative ad);

		void onAdFullScreenWillDisplay(InMobiNative ad);

		void onAdFullScreenDisplayed(InMobiNative ad);

		void onUserWillLeaveApplication(InMobiNative ad);

		void onAdImpressed(InMobiNative ad);

		void onAdClicked(InMobiNative ad);

		void onMediaPlaybackComplete(InMobiNative ad);

		void onAdStatusChanged(InMobiNative ad);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final long placementId;
	private final NativeAdListener listener;
	private boolean isReady = false;
	private boolean isDestroyed = false;

	public InMobiNative(Context context, long placementId, NativeAdListener listener) {
		this.context = context;
		this.placementId = placementId;
		this.listener = listener;
	}

	/** Whether media is fetched ahead of the show; the stand-in has none to fetch. */
	public void setDownloaderEnabled(boolean enabled) {
	}

	public void load() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isDestroyed) {
					return;
				}
				if (InMobiSdk.isInitialized(context)) {
					isReady = true;
					listener.onAdLoadSucceeded(InMobiNative.this);
				} else {
					listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus(
							InMobiAdRequestStatus.StatusCode.SDK_NOT_INITIALIZED, "placement " + placementId + ": InMobiSdk.init has not run"));
				}
			}
		});
	}

	public boolean isReady() {
		return isReady;
	}

	public void destroy() {
		isDestroyed = true;
		isReady = false;
	}

	public String getAdTitle() {
		return "Ad " + placementId;
	}

	public String getAdDescription() {
		return "Native ad of placement " + placementId;
	}

	public String getAdIconUrl() {
		return "https://example.com/ads/" + placementId + "/icon.png";
	}

	public String getAdCtaText() {
		return "Open";
	}

	/**
	 * The real SDK reports the rating sent with the served ad, but here it is placementId % 5 + 1,
	 * so placement 12 gives 12 % 5 + 1 = 3.
	 */
	public float getAdRating() {
		return placementId % 5 + 1;
	}

	public String getAdLandingPageUrl() {
		return "https://example.com/ads/" + placementId;
	}

	public JSONObject getCustomAdContent() {
		try {
			return new JSONObject().put("placementId", placementId).put("title", getAdTitle());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A plain view of the given width that shows the ad's title. */
	public View getPrimaryViewOfWidth(View convertView, ViewGroup parent, int width) {
		TextView view = new TextView(context);
		view.setText(getAdTitle());
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(63, 81, 181));
		view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	public void reportAdClickAndOpenLandingPage() {
		listener.onAdClicked(this);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAdLandingPageUrl()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
