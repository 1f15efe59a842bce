/*
 * Gives the dialog tests a buyer's hands. It finds views by the start of their text under the
 * dialog shown last or the checkout's current screen, then taps or clicks them. It also offers
 * scripted steps that open the card screen, type a card, pay and reuse a saved card. The steps run
 * in order: launch, cardScreen, enterCard, pay, then the thank-you buttons, each going through
 * waitFor before the next step reads the screen. State passes between steps only through the
 * checkout's screens and the AppSession singleton.
 */
package com.elnerio.android.lib.dialog;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.CheckoutTestBase;

import org.robolectric.shadows.ShadowDialog;

/** Walks the checkout as a buyer: picks the card, types it in and pays. */
public abstract class PayTestBase extends CheckoutTestBase {
	/** The button whose text starts with the text on the box shown last, else the screen; or null. */
	static Button button(String text) {
		return find(shown(), Button.class, text);
	}

	/** The box shown last while it is open, else the current screen. */
	static View shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A closed latest dialog means the checkout's own screen is on top; either way the decor
		// view is searched, so every child of the window can be reached.
		return (dialog.isShowing() ? dialog : manager().getCurrentDialog()).getWindow().getDecorView();
	}

	/** The first view of the type, with a text that starts with the text, under the view. */
	static <T extends TextView> T find(View view, Class<T> type, String text) {
		// The search is depth-first, parent before children, so the first match in layout order
		// wins; an empty text matches any view of the type.
		if (type.isInstance(view) && ((TextView) view).getText().toString().startsWith(text)) {
			return type.cast(view);
		}
		// The loop condition also guards the cast, so a plain View just has no children to search.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the remember-me box of the thank-you screen. */
	static void toggleRemember() {
		// The empty prefix matches the first CheckBox on the shown screen.
		find(shown(), CheckBox.class, "").performClick();
	}

	static void click(String text) {
		Button button = button(text);
		// When no button starts with the text, the test fails with that text as the message
		// instead of a NullPointerException.
		assertNotNull(text, button);
		button.performClick();
		waitFor(() -> true);
	}

	static void waitForScreen(int id) {
		// The ids are the manager's screen ids; for example, cardScreen waits for 2 and a passing
		// card leads to 1.
		waitFor(() -> manager().getScreenId() == id);
	}

	/** From the payment types, the card screen. */
	static FundDialog cardScreen() {
		// Expects the payment types list on screen; row 0 is the credit card, so clicking it with
		// its own item id opens screen 2.
		SelectPaymentTypeDialog types = (SelectPaymentTypeDialog) manager().getCurrentDialog();
		types.listView.performItemClick(null, 0, types.listView.getAdapter().getItemId(0));
		waitForScreen(2);
		return (FundDialog) manager().getCurrentDialog();
	}

	/** Types a card that expires in 2030 and the holder's name and ID when asked for; Next. */
	static void enterCard(FundDialog card, String number, String cvv) {
		card.cardNumberField.requestFocus();
		// The number goes in before the code because the card screen limits the code's length by
		// the number already in the field.
		card.cardNumberField.setText(number);
		card.expiryMonthField.setText("12");
		card.expiryYearField.setText("30");
		card.cvvField.setText(cvv);
		if (card.holderNameField != null) {
			card.holderNameField.setText("Ann Buyer");
		}
		// The ID number is filled on every screen, unlike the holder name, which some launches
		// remove.
		card.idNumberField.setText("123456789");
		card.nextButton.performClick();
		waitFor(() -> true);
	}

	/** Launches, pays with a new Visa card and waits for the thank-you screen or the prompt. */
	CheckoutActivity payNewCard(Intent intent) {
		CheckoutActivity activity = launch(intent);
		enterCard(cardScreen(), "4111111111111111", "123");
		pay();
		return activity;
	}

	/** Pays on the payment screen and waits for the server's answer. */
	static void pay() {
		// IS_SERVER_CALL stays true while the request runs, so waiting for it to drop waits for
		// the server's answer.
		click("Pay $");
		waitFor(() -> !AppSession.getInstance().getBoolean("IS_SERVER_CALL"));
	}

	/** A first checkout pays with a new Visa card and keeps it; a second one starts on the saved sources. */
	void launchWithSavedCard() {
		// Without approval, the first payment would be declined and there would be nothing saved
		// for the second launch to show.
		server.setApprove(true);
		payNewCard(intent());
		click("Finish");
		launch(intent());
	}

	/** Taps the text that starts with the text, or the row it sits in. */
	static void tap(String text) {
		TextView view = find(shown(), TextView.class, text);
		(view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
		waitFor(() -> true);
	}
}
