// Stand-in for the InMobi SDK's InMobiAdRequestStatus (the ad service can't be reached here).
package com.inmobi.ads;

/**
 * Why an ad request failed.
 */
public class InMobiAdRequestStatus {
	public enum StatusCode {
		SDK_NOT_INITIALIZED
	}

	private final StatusCode statusCode;
	private final String message;

	InMobiAdRequestStatus(StatusCode statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return statusCode + ": " + message;
	}
}
