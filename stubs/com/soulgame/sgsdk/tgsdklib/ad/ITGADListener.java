// Stand-in for TGSDK's ad listener (the ad service can't be reached here).
package com.soulgame.sgsdk.tgsdklib.ad;

public interface ITGADListener {
	void onShowSuccess(String scene, String result);

	void onShowFailed(String scene, String result, String error);

	void onADComplete(String scene);

	void onADClick(String scene, String result);

	void onADClose(String scene, String result, boolean couldReward);

	void onShowSuccess(String scene);

	void onShowFailed(String scene, String error);

	void onADClick(String scene);

	void onADClose(String scene);
}
