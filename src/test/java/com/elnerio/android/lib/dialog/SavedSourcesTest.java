/*
 * Tests the saved-sources screen of a second checkout, after launchWithSavedCard has paid with and
 * kept a Visa card. Paying with the saved card hands its last four digits back in the result.
 * Delete asks before it removes the source. Add a new goes to the payment types, or straight to
 * the card screen when the merchant takes only cards.
 */
package com.elnerio.android.lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.checkout.FundSourceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedSourcesTest extends PayTestBase {
	@Test
	public void savedCardPays() {
		launchWithSavedCard();
		assertEquals(6, manager().getScreenId());
		tap("**** 1111");
		waitForScreen(1);
		pay();
		// A successful payment ends on screen 4, whose Finish closes the activity and sets the
		// result intent.
		assertEquals(4, manager().getScreenId());
		CheckoutActivity activity = controller.get();
		click("Finish");
		assertTrue(activity.isFinishing());
		assertEquals("1111", shadowOf(activity).getResultIntent().getStringExtra(CheckoutActivity.ZOOZ_LAST_FOUR_DIGITS));
	}

	@Test
	public void deleteAsksThenRemovesTheSource() {
		launchWithSavedCard();
		click("Delete");
		assertTrue(FundSourceDialog.isShowing());
		assertNotNull(find(shown(), TextView.class, "**** 1111"));
		// No leaves the one card in the session; only Yes removes it, and the list may empty
		// later, so the test waits for it.
		click("No");
		assertEquals(1, AppSession.getInstance().getFundSources().size());
		click("Delete");
		click("Yes");
		waitFor(() -> AppSession.getInstance().getFundSources().isEmpty());
		assertNull(find(shown(), TextView.class, "**** 1111"));
		manager().closeCheckout();
		launch(intent());
		// With no saved source left, the next launch opens on screen 9, the payment types.
		assertEquals(9, manager().getScreenId());
	}

	@Test
	public void addNewLeadsToCardsWhenOnlyCardsAreTaken() {
		launchWithSavedCard();
		tap("**** 1111");
		waitForScreen(1);
		manager().getCurrentDialog().onBackPressed();
		waitForScreen(6);
		tap("Add a new");
		waitForScreen(9);
		cardScreen();
		manager().closeCheckout();
		// Registering the merchant again with CreditCard as its only method makes Add a new skip
		// the types list and open screen 2.
		server.addMerchant(APP_KEY, "Card Shop", "Payoneer", "CreditCard");
		launch(intent());
		tap("Add a new");
		waitForScreen(2);
	}
}
