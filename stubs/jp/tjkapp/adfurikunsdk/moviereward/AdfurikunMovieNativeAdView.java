// Stand-in for the Adfurikun SDK's native video ad view (the ad service can't be reached here): a
// plain coloured view whose loads succeed on the main looper, unless the appId is empty or the
// device has no network, and that logs what it is told to play.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class AdfurikunMovieNativeAdView extends FrameLayout {
	public enum LayoutPattern {
		LAYOUT_PATTERN_1
	}

	static final String TAG = "AdfurikunMovieNativeAdView";
	static final long AUTO_RELOAD_INTERVAL_MS = 30000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String appId;
	private AdfurikunMovieNativeAdViewListener listener;
	private boolean isRemoved = false;
	private final Runnable autoReload = new Runnable() {
		@Override
		public void run() {
			load();
			handler.postDelayed(this, AUTO_RELOAD_INTERVAL_MS);
		}
	};

	public AdfurikunMovieNativeAdView(Context context, int width, int height) {
		super(context);
		setBackgroundColor(Color.rgb(255, 152, 0));
		changeAdSize(width, height);
	}

	public void init(Activity activity, String appId, LayoutPattern layoutPattern, AdfurikunMovieNativeAdViewListener listener) {
		this.appId = appId;
		this.listener = listener;
	}

	public void load() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isRemoved) {
					return;
				}
				if (TextUtils.isEmpty(appId)) {
					listener.onNativeMovieAdViewLoadError(new AdfurikunMovieError(AdfurikunMovieError.ErrorType.INVALID_APP_ID), appId);
				} else if (!isOnline()) {
					listener.onNativeMovieAdViewLoadError(new AdfurikunMovieError(AdfurikunMovieError.ErrorType.NO_NETWORK), appId);
				} else {
					listener.onNativeMovieAdViewLoadFinish(appId);
				}
			}
		});
	}

	private boolean isOnline() {
		NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public void startAutoReload() {
		handler.postDelayed(autoReload, AUTO_RELOAD_INTERVAL_MS);
	}

	public void remove() {
		isRemoved = true;
		handler.removeCallbacks(autoReload);
	}

	public void changeAdSize(int width, int height) {
		setMinimumWidth(width);
		setMinimumHeight(height);
	}

	/**
	 * Only the view's visibility changes here and nothing is drawn inside it, while the real view
	 * shows its video ad in this space.
	 */
	public void showVideo() {
		setVisibility(View.VISIBLE);
	}

	public void hideVideo() {
		setVisibility(View.GONE);
	}

	public void playVideo() {
		Log.d(TAG, "playVideo: " + appId);
	}

	public void pauseVideo() {
		Log.d(TAG, "pauseVideo: " + appId);
	}

	public void onPause() {
		Log.d(TAG, "onPause: " + appId);
	}

	public void onResume() {
		Log.d(TAG, "onResume: " + appId);
	}
}
