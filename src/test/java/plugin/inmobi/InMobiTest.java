/*
 * Tests the inmobi plugin. init hands the account to the SDK, whose calls are logged under the
 * InMobiSdk tag. Banners and native ads load per placement once the main looper idles. They are
 * placed in the overlay, with native ad positions scaled from 320x480 content units. A hide
 * removes the view and starts loading a fresh ad, and loads asked for before init fail with log
 * messages.
 */
package plugin.inmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.inmobi.ads.InMobiBanner;

import org.junit.Test;

import java.util.Arrays;

import plugin.GameTest;

public class InMobiTest extends GameTest {
	/**
	 * Content size 320x480 is what native ad positions are scaled from.
	 */
	private void init() {
		lua("inmobi = require 'plugin.inmobi'\n" +
			"inmobi.init('ACCOUNT-1', 320, 480)");
	}

	/**
	 * Idles so the native ad for placement 2002 has loaded before the caller continues.
	 */
	private void loadNativeAd() {
		lua("inmobi.initNativeAd(listener, {placementId = '2002'})");
		idle();
	}

	@Test
	public void initialisesTheSdkWithTheAccount() {
		start();
		init();
		assertEquals(Arrays.asList("init: ACCOUNT-1", "setLogLevel: DEBUG"), logs("InMobiSdk"));
	}

	@Test
	public void bannerLoadsShowsAtTheBottomAndHidesForANewOne() {
		start();
		init();
		assertEquals("false", eval("inmobi.isBannerLoaded()"));
		lua("inmobi.initBanner(listener, {placementId = '1001', width = 320, height = 50})");
		idle();
		assertEquals("true", eval("inmobi.isBannerLoaded()"));

		lua("inmobi.showBanner()");
		InMobiBanner banner = (InMobiBanner) overlay().getChildAt(0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
		// 960 and 150 are 320 and 50 times the screen density 3, so banner width and height are
		// sized as dp rather than content units.
		assertEquals(Arrays.asList(960, 150, Gravity.CENTER | Gravity.BOTTOM), Arrays.asList(params.width, params.height, params.gravity));

		lua("inmobi.hideBanner()");
		// The hide removes the view at once and marks the banner unloaded until the reload
		// completes on idle.
		assertEquals(0, overlay().getChildCount());
		assertEquals("false", eval("inmobi.isBannerLoaded()"));
		idle();
		assertEquals("true", eval("inmobi.isBannerLoaded()"));
		lua("inmobi.showBanner()");
		// The reloaded banner is a new view, not the one that was hidden.
		assertNotSame(banner, overlay().getChildAt(0));
	}

	@Test
	public void nativeAdShowsItsContentOpensItsPageAndHidesForANewOne() {
		start();
		init();
		loadNativeAd();
		assertEquals("true", eval("inmobi.isNativeAdLoaded('2002')"));
		assertEquals("false", eval("inmobi.isNativeAdLoaded('9')"));

		lua("inmobi.showNativeAd{placementId = '2002', width = 160, top = 100, left = 80}");
		FrameLayout container = (FrameLayout) overlay().getChildAt(0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
		// 80 and 160 of 320 units on 1080 px; 100 of 480 units on 1920 px
		assertEquals(Arrays.asList(270, 400, 540), Arrays.asList(params.leftMargin, params.topMargin, params.width));
		// The shown event with the ad's content fields is only delivered once the main looper
		// idles.
		idle();
		assertEquals("click=function: 1 ctaText=Open customJson={\"placementId\":2002,\"title\":\"Ad 2002\"} "
			+ "description=Native ad of placement 2002 iconUrl=https://example.com/ads/2002/icon.png "
			+ "landingPageUrl=https://example.com/ads/2002 name=plugin.inmobi phase=native_ad_shown "
			+ "placementId=2002 rating=3.0 title=Ad 2002", events().get(0));

		// last is the native_ad_shown event; calling its click function opens the landing page as
		// an ACTION_VIEW intent.
		lua("last.click()");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/ads/2002", intent.getDataString());

		lua("inmobi.hideNativeAd('2002')");
		assertEquals(0, overlay().getChildCount());
		// As with banners, the hide leaves the placement unloaded until the idle that follows.
		assertEquals("false", eval("inmobi.isNativeAdLoaded('2002')"));
		idle();
		assertEquals("name=plugin.inmobi phase=native_ad_hidden placementId=2002", events().get(1));
		assertEquals("true", eval("inmobi.isNativeAdLoaded('2002')"));
	}

	@Test
	public void adsAskedForBeforeInitFailToLoad() {
		start();
		lua("inmobi = require 'plugin.inmobi'\n" +
			"inmobi.initBanner(listener, {placementId = '1001', width = 320, height = 50})");
		loadNativeAd();
		// Without init, both loads fail and each placement logs why under the plugin tag.
		assertEquals("false", eval("inmobi.isBannerLoaded()"));
		assertEquals("false", eval("inmobi.isNativeAdLoaded('2002')"));
		assertTrue(logs("plugin.inmobi").containsAll(Arrays.asList(
			"placement 1001: InMobiSdk.init has not run", "placement 2002: InMobiSdk.init has not run")));
	}

	@Test
	public void showNeedsALoadedAdNotShownAndHideOfAnAdNotShownOnlyReloads() {
		start();
		init();
		lua("inmobi.initNativeAd(listener, {placementId = '2002'})\n" +
			"inmobi.showNativeAd{placementId = '2002', width = 160, top = 100, left = 80}");
		// A show issued before the load finishes is ignored.
		assertEquals(0, overlay().getChildCount());
		idle();
		lua("inmobi.showNativeAd{placementId = '2002', width = 160, top = 100, left = 80}\n" +
			"inmobi.showNativeAd{placementId = '2002', width = 160, top = 100, left = 80}");
		// A second show of an ad that is already showing adds no view.
		assertEquals(1, overlay().getChildCount());

		lua("inmobi.initNativeAd(listener, {placementId = '3003'})");
		idle();
		// Placement 3003 was never shown, so hiding it only reloads it and dispatches no
		// native_ad_hidden event.
		lua("inmobi.hideNativeAd('3003')");
		assertEquals("false", eval("inmobi.isNativeAdLoaded('3003')"));
		idle();
		assertEquals("true", eval("inmobi.isNativeAdLoaded('3003')"));
		// The single event is 3003's loaded-and-shown-free path leaving only 2002's
		// native_ad_shown.
		assertEquals(1, events().size());
	}
}
