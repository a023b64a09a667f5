// Stand-in for the Adfurikun SDK's AdfurikunMovieError (the ad service can't be reached here).
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Why an ad did not load.
 */
public class AdfurikunMovieError {
	public enum ErrorType {
		INVALID_APP_ID,
		NO_NETWORK
	}

	public final ErrorType errorType;

	AdfurikunMovieError(ErrorType errorType) {
		this.errorType = errorType;
	}
}
