// Stand-in for the channel store's manager (the billing service can't be had here).
package com.moogle.gameworks_payment_java;

import android.app.Activity;

public class ChannelStoreManager {
	private static ChannelStoreManager instance;

	public boolean isPaymentEnabled = false;
	private PaymentController paymentController;

	public static ChannelStoreManager GetInstance() {
		if (instance == null) {
			instance = new ChannelStoreManager();
		}
		return instance;
	}

	public void Initalize(Activity activity) {
		paymentController = new PaymentController(activity);
		isPaymentEnabled = true;
	}

	public PaymentController GetPaymentController() {
		return paymentController;
	}
}
