// Stand-in for Google Mobile Ads' AdSize (the ad service can't be reached here).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * An ad's size in dp; a width of FULL_WIDTH takes the whole screen width.
 */
public final class AdSize {
	static final int FULL_WIDTH = -1;

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
	/**
	 * 50 dp high here; the SDK's varies by screen height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	int getWidthInPixels(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return width == FULL_WIDTH ? context.getResources().getDisplayMetrics().widthPixels : Math.round(width * density);
	}

	int getHeightInPixels(Context context) {
		return Math.round(height * context.getResources().getDisplayMetrics().density);
	}
}
