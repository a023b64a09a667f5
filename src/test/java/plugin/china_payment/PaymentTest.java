/*
 * Tests the china_payment plugin through its Lua functions and through direct Payment callbacks.
 * Before each test, initPayment clears the singleton, starts the runtime, requires the plugin,
 * calls init with the recording listener and idles so the fragment gets created on the UI thread.
 * PaymentController.setPaid decides whether purchases succeed. Because it is static state,
 * answerUnpaid resets it after every test.
 */
package plugin.china_payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.moogle.gameworks_payment_java.PaymentController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import plugin.GameTest;

public class PaymentTest extends GameTest {
	@Before
	public void initPayment() {
		// Without this, GetInstance would return the previous test's fragment, already tied to a
		// destroyed activity.
		Payment.Instance = null;
		start();
		lua("pay = require 'plugin.china_payment'\n" +
			"pay.init(listener)");
		idle();
	}

	@After
	public void answerUnpaid() {
		PaymentController.setPaid(false);
	}

	@Test
	public void initAttachesTheFragmentAndLoadsTheStore() {
		// The Payment instance is itself the fragment attached under the IAPFragment tag.
		assertSame(Payment.Instance, activity.getFragmentManager().findFragmentByTag("IAPFragment"));
		assertEquals("true", eval("pay.isLoaded()"));
	}

	@Test
	public void requestPriceLoadsProducts() {
		lua("pay.requestPrice()");
		idle();
		assertEquals(Arrays.asList("message={} name=plugin.china_payment phase=loadProducts"), events());
	}

	@Test
	public void unpaidPurchaseFails() {
		lua("pay.purchaseItem('gem100', '100 gems', '', false)");
		idle();
		assertEquals("message=gem100 name=plugin.china_payment phase=requestPurchase", events().get(0));
		// The trade number differs for each purchase, so it is read from the last event and placed
		// into the expected string.
		String tradeNo = eval("last.tradeNo");
		assertEquals("message=gem100,6001," + tradeNo + " name=plugin.china_payment phase=purchaseFailed productId=gem100 status=6001 tradeNo=" + tradeNo, events().get(1));
	}

	@Test
	public void paidPurchaseSucceedsAndIsRestored() {
		PaymentController.setPaid(true);
		lua("pay.purchaseItem('gem100', '100 gems', '', false)");
		idle();
		lua("pay.saveInventory()\n" +
			"pay.restorePurchase()");
		idle();
		// Only phase and status are checked, because the rest of the event carries a trade number
		// that varies.
		assertEquals("purchaseSucceeded 9000", eval("events[2]:match('phase=(%a+)') .. ' ' .. events[2]:match('status=(%d+)')"));
		assertEquals("message=gem100 name=plugin.china_payment phase=restore", events().get(2));
	}

	@Test
	public void deviceCrcIsEightHexDigits() {
		assertTrue(eval("pay.getFakeDeviceCRC()").matches("[0-9a-f]{8}"));
	}

	@Test
	public void resultsAreParsedIntoTheirFields() {
		// Results are parsed as "productId,status,tradeNo". Here 9000 gives purchaseSucceeded and
		// 4000 gives purchaseFailed; a string without commas gives only message and a failed
		// phase.
		Payment.GetInstance().OnProcessPurchaseCallback("gem5,9000,T1");
		Payment.GetInstance().OnProcessPurchaseCallback("gem5,4000,T2");
		Payment.GetInstance().OnProcessPurchaseCallback("broken");
		idle();
		assertEquals(Arrays.asList(
			"message=gem5,9000,T1 name=plugin.china_payment phase=purchaseSucceeded productId=gem5 status=9000 tradeNo=T1",
			"message=gem5,4000,T2 name=plugin.china_payment phase=purchaseFailed productId=gem5 status=4000 tradeNo=T2",
			"message=broken name=plugin.china_payment phase=purchaseFailed"), events());
	}

	@Test
	public void initTwiceKeepsTheFirstDispatcher() {
		// The second init keeps the first dispatcher, so the requestPrice event reaches only the
		// first listener.
		lua("pay.init(function(event) second = event.phase end)\n" +
			"pay.requestPrice()");
		idle();
		assertEquals(1, events().size());
		assertEquals("nil", eval("second"));
	}
}
