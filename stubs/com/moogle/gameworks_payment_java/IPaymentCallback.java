// Stand-in for the channel store's payment callback (the billing service can't be had here).
package com.moogle.gameworks_payment_java;

public interface IPaymentCallback {
	void OnProcessPurchaseCallback(String result);

	void OnPurchaseFailedCallback(String result);

	void OnRestoreCallback(String result);

	void OnRequestPurchaseCallback(String result);

	void OnPriceGetCallback(String result);
}
