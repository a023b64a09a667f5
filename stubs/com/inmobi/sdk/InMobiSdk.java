// Stand-in for the InMobi SDK's entry point (the ad service can't be reached here).
package com.inmobi.sdk;

import android.content.Context;
import android.util.Log;

public class InMobiSdk {
	public enum LogLevel {
		DEBUG
	}

	static final String TAG = "InMobiSdk";
	private static Context initializedApplication;

	/** Initialises the SDK for the context's application, under the account. */
	public static void init(Context context, String accountId) {
		initializedApplication = context.getApplicationContext();
		Log.d(TAG, "init: " + accountId);
	}

	public static void setLogLevel(LogLevel logLevel) {
		Log.d(TAG, "setLogLevel: " + logLevel);
	}

	/** Whether init has run for the context's application: ads are served only then. */
	public static boolean isInitialized(Context context) {
		return initializedApplication != null && initializedApplication == context.getApplicationContext();
	}
}
