// Stand-in for the channel store's payment requests (the billing service can't be had here).
package com.moogle.gameworks_payment_java;

public interface IPaymentRequest {
	void Initalize(IPaymentCallback callback);

	void SetEnvironment();

	void PurchaseItem(String item, String info, String extra, boolean flag);

	void RestorePurchase();

	void SaveInventory();

	String GetFakeDeviceCRC();
}
