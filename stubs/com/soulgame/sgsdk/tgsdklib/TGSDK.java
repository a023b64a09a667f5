// Stand-in for TGSDK (the ad service can't be reached here): preloading makes every scene ready on
// the main looper; a ready scene plays a whole rewarded video, or shows as a banner once it has a
// banner config, answering on the main looper. Calls are logged under the tag "TGSDK".
package com.soulgame.sgsdk.tgsdklib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.soulgame.sgsdk.tgsdklib.ad.ITGADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.soulgame.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.soulgame.sgsdk.tgsdklib.ad.TGBannerType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TGSDK {
	static final String TAG = "TGSDK";

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static boolean isPreloaded = false;
	private static final Map<String, String> bannerConfigs = new HashMap<>();
	private static final Set<String> shownBanners = new HashSet<>();
	private static ITGADListener adListener;
	private static ITGRewardVideoADListener rewardVideoADListener;
	private static ITGBannerADListener bannerADListener;

	public static void setDebugModel(boolean debug) {
		Log.d(TAG, "setDebugModel: " + debug);
	}

	/** The third argument, which the plugin passes as null, is not used here. */
	public static void initialize(Activity activity, String appId, Object callback) {
		Log.d(TAG, "initialize: " + appId);
	}

	public static void preloadAd(Activity activity) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				isPreloaded = true;
			}
		});
	}

	/**
	 * The scene argument is ignored in this stub, so every scene reports ready as soon as one
	 * preload has run, whereas TGSDK answers for the particular scene it is asked about.
	 */
	public static boolean couldShowAd(String scene) {
		return isPreloaded;
	}

	public static void setADListener(ITGADListener listener) {
		adListener = listener;
	}

	public static void setRewardVideoADListener(ITGRewardVideoADListener listener) {
		rewardVideoADListener = listener;
	}

	public static void setBannerADListener(ITGBannerADListener listener) {
		bannerADListener = listener;
	}

	public static void setBannerConfig(String scene, TGBannerType type, int x, int y, int width, int height, int intervalSeconds) {
		String config = String.format("%s %dx%d at (%d, %d) every %ds", type, width, height, x, y, intervalSeconds);
		bannerConfigs.put(scene, config);
		Log.d(TAG, "setBannerConfig: " + scene + " " + config);
	}

	public static void showAd(Activity activity, String scene) {
		Log.d(TAG, "showAd: " + scene);
		show(scene);
	}

	public static void showTestView(Activity activity, String scene) {
		Log.d(TAG, "showTestView: " + scene);
		show(scene);
	}

	private static void show(final String scene) {
		final boolean isReady = couldShowAd(scene);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isReady) {
					adListener.onShowFailed(scene, "scene " + scene + " is not ready");
				} else if (bannerConfigs.containsKey(scene)) {
					shownBanners.add(scene);
					bannerADListener.onBannerLoaded(scene, bannerConfigs.get(scene));
				} else {
					// All four callbacks fire back to back in a single pass of the main looper,
					// with no time for a video to play, whereas TGSDK reports them as the ad is
					// actually shown, watched and closed.
					adListener.onShowSuccess(scene);
					adListener.onADComplete(scene);
					rewardVideoADListener.onADAwardSuccess(scene);
					adListener.onADClose(scene);
				}
			}
		});
	}

	public static void closeBanner(Activity activity, final String scene) {
		Log.d(TAG, "closeBanner: " + scene);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (shownBanners.remove(scene)) {
					bannerADListener.onBannerClose(scene, bannerConfigs.get(scene));
				}
			}
		});
	}

	public static void onStart(Activity activity) {
		Log.d(TAG, "onStart");
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause");
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume");
	}

	public static void onStop(Activity activity) {
		Log.d(TAG, "onStop");
	}

	/** Ends the SDK's session: nothing is ready and no banner is configured until it starts again. */
	public static void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy");
		handler.removeCallbacksAndMessages(null);
		isPreloaded = false;
		bannerConfigs.clear();
		shownBanners.clear();
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.d(TAG, String.format("onActivityResult: %d %d %s", requestCode, resultCode, data));
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		Log.d(TAG, String.format("onRequestPermissionsResult: %d %s %s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults)));
	}
}
