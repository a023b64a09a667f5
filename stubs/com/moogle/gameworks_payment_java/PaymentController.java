// Stand-in for the channel store's payment controller (the billing service can't be had here). It
// answers unpaid: a purchase fails with status 6001 unless a test's own call to setPaid switches it
// to pay (status 9000). Answers come on the main looper.
package com.moogle.gameworks_payment_java;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

public class PaymentController implements IPaymentRequest {
	static final String TAG = "PaymentController";
	static final String STATUS_PAID = "9000";
	static final String STATUS_CANCELLED = "6001";

	private static boolean isPaid = false;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Activity activity;
	private final SharedPreferences inventory;
	private final Set<String> paidItems;
	private IPaymentCallback callback;

	PaymentController(Activity activity) {
		this.activity = activity;
		this.inventory = activity.getSharedPreferences("channel_store_inventory", Activity.MODE_PRIVATE);
		this.paidItems = new HashSet<>(inventory.getStringSet("paid", new HashSet<String>()));
	}

	/** For tests only: makes later purchases paid (true) or unpaid (false). */
	public static void setPaid(boolean paid) {
		isPaid = paid;
	}

	@Override
	public void Initalize(IPaymentCallback callback) {
		this.callback = callback;
	}

	@Override
	public void SetEnvironment() {
		Log.d(TAG, "SetEnvironment: " + activity.getPackageName());
	}

	@Override
	public void PurchaseItem(final String item, String info, String extra, boolean flag) {
		final String status = isPaid ? STATUS_PAID : STATUS_CANCELLED;
		final String tradeNo = UUID.randomUUID().toString().replace("-", "");
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.OnRequestPurchaseCallback(item);
				if (STATUS_PAID.equals(status)) {
					paidItems.add(item);
				}
				callback.OnProcessPurchaseCallback(item + "," + status + "," + tradeNo);
			}
		});
	}

	@Override
	public void RestorePurchase() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.OnRestoreCallback(TextUtils.join(",", paidItems));
			}
		});
	}

	@Override
	public void SaveInventory() {
		inventory.edit().putStringSet("paid", new HashSet<>(paidItems)).apply();
	}

	@Override
	public String GetFakeDeviceCRC() {
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		CRC32 crc = new CRC32();
		crc.update(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
		return String.format("%08x", crc.getValue());
	}

	/** No catalogue can be had here, so the price table is empty. */
	public void GetPriceTable() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.OnPriceGetCallback("{}");
			}
		});
	}
}
