// Stand-in for Google Mobile Ads' MobileAds (the ad service can't be reached here).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
	public static void initialize(Context context, String applicationCode) {
		Log.d("MobileAds", "initialize: " + applicationCode);
	}
}
