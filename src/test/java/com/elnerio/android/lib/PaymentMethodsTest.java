/*
 * Pays with each non-card payment method from its row, as a buyer would, against the PaymentServer
 * that CheckoutTestBase starts. Helpers find views by walking a dialog's view tree, tap rows,
 * click buttons, drive the web views' redirects and read a dialog's texts joined with "|". Most
 * tests first walk through the method's failure cases, each ending in an error box that error()
 * reads and dismisses, and then complete the payment. The server's approve flag and stopping the
 * server decide whether a step succeeds, is declined or finds nothing to connect to. pay() turns
 * approval on, clicks Pay and waits for screen 4.
 */
package com.elnerio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerio.android.lib.dialog.MessageDialog;
import com.elnerio.android.lib.model.PaymentMethod;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

/** The payment types screen's other methods, each paid from its row as a buyer does. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsTest extends CheckoutTestBase {
	/** Taps the row of the payment types screen with the name; idle runs what the tap posted. */
	private static void tap(String name, boolean idle) {
		// Every row whose name matches is clicked, not just the first. Each item is cast to
		// PaymentMethod, so the list must hold only those.
		ListView list = manager().getPaymentTypesScreen().getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (((PaymentMethod) list.getItemAtPosition(i)).getName().equals(name)) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
			}
		}
		if (idle) {
			// With idle false the tap's posted work stays unrun, which lets fundingUnreachable
			// stop the server before the checkout's call goes out.
			ShadowLooper.idleMainLooper();
		}
	}

	/** The last view under the root that passes the test. */
	private static View find(View view, Predicate<View> test) {
		View found = null;
		// Children are searched first, and a later match replaces an earlier one.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View child = find(((ViewGroup) view).getChildAt(i), test);
			found = child != null ? child : found;
		}
		// The root itself counts only when nothing below it matched. For example, for a layout
		// holding two matching TextViews, the second one is returned and the layout is never
		// tested.
		return found == null && test.test(view) ? view : found;
	}

	/** The shown dialog's last text or field whose text or hint starts with the text. */
	private static TextView find(Dialog dialog, String text) {
		// The hint goes through String.valueOf, so a field without a hint is compared as "null"
		// instead of throwing.
		return (TextView) find(dialog.getWindow().getDecorView(), v -> v instanceof TextView
				&& (((TextView) v).getText().toString().startsWith(text) || String.valueOf(((TextView) v).getHint()).startsWith(text)));
	}

	private static Dialog shown() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the shown screen's button or field with the text. */
	private static void click(String text) {
		// Searches the manager's current screen, not the latest dialog, so this works while a
		// picker or error box is on top.
		find(manager().getCurrentDialog(), text).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The texts of the shown dialog. */
	private static String text() {
		StringBuilder text = new StringBuilder();
		// The predicate appends each TextView's text and always returns false, because append
		// never returns null. find therefore visits the whole tree and returns nothing; only the
		// collected text matters.
		find(shown().getWindow().getDecorView(), v -> v instanceof TextView && text.append(((TextView) v).getText()).append('|') == null);
		return text.toString();
	}

	/** What the error box says; the buyer then closes it. */
	private static String error() {
		assertTrue(shown() instanceof MessageDialog);
		String text = text();
		// Dismissing the box here lets the next step reach the form beneath.
		shown().dismiss();
		return text;
	}

	/** The address the dialog's web view loaded. */
	private static String url(Dialog dialog) {
		return shadowOf((WebView) find(dialog.getWindow().getDecorView(), v -> v instanceof WebView)).getLastLoadedUrl();
	}

	/** The page in the shown screen's web view leads to the address. */
	private static void redirect(String url) {
		WebView web = (WebView) find(manager().getCurrentDialog().getWindow().getDecorView(), v -> v instanceof WebView);
		// true means the checkout's WebViewClient handled the address itself instead of letting
		// the web view load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		ShadowLooper.idleMainLooper();
	}

	/** Taps the link in the text. */
	private static void link(TextView text) {
		((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
		ShadowLooper.idleMainLooper();
	}

	/** Where the Pay link of the stand-in's Qiwi page at the address leads. */
	private static String payLink(String url) throws java.io.IOException {
		String page = new String(new java.net.URL(url).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		// Keeps only the href of an anchor whose text is Pay. (?s) lets the dots cross lines, and
		// the greedy prefix picks the last such anchor. A page without one comes back whole.
		return page.replaceAll("(?s).*<a href=\"([^\"]*)\">Pay</a>.*", "$1");
	}

	private void pay() {
		// Approval must be on before the click, because the click is what sends the payment to the
		// server.
		server.setApprove(true);
		click("Pay $");
		// Screen 4 is the screen whose text starts "Thank you. Your payment was successful." in
		// wallet.
		waitFor(() -> manager().getScreenId() == 4);
	}

	/** The PayPal app's answer to the preapproval the checkout starts. */
	private static void payPalAnswers(Activity activity, int result, Intent data) {
		// The preapproval intent appears only after later looper work, so the test waits until
		// Robolectric has recorded it before taking it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent preapprove = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.paypal.android.MEP.PREAPPROVE", preapprove.getAction());
		assertTrue(preapprove.getStringExtra("preapprovalKey").startsWith("PA-"));
		// The result is delivered for the same intent, so the activity treats it as PayPal's
		// answer. In payPal, result 2 with an ERROR_MESSAGE extra is shown as "PayPal: " followed
		// by the message.
		shadowOf(activity).receiveResult(preapprove, result, data);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void payPal() {
		Activity activity = launch(intent());
		tap("PayPal", true);
		payPalAnswers(activity, Activity.RESULT_CANCELED, null);
		// A canceled preapproval leaves the list enabled, so the same row can be tapped again.
		assertTrue(manager().getPaymentTypesScreen().getListView().isEnabled());
		tap("PayPal", true);
		payPalAnswers(activity, 2, new Intent().putExtra("com.paypal.android.ERROR_MESSAGE", "Account locked"));
		assertEquals("Error|PayPal: Account locked|", error());
		tap("PayPal", true);
		payPalAnswers(activity, Activity.RESULT_OK, null);
		waitFor(() -> manager().getScreenId() == 1);
		assertTrue(text().contains("|PayPal|"));
		pay();
		// The session timeout, stopped while PayPal was open, closes the checkout again.
		ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.MINUTES);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void klarna() {
		launch(intent().putExtra(CheckoutActivity.ZOOZ_USER_FIRST_NAME, "Anna").putExtra(CheckoutActivity.ZOOZ_ADDRESS_BILLING_CITY, "Berlin"));
		tap("Klarna Invoice", true);
		waitFor(() -> manager().getScreenId() == 10);
		Dialog form = shown();
		// First name and city are taken from the launch extras and already filled into the form.
		assertEquals("Anna", find(form, "First name").getText().toString());
		assertEquals("Berlin", find(form, "City").getText().toString());
		click("Next");
		assertEquals("Error|Please fill in: Last name|", error());
		for (String field : new String[] { "Last name", "Street", "House number", "Zip code", "Phone", "Email" }) {
			// Each field gets "1" followed by its label. Any non-empty text clears the fill-in
			// error for these fields.
			find(form, field).setText("1" + field);
		}
		click("Date of birth");
		DatePickerDialog picker = (DatePickerDialog) shown();
		// updateDate counts months from zero, so 2 is March. The field shows 05031990: day, month
		// and year as two, two and four digits.
		picker.updateDate(1990, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("05031990", find(form, "Date of birth").getText().toString());
		click("Next");
		assertEquals("Error|Please choose your gender.|", error());
		find(form, "Male").performClick();
		click("Next");
		assertEquals("Error|Please agree to the data consent.|", error());
		link(find(form, "Terms"));
		// The terms link carries the session merchant's eid and charge=0.
		assertEquals("https://online.klarna.com/villkor_de.yaws?eid=" + AppSession.getInstance().getMerchant().getEid() + "&charge=0",
				url(shown()));
		shown().dismiss();
		TextView consent = find(form, "I agree");
		link(consent);
		assertEquals("https://online.klarna.com/consent_de.yaws", url(shown()));
		shown().dismiss();
		((CheckBox) ((ViewGroup) consent.getParent()).getChildAt(0)).setChecked(true);
		// The box is the first child of the consent text's parent. Checking it clears the last
		// error the Next button reported.
		ShadowLooper.idleMainLooper();
		// performClick does not idle the looper; the waitFor below runs the posted work and waits
		// for the server's answer.
		find(form, "Next").performClick();
		waitFor(() -> manager().getScreenId() == 1);
		// The form's values end up in the session extras under keys such as gender and
		// billing.city, including the city that came in with the launch extras.
		assertEquals("Male", AppSession.getInstance().getExtras().getValues().get("gender"));
		assertEquals("Berlin", AppSession.getInstance().getExtras().getValues().get("billing.city"));
		pay();
	}

	@Test
	public void bankAccount() {
		launch(intent());
		tap("ELV", true);
		waitFor(() -> manager().getScreenId() == 16);
		Dialog form = shown();
		click("Next");
		assertEquals("Error|Please enter the account holder.|", error());
		find(form, "Account holder").setText("Anna Schmidt");
		find(form, "Next").performClick();
		assertEquals("Error|Please enter the account number.|", error());
		find(form, "Account number").setText("1234567");
		find(form, "Next").performClick();
		assertEquals("Error|Please enter the bank code.|", error());
		find(form, "Bank code").setText("10020030");
		find(form, "Next").performClick();
		waitFor(() -> manager().getScreenId() == 1);
		assertTrue(text().contains("|Anna Schmidt|"));
		pay();
	}

	@Test
	public void wallet() throws Exception {
		Activity activity = launch(intent());
		tap("Qiwi", true);
		waitFor(() -> manager().getScreenId() == 12);
		click("Next");
		assertEquals("Error|Please fill in: Phone|", error());
		// "call me" is not a phone number, so Next gives the same fill-in error as an empty field.
		find(manager().getCurrentDialog(), "Phone").setText("call me");
		click("Next");
		assertEquals("Error|Please fill in: Phone|", error());
		find(manager().getCurrentDialog(), "Phone").setText("+79001234567");
		click("Next");
		waitFor(() -> manager().getScreenId() == 13);
		String url = url(shown());
		// The Qiwi screen loads the server's iframe page for the order, and the Pay link is read
		// from that page.
		assertTrue(url, url.startsWith(server.getUrl() + "/qiwi/iframe?order="));
		// The same Pay link ends in the Qiwi error box while approval is off, and pays once
		// approval is turned on.
		redirect(payLink(url));
		assertEquals("Error|Error with Qiwi. Please try again.|", error());
		server.setApprove(true);
		redirect(payLink(url));
		waitFor(() -> manager().getScreenId() == 4);
		assertTrue(text().startsWith("Thank you. Your payment was successful."));
		assertEquals("Succeed", AppSession.getInstance().getString("PAYMENT_STATUS"));
		// After success the result intent carries the transaction id, which this server starts
		// with TRX-.
		assertTrue(shadowOf(activity).getResultIntent().getStringExtra(CheckoutActivity.ZOOZ_TRANSACTION_ID).startsWith("TRX-"));
	}

	@Test
	public void walletUnreachable() {
		launch(intent());
		tap("Qiwi", true);
		waitFor(() -> manager().getScreenId() == 12);
		find(manager().getCurrentDialog(), "Phone").setText("+79001234567");
		// Stopping the server after the form is filled makes the Next call fail with the
		// connection error, and the checkout stays on screen 12.
		server.stop();
		click("Next");
		waitFor(() -> shown() instanceof MessageDialog);
		assertEquals("Error|The server cannot be reached. Please check your connection.|", error());
		assertEquals(12, manager().getScreenId());
	}

	@Test
	public void funding() {
		server.setPinRequired(APP_KEY, true);
		Activity activity = launch(intent());
		tap("Dwolla", true);
		waitFor(() -> manager().getScreenId() == 14);
		assertTrue(url(shown()).startsWith("https://www.dwolla.com/payment/checkout/DW-"));
		// Back on the Dwolla screen leaves it and returns to screen 9.
		manager().getCurrentDialog().onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(9, manager().getScreenId());
		tap("Dwolla", true);
		waitFor(() -> manager().getScreenId() == 14);
		// An address with error=access_denied returns to screen 9 with no error box.
		// status=Completed, below, goes on to screen 5 and marks the payment Succeed.
		redirect("http://checkout://checkout.example/dwolla?error=access_denied&error_description=User_Cancelled");
		assertEquals(9, manager().getScreenId());
		tap("Dwolla", true);
		waitFor(() -> manager().getScreenId() == 14);
		redirect("http://checkout://checkout.example/dwolla?status=Completed");
		assertEquals(5, manager().getScreenId());
		assertEquals("Succeed", AppSession.getInstance().getString("PAYMENT_STATUS"));
		assertTrue(shadowOf(activity).getResultIntent().getStringExtra(CheckoutActivity.ZOOZ_TRANSACTION_DISPLAY_ID) != null);
	}

	@Test
	public void fundingUnreachable() {
		launch(intent());
		// The row's work is not run yet, so the server is already stopped when the checkout calls
		// it.
		tap("Dwolla", false);
		server.stop();
		// The error box offers to switch methods; text() reads the whole box, so the question and
		// the error are checked together.
		waitFor(() -> text().contains("|Do you want to use a different payment method?|"));
		assertTrue(text().startsWith("Error|The server cannot be reached."));
	}

	@Test
	public void carrierBilling() {
		// The SIM operator name set here is the name the test taps below as a payment row.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Telco");
		launch(intent().putExtra(CheckoutActivity.ZOOZ_SET_PRICE_BY_CARRIER_BILLING, true));
		tap("Telco", true);
		waitFor(() -> manager().getScreenId() == 1);
		// With the price set by carrier billing, the screen shows $10.00 instead of the 9.99 that
		// intent() asks for.
		assertTrue(text(), text().endsWith("|Pay |$10.00 USD|Pay with|Telco|Pay $10.00 USD|"));
		// Approval is still off, so the payment is declined and the prompt offers another method
		// while screen 1 stays current.
		click("Pay $");
		waitFor(() -> text().contains("|Do you want to use a different payment method?|"));
		assertTrue(text().startsWith("Error|The payment was declined.|"));
		assertEquals(1, manager().getScreenId());
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("8800", sms.getDestinationAddress());
		// The SMS goes to 8800, and its text is PAY and a value, then "||", the app key, "||" and
		// null.
		assertTrue(sms.getText(), sms.getText().matches("PAY .+\\|\\|" + APP_KEY + "\\|\\|null"));
		// Yes returns to screen 9, from which the same row is paid again with approval on.
		find(shown(), "Yes").performClick();
		waitFor(() -> manager().getScreenId() == 9);
		tap("Telco", true);
		waitFor(() -> manager().getScreenId() == 1);
		pay();
	}
}
