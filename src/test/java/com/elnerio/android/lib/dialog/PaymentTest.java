/*
 * Checks what the checkout offers after a decline. Paying with a new card while declines are on
 * shows the decline message. No stays on the payment screen. Yes goes back to the saved sources,
 * or to the payment types when the declined source was the saved card.
 */
package com.elnerio.android.lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.checkout.FundSourceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends PayTestBase {
	@Test
	public void declineOffersAnotherSource() {
		launchWithSavedCard();
		// Declines are switched on only after launchWithSavedCard has kept a card, so there is a
		// saved source to fall back on.
		server.setApprove(false);
		tap("Add a new");
		waitForScreen(9);
		enterCard(cardScreen(), "5555555555554444", "123");
		pay();
		assertNotNull(find(shown(), TextView.class, "The payment was declined."));
		click("No");
		assertFalse(FundSourceDialog.isShowing());
		assertEquals(1, manager().getScreenId());
		pay();
		// Yes clears the selected source and returns to screen 6, the saved sources; the saved
		// card is then declined as well, and its Yes leads to screen 9.
		click("Yes");
		waitForScreen(6);
		assertNull(AppSession.getInstance().get("SELECTED_FUND_SOURCE"));
		tap("**** 1111");
		pay();
		click("Yes");
		waitForScreen(9);
	}
}
