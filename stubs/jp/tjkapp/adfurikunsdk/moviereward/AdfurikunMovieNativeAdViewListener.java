// Stand-in for the Adfurikun SDK's native ad listener (the ad service can't be reached here).
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieNativeAdViewListener {
	void onNativeMovieAdViewLoadFinish(String appId);

	void onNativeMovieAdViewLoadError(AdfurikunMovieError error, String appId);
}
