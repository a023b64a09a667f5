// Stand-in for the TapDB tracker (the tracking service can't be reached here): it logs each event as
// it would be sent, under the tag "TyrantdbGameTracker", and drops events until init has run.
package com.xindong.tyrantdb;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class TyrantdbGameTracker {
	public enum TGTUserType {
		TGTTypeAnonymous
	}

	public enum TGTUserSex {
		TGTSexUnknown
	}

	static final String TAG = "TyrantdbGameTracker";
	static final int PERMISSION_REQUEST_CODE = 0x7db;

	private static boolean isInitialized = false;

	private static void send(String event, Object... values) {
		if (!isInitialized) {
			Log.d(TAG, "dropped before init: " + event);
			return;
		}
		Log.d(TAG, event + ": " + Arrays.toString(values));
	}

	public static void init(Activity activity, String appId, String channel, String gameVersion, boolean requestPermission) {
		isInitialized = true;
		send("init", appId, channel, gameVersion, requestPermission);
		if (requestPermission) {
			activity.requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
		}
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		send("onRequestPermissionsResult", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
	}

	public static void setUser(String userId, TGTUserType userType, TGTUserSex userSex, int age, String name) {
		send("setUser", userId, userType, userSex, age, name);
	}

	public static void onChargeRequest(String orderId, String product, long amount, String currencyType, long virtualCurrencyAmount, String payment) {
		send("onChargeRequest", orderId, product, amount, currencyType, virtualCurrencyAmount, payment);
	}

	public static void onChargeSuccess(String orderId) {
		send("onChargeSuccess", orderId);
	}

	public static void onChargeFail(String orderId, String reason) {
		send("onChargeFail", orderId, reason);
	}

	public static void onChargeOnlySuccess(String orderId, String product, long amount, String currencyType, long virtualCurrencyAmount, String payment) {
		send("onChargeOnlySuccess", orderId, product, amount, currencyType, virtualCurrencyAmount, payment);
	}

	public static void onResume(Activity activity) {
		send("onResume");
	}

	public static void onStop(Activity activity) {
		send("onStop");
	}
}
