// Stand-in for the Adfurikun SDK's rewarded video (the ad service can't be reached here): it
// prepares on start unless the appId is empty, and plays a prepared video at once, answering on the
// main looper.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class AdfurikunMovieReward {
	static final String TAG = "AdfurikunMovieReward";
	/** The network that the stand-in plays its videos from. */
	static final String AD_NETWORK = "stand-in";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String appId;
	private AdfurikunMovieRewardListener listener;
	private boolean isPrepared = false;
	private boolean isStarted = false;

	public AdfurikunMovieReward(String appId, Activity activity) {
		this.appId = appId;
	}

	public void setAdfurikunMovieRewardListener(AdfurikunMovieRewardListener listener) {
		this.listener = listener;
	}

	public void onStart() {
		isStarted = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isStarted && !isPrepared && !TextUtils.isEmpty(appId)) {
					isPrepared = true;
					listener.onPrepareSuccess();
				}
			}
		});
	}

	public void onResume() {
		Log.d(TAG, "onResume: " + appId);
	}

	public void onPause() {
		Log.d(TAG, "onPause: " + appId);
	}

	public void onStop() {
		isStarted = false;
	}

	public void onDestroy() {
		isStarted = false;
		isPrepared = false;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isPrepared() {
		return isPrepared;
	}

	public void play() {
		final MovieRewardData data = new MovieRewardData(AD_NETWORK, appId);
		final boolean isPlaying = isPrepared;
		isPrepared = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isPlaying) {
					listener.onStartPlaying(data);
					listener.onFinishedPlaying(data);
					listener.onAdClose(data);
				} else {
					listener.onFailedPlaying(data);
				}
			}
		});
	}
}
