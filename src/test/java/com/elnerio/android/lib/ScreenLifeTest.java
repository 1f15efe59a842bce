/*
 * Checks that the checkout's screens survive rotation, back presses, the inactivity timeout and
 * the footer's page, and how launch extras change the header and screens. turn hands a changed
 * Configuration straight to onConfigurationChanged. The manager then shows a new dialog for the
 * same screen, rebuilding the typed fields and any error box. views walks the current screen's
 * tree in order but skips the rows inside lists, and texts joins non-empty, non-button texts with
 * "|". choose, enterCard and pay move through the card flow by screen id, waiting on the manager
 * after each step.
 */
package com.elnerio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerio.android.lib.dialog.FooterView;
import com.elnerio.android.lib.dialog.HeaderView;
import com.elnerio.android.lib.dialog.MessageDialog;
import com.elnerio.android.lib.dialog.SelectPaymentTypeDialog;
import com.elnerio.android.lib.dialog.WebViewDialog;
import com.elnerio.android.lib.model.Recurrence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The checkout's screen life: rotation, back, the timeout, the "what's this" page, the header and the launch modes. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLifeTest extends CheckoutTestBase {
	/**
	 * The variant with its last digit replaced by 2 fails the card number check.
	 */
	private static final String CARD = "4111111111111111";

	@Test
	public void rotationRebuildsTheBankAccountScreenWithWhatWasTypedAndItsError() {
		CheckoutActivity activity = launch(intent());
		// 16 is the item id choose matches. This form's first two fields take the holder and the
		// account number.
		choose(16);
		Dialog typed = manager().getCurrentDialog();
		type("Max Muster", "12345678");
		button("Next").performClick();
		// Next with the bank code still empty shows an error box, which is kept here to compare
		// against after the rotation.
		Dialog error = ShadowDialog.getLatestDialog();
		turn(activity, Configuration.ORIENTATION_LANDSCAPE);
		// The session's IS_PORTRAIT flag follows the orientation handed to turn.
		assertFalse(AppSession.getInstance().getBoolean("IS_PORTRAIT"));
		assertNotSame(typed, manager().getCurrentDialog());
		assertTrue(manager().getCurrentDialog().isShowing());
		// The payment types screen stays beneath, so back would still return there.
		assertEquals(Arrays.asList(9, 16), manager().getScreenStack());
		assertEquals("Max Muster", views(EditText.class).get(0).getText().toString());
		assertEquals("12345678", views(EditText.class).get(1).getText().toString());
		// The error box is rebuilt as a new dialog, with the same texts.
		assertNotSame(error, ShadowDialog.getLatestDialog());
		assertEquals(texts(error), texts(shownError()));
		// A change that keeps the orientation (the keyboard) keeps the flag.
		turn(activity, Configuration.ORIENTATION_LANDSCAPE);
		assertFalse(AppSession.getInstance().getBoolean("IS_PORTRAIT"));
	}

	@Test
	public void rotationResumesTheCardErrorsAndTheDeclinedPaymentPrompt() {
		CheckoutActivity activity = launch(intent());
		choose(2);
		type(CARD.substring(0, 15) + "2");
		turn(activity, Configuration.ORIENTATION_LANDSCAPE);
		// The card error's box is up after rotation even though Next was never pressed.
		assertTrue(texts(shownError()).contains("The card number is not valid."));
		assertEquals(CARD.substring(0, 15) + "2", views(EditText.class).get(0).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		type(CARD);
		button("Next").performClick();
		String missing = texts(shownError());
		turn(activity, Configuration.ORIENTATION_PORTRAIT);
		assertEquals(missing, texts(shownError()));
		ShadowDialog.getLatestDialog().dismiss();
		enterCard();
		button("Pay").performClick();
		// Approval is never turned on in this test, so Pay ends in a prompt whose text contains
		// "declined".
		waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("declined"));
		Dialog prompt = ShadowDialog.getLatestDialog();
		Dialog payment = manager().getCurrentDialog();
		turn(activity, Configuration.ORIENTATION_LANDSCAPE);
		assertNotSame(payment, manager().getCurrentDialog());
		assertEquals(1, manager().getScreenId());
		assertTrue(manager().getCurrentDialog().isShowing());
		// Unlike an error box, the decline prompt remains the very same dialog after rotation,
		// while the payment screen beneath it is rebuilt.
		assertSame(prompt, ShadowDialog.getLatestDialog());
		assertTrue(prompt.isShowing());
	}

	@Test
	public void backReturnsToThePreviousScreenAndEndsTheFlowOnTheThankYouScreen() {
		server.setApprove(true);
		CheckoutActivity activity = launch(intent());
		choose(2);
		enterCard();
		// Back from the payment screen returns to the card screen, which still holds the typed
		// number.
		manager().getCurrentDialog().onBackPressed();
		waitFor(() -> manager().getScreenId() == 2);
		assertEquals(Arrays.asList(9, 2), manager().getScreenStack());
		assertEquals(CARD, views(EditText.class).get(0).getText().toString());
		button("Next").performClick();
		waitFor(() -> manager().getScreenId() == 1);
		pay();
		// Back on the thank-you screen finishes the activity with RESULT_OK and sets the screen id
		// back to -1.
		manager().getCurrentDialog().onBackPressed();
		waitFor(() -> activity.isFinishing());
		assertEquals(-1, manager().getScreenId());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void tenMinutesWithoutInputCloseTheCheckout() {
		CheckoutActivity activity = launch(intent());
		// The footer click and Close at minute 9 count as input. At minute 11 the checkout is
		// still open, and at minute 20, eleven minutes after that input, the timeout has closed
		// it.
		ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
		footer().performClick();
		Dialog page = ShadowDialog.getLatestDialog();
		button(page, "Close").performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		assertFalse(activity.isFinishing());
		assertTrue(manager().getCurrentDialog().isShowing());
		ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
		assertTrue(activity.isFinishing());
		assertEquals(-1, manager().getScreenId());
		// A timeout ends the checkout as canceled.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void footerOpensTheWhatsThisPageWhichOutlivesARotation() {
		CheckoutActivity activity = launch(intent());
		View root = manager().getCurrentDialog().getWindow().getDecorView();
		// The views need a measure and a layout at up to 720 by 1280 before their positions mean
		// anything; otherwise every top and bottom is 0.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		ImageView footer = footer();
		ViewGroup footerLayout = (ViewGroup) ((View) footer.getParent()).getParent();
		// The footer layout's second child starts at or below the first child's bottom, so the two
		// do not overlap.
		assertTrue(footerLayout.getChildAt(1).getTop() >= footerLayout.getChildAt(0).getBottom());
		footer.performClick();
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(page instanceof WebViewDialog && page.isShowing());
		assertEquals(server.getUrl() + "/mobile/whatsthis.html", shadowOf(views(page.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl());
		// The footer stays disabled while the page shows and is enabled again after Close.
		assertFalse(footer.isEnabled());
		button(page, "Close").performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(page.isShowing());
		assertTrue(footer.isEnabled());
		footer.performClick();
		// With the page open again, rotation replaces it with a new WebViewDialog that is shown on
		// top of the rebuilt screen.
		turn(activity, Configuration.ORIENTATION_LANDSCAPE);
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again instanceof WebViewDialog && again.isShowing());
		assertNotSame(page, again);
		assertTrue(manager().getCurrentDialog().isShowing());
	}

	@Test
	public void launchModesAndHeader() {
		server.setApprove(true);
		// Authorize: no amount and the authorize texts; zip code; sandbox badge and header colours.
		launch(new Intent().putExtra(CheckoutActivity.ZOOZ_APP_KEY, APP_KEY).putExtra(CheckoutActivity.ZOOZ_CURRENCY_CODE, "USD")
				.putExtra(CheckoutActivity.ZOOZ_IS_AUTHORIZE, true).putExtra(CheckoutActivity.ZOOZ_REQUIRE_ZIP_CODE, true)
				.putExtra(CheckoutActivity.ZOOZ_IS_SANDBOX, true).putExtra(CheckoutActivity.ZOOZ_HEADER_BACKGROUND_COLOR, "3366CC")
				.putExtra(CheckoutActivity.ZOOZ_HEADER_TITLE_COLOR, "FFFFFF"));
		ViewGroup header = (ViewGroup) views(HeaderView.class).get(0).getChildAt(0);
		assertEquals("Merchant test-app-key|", texts(header));
		// The colour extras are six hex digits with no alpha, and the header shows them opaque:
		// "3366CC" becomes 0xFF3366CC.
		assertEquals(0xFF3366CC, ((ColorDrawable) header.getBackground()).getColor());
		assertEquals(0xFFFFFFFF, views(header, TextView.class).get(0).getCurrentTextColor());
		List<ImageView> images = views(header, ImageView.class);
		assertEquals(2, images.size());
		assertTrue(images.get(0).getDrawable().getIntrinsicWidth() > 0);
		assertTrue(images.get(1).getDrawable().getIntrinsicWidth() > 0);
		assertTrue(texts(manager().getCurrentDialog()).contains("Select a payment method|"));
		choose(2);
		// With ZOOZ_REQUIRE_ZIP_CODE the card form has a seventh field hinted Zip code, which
		// receives the last value enterCard types.
		assertEquals("Zip code", views(EditText.class).get(6).getHint().toString());
		enterCard();
		pay();
		// In authorize mode the final screen reports the method as authorized instead of paid.
		assertTrue(texts(manager().getCurrentDialog()).contains("Your payment method was authorized."));
		close();
		// Kiosk, with a subscription in the header: no remember box nor pattern button.
		launch(intent().putExtra(CheckoutActivity.ZOOZ_KIOSK_MODE, true)
				.putExtra("com.elnerio.android.lib.ZOOZ_SUBSCRIPTION", new Recurrence(Recurrence.Unit.month, 3)));
		// The expected end is three months from now for Recurrence(month, 3), printed as MMM d,
		// yyyy in the default locale.
		Calendar ends = Calendar.getInstance();
		ends.add(Calendar.MONTH, 3);
		assertTrue(texts(views(HeaderView.class).get(0)).endsWith("|Pay |$9.99 USD every 3 months,|ends " + new SimpleDateFormat("MMM d, yyyy").format(ends.getTime()) + "|"));
		// The saved list's first row is used; the authorize run above paid with the card.
		useSavedCard();
		assertTrue(views(CheckBox.class).isEmpty());
		// In kiosk mode the final screen has a single button.
		assertEquals(1, views(Button.class).size());
		close();
		// Mandatory pattern: Finish is off while the buyer keeps remember-me checked.
		launch(intent().putExtra(CheckoutActivity.ZOOZ_REQUIRE_PATTERN, true));
		useSavedCard();
		CheckBox remember = views(CheckBox.class).get(0);
		remember.setChecked(false);
		assertTrue(button("Finish").isEnabled());
		remember.setChecked(true);
		// Finish is off only while remember-me is checked.
		assertFalse(button("Finish").isEnabled());
		close();
		// Forced portrait: an error keeps the screen in portrait.
		CheckoutActivity activity = launch(new Intent().putExtra(CheckoutActivity.ZOOZ_APP_KEY, "unknown").putExtra(CheckoutActivity.ZOOZ_CURRENCY_CODE, "USD")
				.putExtra(CheckoutActivity.ZOOZ_AMOUNT, 1.0).putExtra(CheckoutActivity.ZOOZ_FORCE_PORTRAIT_ORIENTATION, true));
		assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(AppSession.getInstance().getBoolean("IS_PORTRAIT"));
	}

	/** Turns the device, as the system tells an activity that handles the change itself. */
	private static void turn(CheckoutActivity activity, int orientation) {
		// A copy of the current configuration, so that only the orientation differs, as in the
		// configuration the system delivers.
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = orientation;
		activity.onConfigurationChanged(config);
		// The condition is always true; the call only runs waitFor's final idle so the rebuilt
		// screens are up.
		waitFor(() -> true);
	}

	/** Taps the payment type that leads to the screen. */
	private static void choose(int screen) {
		ListView list = ((SelectPaymentTypeDialog) manager().getCurrentDialog()).getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// The item id equals the id of the screen the row leads to; every matching row is
			// clicked.
			if (list.getItemIdAtPosition(i) == screen) {
				list.performItemClick(null, i, screen);
			}
		}
		waitFor(() -> manager().getScreenId() == screen);
	}

	/** Types the card on the card screen and goes on to the payment screen. */
	private static void enterCard() {
		// type stops at the form's last field, so the seventh value lands only when a zip code
		// field exists.
		type(CARD, "12", "30", "123", "Max Muster", "123456789", "10115");
		button("Next").performClick();
		waitFor(() -> manager().getScreenId() == 1);
	}

	/** Pays (or, to authorize, goes on) on the payment screen, up to the thank-you screen. */
	private static void pay() {
		// The first button is Pay, or in authorize mode the button that goes on.
		views(Button.class).get(0).performClick();
		waitFor(() -> manager().getScreenId() == 4);
	}

	/** Pays with the saved card, from the saved payment methods. */
	private static void useSavedCard() {
		ListView list = views(ListView.class).get(0);
		// The row is built from the adapter and clicked directly, because views does not descend
		// into lists.
		list.getAdapter().getView(0, null, list).performClick();
		waitFor(() -> manager().getScreenId() == 1);
		pay();
	}

	private static void close() {
		// Waiting for -1 makes sure the next launch does not end its wait on this flow's screen
		// id.
		manager().getCurrentDialog().finishFlow();
		waitFor(() -> manager().getScreenId() == -1);
	}

	/** Types into the fields of the shown screen, in order. */
	private static void type(String... values) {
		List<EditText> fields = views(EditText.class);
		// Stops at whichever runs out first, values or fields.
		for (int i = 0; i < values.length && i < fields.size(); i++) {
			fields.get(i).setText(values[i]);
		}
		waitFor(() -> true);
	}

	private static ImageView footer() {
		return (ImageView) views(views(FooterView.class).get(0), ImageView.class).get(0);
	}

	private static Button button(String text) {
		return button(manager().getCurrentDialog(), text);
	}

	private static Button button(Dialog dialog, String text) {
		for (Button button : views(dialog.getWindow().getDecorView(), Button.class)) {
			// The first match in tree order wins; a prefix such as "Pay" matches a label that goes
			// on with the amount.
			if (button.getText().toString().startsWith(text)) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The error box shown on top. */
	private static Dialog shownError() {
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error instanceof MessageDialog && error.isShowing());
		return error;
	}

	private static String texts(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	/** The non-empty texts of the view and its children, each followed by "|". */
	private static String texts(View view) {
		StringBuilder texts = new StringBuilder();
		for (TextView text : views(view, TextView.class)) {
			// Buttons are left out, so texts compares only what the screen says.
			if (text.getText().length() > 0 && !(text instanceof Button)) {
				texts.append(text.getText()).append('|');
			}
		}
		return texts.toString();
	}

	private static <T extends View> List<T> views(Class<T> type) {
		return views(manager().getCurrentDialog().getWindow().getDecorView(), type);
	}

	/** The views of the type in the view and its children, in screen order (rows of lists aside). */
	private static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		// List children are not walked, so the rows a list has built never show up here.
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}
