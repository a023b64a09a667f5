/*
 * Tests the tapdb plugin through the tracker calls logged under the TyrantdbGameTracker tag, one
 * "method: [args]" line per call. init sends appId, channel, gameVersion and the permission flag,
 * dispatches an init event and asks for READ_PHONE_STATE. Later calls append lines after it, so
 * tests read them by index or take the last one.
 */
package plugin.tapdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import plugin.GameTest;

public class TapdbTest extends GameTest {
	private List<String> sent() {
		return logs("TyrantdbGameTracker");
	}

	/**
	 * The most recent tracker call.
	 */
	private String lastSent() {
		return sent().get(sent().size() - 1);
	}

	private void init() {
		lua("tapdb = require 'plugin.tapdb'\n" +
			"tapdb.init(listener, {appId = 'APP-1', channel = 'store', gameVersion = '1.2', requestPermission = true})");
		idle();
	}

	@Test
	public void initSendsItsValuesAndForwardsPermissionResults() {
		start();
		init();
		// The init call is always the first line sent.
		assertEquals("init: [APP-1, store, 1.2, true]", sent().get(0));
		assertEquals(Arrays.asList("name=plugin.tapdb phase=init"), events());
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);

		// A permission result delivered to the activity is passed to the tracker unchanged.
		activity.onRequestPermissionsResult(7, asked, new int[] {0});
		assertEquals("onRequestPermissionsResult: [7, [android.permission.READ_PHONE_STATE], [0]]", lastSent());
	}

	@Test
	public void setUserSendsStringAndNumericIds() {
		start();
		init();
		lua("tapdb.setUser{userId = 'u-7'}");
		// Fields left out are sent with defaults: anonymous type, unknown sex, 0 and null.
		assertEquals("setUser: [u-7, TGTTypeAnonymous, TGTSexUnknown, 0, null]", lastSent());
		// A numeric userId is accepted and sent as the text 42.
		lua("tapdb.setUser{userId = 42}");
		assertEquals("setUser: [42, TGTTypeAnonymous, TGTSexUnknown, 0, null]", lastSent());
	}

	@Test
	public void chargesAreSentWithTheirValues() {
		start();
		init();
		lua("tapdb.onChargeRequest{orderId = 'o1', product = 'gems', amount = 600, currencyType = 'CNY', virtualCurrencyAmount = 60, payment = 'alipay'}\n" +
			"tapdb.onChargeSuccess{orderId = 'o1'}\n" +
			"tapdb.onChargeFail{orderId = 'o2', reason = 'cancelled'}\n" +
			"tapdb.onChargeOnlySuccess{product = 'gems', amount = 300, virtualCurrencyAmount = 30}");
		// Fields that onChargeOnlySuccess does not take, such as orderId, currency and payment,
		// are sent as null.
		assertEquals(Arrays.asList(
			"onChargeRequest: [o1, gems, 600, CNY, 60, alipay]",
			"onChargeSuccess: [o1]",
			"onChargeFail: [o2, cancelled]",
			"onChargeOnlySuccess: [null, gems, 300, null, 30, null]"), sent().subList(1, 5));
	}

	@Test
	public void optionalFieldsGoAsNullAndAmountsAreCutToWholeNumbers() {
		start();
		init();
		lua("tapdb.onChargeRequest{orderId = 'o3', amount = 9.99, virtualCurrencyAmount = 1.5}\n" +
			"tapdb.onChargeFail{orderId = 'o3'}");
		// Amounts are truncated, 9.99 to 9 and 1.5 to 1, and the optional product, currency,
		// payment and reason go as null.
		assertEquals(Arrays.asList("onChargeRequest: [o3, null, 9, null, 1, null]", "onChargeFail: [o3, null]"), sent().subList(1, 3));
	}

	@Test
	public void missingRequiredFieldsRaiseLuaErrors() {
		start();
		init();
		int count = sent().size();
		// Each call leaves out a required field; pcall catches the Lua error so the loop can check
		// every case.
		for (String call : Arrays.asList(
				"tapdb.onChargeRequest{orderId = 'o1', virtualCurrencyAmount = 60}",
				"tapdb.onChargeRequest{amount = 600, virtualCurrencyAmount = 60}",
				"tapdb.onChargeOnlySuccess{amount = 300}",
				"tapdb.onChargeSuccess{}",
				"tapdb.setUser{}",
				"tapdb.init(listener, {channel = 'store'})")) {
			lua("ok, message = pcall(function() " + call + " end)");
			assertEquals(call, "false", eval("ok"));
			assertTrue(eval("message"), eval("message").contains("bad argument #-1"));
		}
		idle();
		// None of the failing calls logged a tracker call, even after idling.
		assertEquals(count, sent().size());
	}

	@Test
	public void suspendResumeAndExitReachTheTracker() {
		start();
		init();
		controller.pause().resume().pause().resume();
		// subList(1, 5) skips the init line; a pause is logged as onStop, not onPause.
		assertEquals(Arrays.asList("onStop: []", "onResume: []", "onStop: []", "onResume: []"), sent().subList(1, 5));
		controller.pause().stop().destroy();
		// Exiting also ends with an onStop call.
		assertEquals("onStop: []", lastSent());
	}
}
