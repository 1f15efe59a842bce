/*
 * Tests the thank-you screens after an approved payment with a new card. It checks whether Finish
 * keeps the card, which result the activity hands back, how a required pattern holds Finish back,
 * and that kiosk mode keeps nothing. Screen 4 follows a plain payment, and screen 5 follows when a
 * pin is required or a pattern has just been set. The screen the next launch opens on shows
 * whether the card was kept: 6 for saved sources, 9 for the payment types.
 */
package com.elnerio.android.lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.CheckoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThankYouTest extends PayTestBase {
	@Test
	public void finishKeepsTheCardAndHandsBackTheResult() {
		server.setApprove(true);
		CheckoutActivity activity = payNewCard(intent());
		assertEquals(4, manager().getScreenId());
		// REMEMBER_USER_DETAILS starts true, so an untouched Finish keeps the card.
		assertTrue(AppSession.getInstance().getBoolean("REMEMBER_USER_DETAILS"));
		click("Finish");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		// The result carries the status name, the last four digits of 4111111111111111, the source
		// type and the test server's transaction id.
		assertEquals("Succeed", result.getStringExtra(CheckoutActivity.ZOOZ_PAYMENT_STATUS));
		assertEquals("1111", result.getStringExtra(CheckoutActivity.ZOOZ_LAST_FOUR_DIGITS));
		assertEquals("CreditCard", result.getStringExtra(CheckoutActivity.ZOOZ_FUND_SOURCE_TYPE));
		assertEquals("TRX-1", result.getStringExtra(CheckoutActivity.ZOOZ_TRANSACTION_ID));
		launch(intent());
		assertEquals(6, manager().getScreenId());
	}

	@Test
	public void uncheckedFinishForgetsTheCardOnEitherThankYouScreen() {
		server.setApprove(true);
		payNewCard(intent());
		assertEquals(4, manager().getScreenId());
		// One toggle unchecks the box, so this Finish forgets the card.
		toggleRemember();
		click("Finish");
		// Waits until the manager reports no screen (-1) before the second run starts.
		waitFor(() -> manager().getScreenId() == -1);
		// With a pin required the thank-you screen is 5; the box starts checked again and toggling
		// it clears REMEMBER_USER_DETAILS, so the next launch opens on the payment types.
		server.setPinRequired(APP_KEY, true);
		CheckoutActivity activity = payNewCard(intent());
		assertEquals(5, manager().getScreenId());
		assertTrue(AppSession.getInstance().getBoolean("REMEMBER_USER_DETAILS"));
		toggleRemember();
		assertFalse(AppSession.getInstance().getBoolean("REMEMBER_USER_DETAILS"));
		click("Finish");
		waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		launch(intent());
		assertEquals(9, manager().getScreenId());
	}

	@Test
	public void mandatoryPatternHoldsFinishUntilThePatternIsSet() {
		server.setApprove(true);
		CheckoutActivity activity = payNewCard(intent().putExtra(CheckoutActivity.ZOOZ_REQUIRE_PATTERN, true));
		// With the pattern required, Finish stays disabled until a pattern is saved on screen 3.
		assertFalse(button("Finish").isEnabled());
		click("Create a security pattern");
		waitForScreen(3);
		// Four points are clicked by view id in this order; Next then saves them, sets IS_PIN_SET
		// and leads to screen 5.
		for (int point : new int[] { 1, 5, 9, 6 }) {
			manager().getCurrentDialog().findViewById(point).performClick();
		}
		click("Next");
		waitForScreen(5);
		assertTrue(AppSession.getInstance().getBoolean("IS_PIN_SET"));
		click("Finish");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		launch(intent());
		// The pattern is kept along with the card, so the next launch still has IS_PIN_SET and
		// opens on the saved sources.
		assertEquals(6, manager().getScreenId());
		assertTrue(AppSession.getInstance().getBoolean("IS_PIN_SET"));
	}

	@Test
	public void kioskFinishesAtOnceWithoutKeepingTheCard() {
		server.setApprove(true);
		// Both thank-you screens are tried, 4 without a pin and 5 with one; in kiosk mode neither
		// offers a pattern or keeps the card, so the final launch opens on screen 9.
		for (boolean pinRequired : new boolean[] { false, true }) {
			server.setPinRequired(APP_KEY, pinRequired);
			CheckoutActivity activity = payNewCard(intent().putExtra(CheckoutActivity.ZOOZ_KIOSK_MODE, true));
			assertEquals(pinRequired ? 5 : 4, manager().getScreenId());
			assertNull(button("Create a security pattern"));
			click("Finish");
			waitFor(() -> activity.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		}
		launch(intent());
		assertEquals(9, manager().getScreenId());
	}
}
