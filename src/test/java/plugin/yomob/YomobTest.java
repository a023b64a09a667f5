/*
 * Tests the yomob plugin through lines logged under the TGSDK tag and through Lua events. init
 * initializes the SDK and preloads scenes, which become ready only after the main looper idles.
 * show then either plays a rewarded video or fails when the scene is not ready. Banner options are
 * converted from 320x480 content units to pixels, and activity callbacks are forwarded to the SDK.
 */
package plugin.yomob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import plugin.GameTest;

public class YomobTest extends GameTest {
	private List<String> sdk() {
		return logs("TGSDK");
	}

	private void init(String options) {
		lua("yomob = require 'plugin.yomob'\n" +
			"yomob.init(listener, {appId = 'Y-1', contentWidth = 320, contentHeight = 480" + options + "})");
	}

	@Test
	public void initPreloadsAndForwardsResults() {
		start();
		init("");
		assertEquals(Arrays.asList("initialize: Y-1"), sdk());
		// The scene turns ready only once the preload finishes on idle.
		assertEquals("false", eval("yomob.isLoaded('scene-1')"));
		idle();
		assertEquals("true", eval("yomob.isLoaded('scene-1')"));

		activity.onRequestPermissionsResult(3, new String[] {"p"}, new int[] {0});
		Intent pick = new Intent("pick");
		activity.startActivityForResult(pick, 9);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
		// The permission result and the activity result both reach the SDK; RESULT_OK is logged as
		// -1 and the missing data as null.
		assertEquals(Arrays.asList("onRequestPermissionsResult: 3 [p] [0]", "onActivityResult: 9 -1 null"), sdk().subList(1, 3));
	}

	@Test
	public void showPlaysARewardedVideo() {
		start();
		init("");
		idle();
		lua("yomob.show('scene-1')");
		idle();
		assertEquals(Arrays.asList(
			"message=scene-1 name=yomob phase=playbackBegan",
			"message=scene-1 name=yomob phase=playbackEnded",
			"message=scene-1 name=yomob phase=rewardSucceeded",
			"message=scene-1 name=yomob phase=closed"), events());
		assertTrue(sdk().contains("showAd: scene-1"));
	}

	@Test
	public void debugModeShowsThroughTheTestView() {
		start();
		init(", isDebug = true");
		idle();
		lua("yomob.show('scene-1')");
		// Debug mode is set before initialize, and show goes to the test view instead of showAd.
		assertEquals(Arrays.asList("setDebugModel: true", "initialize: Y-1", "showTestView: scene-1"), sdk());
	}

	@Test
	public void showOfASceneNotReadyFails() {
		start();
		init("");
		// With no idle after init, the scene is not ready yet and show fails with an error event.
		lua("yomob.show('scene-1')");
		idle();
		assertEquals(Arrays.asList("error=scene scene-1 is not ready message=scene-1 name=yomob phase=playbackFailed"), events());
	}

	@Test
	public void bannerIsConfiguredInPixelsAroundTheScreenCentre() {
		start();
		init("");
		idle();
		lua("yomob.showBanner('banner-1', {y = 440, type = 'banner'})\n" +
			"yomob.showBanner('rect-1', {y = 240, type = 'rectangle'})\n" +
			"yomob.hideBanner('banner-1')");
		// 1080 / 320 = 3.375 px a unit, 200 units below the centre: 960 + 675
		assertEquals(Arrays.asList(
			"setBannerConfig: banner-1 TGBannerNormal 960x150 at (540, 1635) every 60s",
			"showAd: banner-1",
			"setBannerConfig: rect-1 TGBannerMediumRectangle 900x750 at (540, 960) every 60s",
			"showAd: rect-1",
			"closeBanner: banner-1"), sdk().subList(1, 6));
		idle();
		// The loaded banner is reported under the plugin's own log tag, once the main looper
		// idles.
		assertTrue(logs("yomob").contains("onBannerLoaded: TGBannerNormal 960x150 at (540, 1635) every 60s"));
	}

	@Test
	public void runtimeLifecycleReachesTheSdk() {
		// init runs before start, so the SDK receives every lifecycle step from onStart onward.
		init("");
		start();
		controller.pause().resume();
		controller.pause().stop().destroy();
		// subList(1, 7) skips the initialize line.
		assertEquals(Arrays.asList("onStart", "onPause", "onResume", "onPause", "onStop", "onDestroy"), sdk().subList(1, 7));
	}
}
