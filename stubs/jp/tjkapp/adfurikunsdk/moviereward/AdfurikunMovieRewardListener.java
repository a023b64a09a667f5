// Stand-in for the Adfurikun SDK's rewarded video listener (the ad service can't be reached here).
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieRewardListener {
	void onPrepareSuccess();

	void onStartPlaying(MovieRewardData data);

	void onFinishedPlaying(MovieRewardData data);

	void onFailedPlaying(MovieRewardData data);

	void onAdClose(MovieRewardData data);
}
