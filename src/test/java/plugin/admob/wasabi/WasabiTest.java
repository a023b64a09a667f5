/*
 * Tests the AdMob wasabi plugin. A banner is loaded per unitId and then shown as an AdView in the
 * overlay: at the top, at the bottom, or centred on a numeric positionY given in 320x480 content
 * units. Hides can fade, and failures arrive as events. The load helper idles so that onAdLoaded
 * is delivered before a test shows the banner.
 */
package plugin.admob.wasabi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

import java.util.Arrays;

import plugin.GameTest;

public class WasabiTest extends GameTest {
	/**
	 * contentWidth and contentHeight set the units a numeric positionY is scaled by.
	 */
	private void load(String unitId, String size) {
		lua("wasabi = require 'plugin.admob.wasabi'\n" +
			"wasabi.init(listener, {appId = 'app-1', contentWidth = 320, contentHeight = 480})\n" +
			"wasabi.loadBanner{unitId = '" + unitId + "', size = '" + size + "'}");
		idle();
	}

	/**
	 * Layout params of the first overlay child, which is the banner that is showing.
	 */
	private FrameLayout.LayoutParams shownParams() {
		return (FrameLayout.LayoutParams) overlay().getChildAt(0).getLayoutParams();
	}

	@Test
	public void bannerLoadsShowsAtTheTopAndHidesWithAFade() {
		start();
		load("B1", "banner");
		assertEquals(Arrays.asList(
			"name=plugin.admob.wasabi phase=init",
			"name=plugin.admob.wasabi phase=onAdLoaded status=hidden unitId=B1"), events());
		assertEquals("true", eval("wasabi.isBannerLoaded{unitId = 'B1'}"));
		assertEquals("false", eval("wasabi.isBannerLoaded{unitId = 'B2'}"));

		// A string positionY picks a gravity; a number is turned into a top margin instead, as the
		// rectangle test shows.
		lua("wasabi.showBanner{unitId = 'B1', positionY = 'top'}");
		idle();
		assertTrue(overlay().getChildAt(0) instanceof AdView);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, shownParams().gravity);
		// Index 2 because the init and onAdLoaded events come first.
		assertEquals("name=plugin.admob.wasabi phase=onAdShown unitId=B1", events().get(2));

		lua("wasabi.hideBanner{unitId = 'B1', fadeTime = 200}");
		assertEquals(1, overlay().getChildCount());
		// The fade lasts 200 ms, so a 300 ms idle is enough for the view to be removed.
		idleFor(300);
		assertEquals(0, overlay().getChildCount());
		// A hide reports onAdHidden and then loads the unit again, which is reported as loaded but
		// hidden.
		assertEquals(Arrays.asList(
			"name=plugin.admob.wasabi phase=onAdHidden unitId=B1",
			"name=plugin.admob.wasabi phase=onAdLoaded status=hidden unitId=B1"), events().subList(3, 5));
	}

	@Test
	public void rectangleIsCentredOnPositionYWithAFade() {
		start();
		load("R1", "rectangle");
		lua("wasabi.showBanner{unitId = 'R1', positionY = 240, fadeTime = 200}");
		// 240 of 480 units on 1920 px is 960, less 125 dp (375 px)
		assertEquals(585, shownParams().topMargin);
		// A numeric positionY sets no vertical gravity; the vertical position comes from the
		// margin alone.
		assertEquals(Gravity.CENTER_HORIZONTAL, shownParams().gravity);
		assertTrue(overlay().getChildAt(0).getAnimation() instanceof AlphaAnimation);
	}

	@Test
	public void bottomBannerAndSmartBannerSize() {
		start();
		load("S1", "smart_banner");
		lua("wasabi.showBanner{unitId = 'S1', positionY = 'bottom'}");
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, shownParams().gravity);
		View ad = overlay().getChildAt(0);
		// Measuring with UNSPECIFIED lets the AdView report its own preferred width.
		ad.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// A smart banner takes the full width; a plain banner would be 320 dp (960 px)
		assertEquals(1080, ad.getMeasuredWidth());
	}

	@Test
	public void unknownSizeStoresNothingAndEmptyUnitFailsToLoad() {
		start();
		load("X1", "huge");
		// An unknown size raises no Lua error, but nothing is stored for the unit.
		assertEquals("false", eval("wasabi.isBannerLoaded{unitId = 'X1'}"));
		lua("wasabi.loadBanner{unitId = '', size = 'banner'}");
		idle();
		// Index 1 follows the init event; an empty unitId fails to load rather than raising.
		assertEquals("name=plugin.admob.wasabi phase=onAdFailedToLoad status=hidden unitId=", events().get(1));
	}

	@Test
	public void showBeforeLoadedFailsAndHideWhenNotShownDoesNothing() {
		start();
		// Everything runs in one chunk with no idling, so show and hide both happen before the
		// load completes.
		lua("wasabi = require 'plugin.admob.wasabi'\n" +
			"wasabi.init(listener, {appId = 'app-1'})\n" +
			"wasabi.loadBanner{unitId = 'B1', size = 'banner'}\n" +
			"wasabi.showBanner{unitId = 'B1', positionY = 'top'}\n" +
			"wasabi.hideBanner{unitId = 'B1'}");
		assertEquals(0, overlay().getChildCount());
		idle();
		// onAdFailedToShow comes before any onAdLoaded, and the hide of a banner that was never
		// shown produces no onAdHidden.
		assertEquals(Arrays.asList(
			"name=plugin.admob.wasabi phase=init",
			"name=plugin.admob.wasabi phase=onAdFailedToShow unitId=B1",
			"name=plugin.admob.wasabi phase=onAdLoaded status=hidden unitId=B1",
			"name=plugin.admob.wasabi phase=onAdLoaded status=hidden unitId=B1"), events());
	}
}
