// Stand-in for TGSDK's banner types (the ad service can't be reached here).
package com.soulgame.sgsdk.tgsdklib.ad;

public enum TGBannerType {
	TGBannerNormal,
	TGBannerMediumRectangle
}
