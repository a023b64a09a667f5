// Stand-in for the Adfurikun SDK's MovieRewardData (the ad service can't be reached here).
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * The ad network that played a video, and its key.
 */
public class MovieRewardData {
	public final String adnetworkName;
	public final String adnetworkKey;

	MovieRewardData(String adnetworkName, String adnetworkKey) {
		this.adnetworkName = adnetworkName;
		this.adnetworkKey = adnetworkKey;
	}
}
