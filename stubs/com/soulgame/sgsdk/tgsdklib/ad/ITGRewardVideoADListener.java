// Stand-in for TGSDK's rewarded video listener (the ad service can't be reached here).
package com.soulgame.sgsdk.tgsdklib.ad;

public interface ITGRewardVideoADListener {
	void onADAwardSuccess(String scene);

	void onADAwardFailed(String scene, String error);
}
