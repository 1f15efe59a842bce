/*
 * Drives the checkout's card screen as a buyer through the PayTestBase helpers. A card that passes
 * goes on to the payment screen, with its details in the session. The number decides how long the
 * security code may be and reports a refused brand or a bad number, and Next names the first field
 * that is still missing. Each test launches the checkout with the extras it needs, then reads each
 * message from the dialog shown last and closes it before the next step.
 */
package com.elnerio.android.lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.model.NewCreditCardFundSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardEntryTest extends PayTestBase {
	@Test
	public void goodCardGoesOnToPayment() {
		// Requiring the zip code adds a zip field to the card screen, and it must be filled before
		// enterCard presses Next.
		launch(intent().putExtra(CheckoutActivity.ZOOZ_REQUIRE_ZIP_CODE, true));
		FundDialog card = cardScreen();
		card.zipCodeField.setText("10115");
		enterCard(card, "378282246310005", "1234");
		// Screen 1 is where Next leads when the card passes; the chosen source is then stored
		// under SELECTED_FUND_SOURCE, with the holder name and ID number that enterCard typed.
		waitForScreen(1);
		NewCreditCardFundSource source = (NewCreditCardFundSource) AppSession.getInstance().get("SELECTED_FUND_SOURCE");
		assertEquals("378282246310005", source.getNumber());
		assertEquals("1234", source.getSecurityCode());
		assertEquals("Ann Buyer", source.getHolderName());
		assertEquals("123456789", source.getIdNumber());
		assertEquals("10115", source.getZipCode());
		// The payment screen shows the card masked down to its last four digits, 0005 for this
		// AmericanExpress number.
		assertNotNull(find(shown(), TextView.class, "**** 0005"));
	}

	@Test
	public void numberSetsTheSecurityCodeLengthOrShowsWhatIsWrong() {
		launch(intent());
		FundDialog card = cardScreen();
		card.cardNumberField.requestFocus();
		// After an AmericanExpress number a four-digit code stays whole, but after a VISA number
		// the same input is cut to 123, so the limit follows whatever number is currently in the
		// field.
		card.cardNumberField.setText("378282246310005");
		card.cvvField.setText("1234");
		assertEquals("1234", card.cvvField.getText().toString());
		card.cardNumberField.setText("4111111111111111");
		card.cvvField.setText("1234");
		assertEquals("123", card.cvvField.getText().toString());
		// A Diners number is recognised but refused with its own message, while a VISA prefix with
		// a wrong check digit is reported as not valid.
		card.cardNumberField.setText("30569309025904");
		assertMessage("Diners cards are not accepted.");
		card.cardNumberField.requestFocus();
		card.cardNumberField.setText("4111111111111112");
		assertMessage("The card number is not valid.");
	}

	/**
	 * Finds the message on the dialog shown last and closes it, with its Close button when there
	 * is one and otherwise with the back key, so the next step starts with the card screen on top.
	 */
	private static void assertMessage(String message) {
		waitFor(() -> true);
		assertNotNull(message, find(shown(), TextView.class, message));
		if (button("Close") != null) {
			click("Close");
		} else {
			ShadowDialog.getLatestDialog().onBackPressed();
		}
	}

	@Test
	public void nextChecksExpiryHolderAndZip() {
		launch(intent().putExtra(CheckoutActivity.ZOOZ_REQUIRE_ZIP_CODE, true));
		FundDialog card = cardScreen();
		enterCard(card, "4111111111111111", "123");
		// The zip is the only missing field here, so it is the one named; after the message is
		// closed and the ID is typed, focus sits on the zip field.
		assertMessage("Please fill in: Zip code");
		card.idNumberField.setText("987654321");
		assertTrue(card.zipCodeField.hasFocus());
		card.zipCodeField.setText("10115");
		card.holderNameField.setText("");
		card.nextButton.performClick();
		assertMessage("Please fill in: Card holder name");
		// Expiry 12/20 is reported as the expiry month even though the holder name is still empty,
		// so the expiry is checked before the holder name.
		card.expiryYearField.setText("20");
		card.nextButton.performClick();
		assertMessage("Please fill in: Expiry month");
		manager().closeCheckout();
		// Without a required holder name, the card screen reached from the payment types (screen
		// 9) has neither a holder nor a zip field, so enterCard alone gets to screen 1.
		launch(intent().putExtra(CheckoutActivity.ZOOZ_IS_CARD_HOLDER_NAME_REQUIRED, false));
		waitForScreen(9);
		card = cardScreen();
		assertNull(card.holderNameField);
		assertNull(card.zipCodeField);
		enterCard(card, "4111111111111111", "123");
		waitForScreen(1);
	}
}
