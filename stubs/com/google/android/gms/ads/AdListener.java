// Stand-in for Google Mobile Ads' AdListener (the ad service can't be reached here).
package com.google.android.gms.ads;

/**
 * The ad callbacks; each does nothing unless overridden.
 */
public class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}

	public void onAdClicked() {
	}

	public void onAdImpression() {
	}
}
