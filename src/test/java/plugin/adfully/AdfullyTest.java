/*
 * Tests the adfully plugin on the shared harness. The cases are native ad load, show sized and
 * placed from 320x480 content units, fade-out hide, reload after hide, the phases of a rewarded
 * video, pause/resume forwarding seen through log tags, and how bad options fail. Events are
 * compared as the sorted field strings recorded by GameTest's listener.
 */
package plugin.adfully;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import plugin.GameTest;

public class AdfullyTest extends GameTest {
	/**
	 * The loaded event for placement A1; it appears again each time a hide reloads the ad.
	 */
	private static final String LOADED = "appId=A1 name=plugin.adfully phase=native_ad_loaded";

	/**
	 * init sets the 320x480 content size that show positions are scaled from; the load itself only
	 * finishes once the main looper idles.
	 */
	private void initNativeAd(String options) {
		lua("adfully = require 'plugin.adfully'\n" +
			"adfully.init{contentWidth = 320, contentHeight = 480}\n" +
			"adfully.initNativeAd(listener, " + options + ")");
	}

	@Test
	public void nativeAdLoadsShowsAndHidesWithFades() {
		start();
		// Turning autoReload off means the only loads are the ones this test causes.
		initNativeAd("{appId = 'A1', autoReload = false}");
		idle();
		assertEquals(Arrays.asList(LOADED), events());
		assertEquals("true", eval("adfully.isNativeAdLoaded{appId = 'A1'}"));
		assertEquals("false", eval("adfully.isNativeAdLoaded{appId = 'B2'}"));

		// show is synchronous, so the view is already in the overlay on the next line.
		lua("adfully.showNativeAd{appId = 'A1', centerX = 160, centerY = 240, width = 160, fadeTime = 300}");
		View ad = overlay().getChildAt(0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad.getLayoutParams();
		// 160 of 320 units on 1080 px: 540 px wide, 540 * 9 / 16 = 303 high, centred on (540, 960)
		assertEquals(540, ad.getMinimumWidth());
		assertEquals(303, ad.getMinimumHeight());
		// Margins put the centre on (540, 960): left 540 - 540 / 2 = 270, top 960 - 303 / 2 = 960
		// - 151 = 809 with integer halving.
		assertEquals(270, params.leftMargin);
		assertEquals(809, params.topMargin);
		assertTrue(ad.getAnimation() instanceof AlphaAnimation);

		lua("adfully.hideNativeAd{appId = 'A1', fadeTime = 300}");
		// During the 300 ms fade the view stays attached; idling 400 ms lets the animation end and
		// the view be removed.
		assertEquals(1, overlay().getChildCount());
		idleFor(400);
		assertEquals(0, overlay().getChildCount());
		// The hide reloads the ad, so a second loaded event follows the first.
		assertEquals(Arrays.asList(LOADED, LOADED), events());
	}

	@Test
	public void rewardedVideoPlaysAndLoadsAgain() {
		start();
		lua("adfully = require 'plugin.adfully'\n" +
			"adfully.initRewardedVideo(listener, {appId = 'R1'})");
		idle();
		assertEquals("true", eval("adfully.isRewardedVideoLoaded{appId = 'R1'}"));

		lua("adfully.showRewardedVideo{appId = 'R1'}");
		idle();
		// Common prefix of the three playback events; the network fields come first only because
		// the listener sorts keys.
		String network = "adnetwork=stand-in adnetworkKey=R1 appId=R1 name=plugin.adfully phase=rewarded_video_";
		// After the video closes it loads again, so the list ends with a second loaded event.
		assertEquals(Arrays.asList(
			"appId=R1 name=plugin.adfully phase=rewarded_video_loaded",
			network + "started", network + "ended", network + "closed",
			"appId=R1 name=plugin.adfully phase=rewarded_video_loaded"), events());
	}

	@Test
	public void suspendResumeAndExitReachEveryPlacement() {
		start();
		initNativeAd("{appId = 'A1'}");
		lua("adfully.initRewardedVideo(listener, {appId = 'R1'})");
		idle();
		controller.pause();
		controller.resume();
		assertEquals(Arrays.asList("onPause: A1", "onResume: A1"), logs("AdfurikunMovieNativeAdView"));
		// The rewarded placement logs one extra onResume before the pause, from its setup after
		// the activity had started.
		assertEquals(Arrays.asList("onResume: R1", "onPause: R1", "onResume: R1"), logs("AdfurikunMovieReward"));

		// Exiting removes the placements: the native ad's auto reload stops.
		controller.pause().stop().destroy();
		// Log lines under the plugin tag are counted at exit; a further minute of idling must not
		// add any, which shows that no reload is still scheduled.
		int loads = logs("plugin.adfully").size();
		idleFor(60000);
		assertEquals(loads, logs("plugin.adfully").size());
	}

	@Test
	public void repeatedInitIsIgnoredAndShowWaitsForTheLoad() {
		start();
		initNativeAd("{appId = 'A1'}");
		// A second init for the same appId leaves the first listener in place, and a show issued
		// before the load finishes adds no view.
		lua("adfully.initNativeAd(function() second = true end, {appId = 'A1'})\n" +
			"adfully.showNativeAd{appId = 'A1', centerX = 160, centerY = 240, width = 160}");
		assertEquals(0, overlay().getChildCount());
		idle();
		assertEquals(Arrays.asList(LOADED), events());
		// second staying nil shows the second listener was never called.
		assertEquals("nil", eval("second"));
	}

	@Test
	public void hideOfAnAdNotShownReloadsIt() {
		start();
		initNativeAd("{appId = 'A1', autoReload = false}");
		idle();
		lua("adfully.hideNativeAd{appId = 'A1'}");
		idle();
		assertEquals(Arrays.asList(LOADED, LOADED), events());
	}

	@Test
	public void anAdWhoseReloadFailedIsNotShown() {
		start();
		initNativeAd("{appId = 'A1', autoReload = false}");
		idle();
		lua("adfully.showNativeAd{appId = 'A1', centerX = 160, centerY = 240, width = 160}");
		// With no active network, the reload that the following hide starts fails.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		lua("adfully.hideNativeAd{appId = 'A1'}");
		idle();
		assertEquals(Arrays.asList(LOADED, "appId=A1 name=plugin.adfully phase=native_ad_load_failed"), events());
		// A failed reload marks the ad as not loaded, so the later show adds no view.
		assertEquals("false", eval("adfully.isNativeAdLoaded{appId = 'A1'}"));

		lua("adfully.showNativeAd{appId = 'A1', centerX = 160, centerY = 240, width = 160}");
		assertEquals(0, overlay().getChildCount());
	}

	@Test
	public void badOptionsFailAsLuaErrorsOrLoadFailures() {
		start();
		lua("adfully = require 'plugin.adfully'\n" +
			"ok, message = pcall(adfully.init, {})");
		assertEquals("false", eval("ok"));
		// init without contentWidth fails the argument check and raises a Lua error, which pcall
		// catches.
		assertTrue(eval("message"), eval("message").startsWith("bad argument #-1 to 'init' (number expected, got nil)"));

		// An empty appId raises no error; it shows up as a load failure event instead.
		initNativeAd("{appId = ''}");
		idle();
		assertEquals(Collections.singletonList("appId= name=plugin.adfully phase=native_ad_load_failed"), events());
		assertFalse(Boolean.parseBoolean(eval("adfully.isNativeAdLoaded{appId = ''}")));
	}
}
