/*
 * Wraps one Adfurikun rewarded video for a Corona app and turns each SDK playback callback into a
 * phase event sent through the dispatcher. The constructor creates the SDK object, registers the
 * listener and takes the object through onStart and onResume. isLoaded() asks the SDK whether an
 * ad is ready, and show() plays it. After each close, the object is taken through pause, stop,
 * start and resume again.
 */
package plugin.adfully;

import android.util.Log;

import com.ansca.corona.CoronaActivity;

import java.util.HashMap;
import java.util.Map;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

class RewardedVideoPlacement {

    private static final String TAG = "plugin.adfully";
    /**
     * Created in the constructor and never replaced; every method and callback here uses this
     * single instance.
     */
    public AdfurikunMovieReward rewardVideo;

    private EventDispatcher dispatcher;

    private String appId;

    RewardedVideoPlacement(CoronaActivity activity, String appId, EventDispatcher dispatcher) {
        this.appId = appId;
        this.dispatcher = dispatcher;

        this.rewardVideo = new AdfurikunMovieReward(appId, activity);
        // The listener is registered before onStart() and onResume() are called; the same start
        // and resume pair is repeated after each close.
        this.rewardVideo.setAdfurikunMovieRewardListener(getListener());

        this.rewardVideo.onStart();
        this.rewardVideo.onResume();
    }

    /**
     * Plays directly without checking readiness; readiness is exposed separately through
     * isLoaded(). The outcome arrives as a rewarded_video_started or rewarded_video_start_failed
     * event.
     */
    void show() { rewardVideo.play(); }

    /**
     * Delegates to the SDK's isPrepared(), so the plugin keeps no load flag of its own for
     * rewarded video.
     */
    boolean isLoaded() { return rewardVideo.isPrepared(); }

    /**
     * Every callback logs and dispatches a map with phase and appId; the playback callbacks also
     * add the ad network's name and key from MovieRewardData.
     */
    private AdfurikunMovieRewardListener getListener() {
        return new AdfurikunMovieRewardListener() {
            @Override
            public void onPrepareSuccess() {
                Log.d(TAG, String.format("onPrepareSuccess. appId: %s", appId));

                // Only this callback omits the adnetwork keys, since it receives no
                // MovieRewardData.
                Map<String, Object> params = new HashMap();
                params.put("phase", "rewarded_video_loaded");
                params.put("appId", appId);
                dispatcher.dispatchEvent(params);
            }

            @Override
            public void onStartPlaying(MovieRewardData movieRewardData) {
                Log.d(TAG, String.format("onStartPlaying. appId: %s", appId));

                Map<String, Object> params = new HashMap();
                params.put("phase", "rewarded_video_started");
                params.put("appId", appId);
                params.put("adnetwork", movieRewardData.adnetworkName);
                params.put("adnetworkKey", movieRewardData.adnetworkKey);
                dispatcher.dispatchEvent(params);
            }

            @Override
            public void onFinishedPlaying(MovieRewardData movieRewardData) {
                Log.d(TAG, String.format("onFinishedPlaying. appId: %s", appId));

                Map<String, Object> params = new HashMap();
                params.put("phase", "rewarded_video_ended");
                params.put("appId", appId);
                params.put("adnetwork", movieRewardData.adnetworkName);
                params.put("adnetworkKey", movieRewardData.adnetworkKey);

                dispatcher.dispatchEvent(params);
            }

            @Override
            public void onFailedPlaying(MovieRewardData movieRewardData) {
                Log.d(TAG, String.format("onFailedPlaying. appId: %s", appId));

                Map<String, Object> params = new HashMap();
                // The SDK's play failure is reported under the rewarded_video_start_failed phase.
                params.put("phase", "rewarded_video_start_failed");
                params.put("appId", appId);
                params.put("adnetwork", movieRewardData.adnetworkName);
                params.put("adnetworkKey", movieRewardData.adnetworkKey);
                dispatcher.dispatchEvent(params);
            }

            @Override
            public void onAdClose(MovieRewardData movieRewardData) {
                Log.d(TAG, String.format("onAdClose. appId: %s", appId));

                Map<String, Object> params = new HashMap();
                params.put("phase", "rewarded_video_closed");
                params.put("appId", appId);
                params.put("adnetwork", movieRewardData.adnetworkName);
                params.put("adnetworkKey", movieRewardData.adnetworkKey);
                // The close event is dispatched before the lifecycle restart below, so listeners
                // receive it first.
                dispatcher.dispatchEvent(params);

                // 広告を閉じた後、ライフサイクルを一巡させて再起動する。
                rewardVideo.onPause();
                rewardVideo.onStop();
                rewardVideo.onStart();
                rewardVideo.onResume();
            }
        };
    }
}
