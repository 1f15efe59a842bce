/*
 * Runs the checkout's server calls against the inherited test server: sign-in, paying and saving a
 * card, deleting a fund source, and the errors the server returns. Before each test, joinTheServer
 * fills the AppSession singleton. All the calls read and write that one session, so a later call
 * in a test sees what an earlier one stored there. For example, the second SignUpCall lists the
 * card that CardSaveCall kept.
 */
package com.elnerio.android.lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.CheckoutTestBase;
import com.elnerio.android.lib.checkout.CheckoutException;
import com.elnerio.android.lib.checkout.ServerClient;
import com.elnerio.android.lib.model.CreditCardFundSource;
import com.elnerio.android.lib.model.NewCreditCardFundSource;
import com.elnerio.android.lib.model.PaymentMethod;
import com.elnerio.android.lib.model.ServerResponse;
import com.elnerio.android.lib.model.payment.PaymentStatus;
import com.elnerio.android.lib.payments.PaymentRequest;
import com.elnerio.android.lib.payments.SecuredPaymentRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest extends CheckoutTestBase {
	private Activity activity;

	@Before
	public void joinTheServer() {
		// Robolectric builds a real activity and takes it through its setup lifecycle, because
		// both the session and ServerClient are given it as their context.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppSession session = AppSession.getInstance();
		session.setActivity(activity);
		// SignInCall reads APP_KEY from the session, as the last test shows by changing it; the
		// amount matches the 12.5 that the payments below send.
		session.put("APP_KEY", APP_KEY);
		session.put("CURRENCY_CODE", "EUR");
		session.put("PAY_AMOUNT", 12.5);
		ServerClient.getInstance().init(activity);
	}

	@Test
	public void signInFillsTheSession() throws Exception {
		// execute returns the reply; besides filling the session, its response object must carry a
		// non-empty symmetricKey.
		ServerResponse reply = (ServerResponse) new SignInCall(activity).execute();
		AppSession session = AppSession.getInstance();
		assertEquals("Merchant " + APP_KEY, session.getMerchant().getName());
		assertTrue(session.getBoolean("IS_FIRST_TIME"));
		assertTrue(session.getConfiguration().getValue("PAYPAL_APPLICATION_ID") != null);
		assertTrue(reply.getResponseObject().optString("symmetricKey").length() > 0);
		// With nothing saved yet, the merchant's first payment method is the credit card, tied to
		// screen 2, which the dialog tests open as the card screen; getFundSources stays empty
		// until a card is kept.
		PaymentMethod first = session.getPaymentInfo().getFundSources().get(0);
		assertEquals("Credit Card", first.getName());
		assertEquals(2, first.getScreenId());
		assertTrue(session.getFundSources().isEmpty());
	}

	@Test
	public void savedCardIsListedAtTheNextSignInUntilDeleted() throws Exception {
		// The payment is approved and checked for Succeed before saving, so CardSaveCall has a
		// paid card to keep and a decline fails here rather than at the lookup.
		server.setApprove(true);
		NewCreditCardFundSource card = new NewCreditCardFundSource("4111111111111111", "123", "12", "30", "Anna Berg", "", null);
		assertEquals(PaymentStatus.Succeed, new SecuredPaymentRequest(activity, card, 12.5, "memo", "ref-1").execute().getStatus());
		new CardSaveCall(activity, true).execute();
		// The sign-up after the save is what lists the card in the session; only the last four
		// digits of 4111111111111111, 1111, come back.
		new SignUpCall(activity).execute();
		CreditCardFundSource saved = (CreditCardFundSource) AppSession.getInstance().getFundSources().get(0);
		assertEquals("1111", saved.getLastFourDigits());
		// Deleting by the saved id and signing up again leaves the list empty, so the server has
		// dropped the source and the session does not merely hide it.
		new DeleteFundSourceCall(activity, saved.getId()).execute();
		new SignUpCall(activity).execute();
		assertTrue(AppSession.getInstance().getFundSources().isEmpty());
	}

	@Test
	public void serverErrorsComeAsCheckoutExceptions() throws Exception {
		NewCreditCardFundSource card = new NewCreditCardFundSource("4111111111111111", "123", "12", "30", "Anna Berg", "", null);
		// setApprove(true) is not called in this test, so the payment is refused and
		// PaymentRequest raises a CheckoutException carrying the server's message.
		try {
			new PaymentRequest(activity, card, 12.5, null, "ref-2").execute();
			fail();
		} catch (CheckoutException e) {
			assertEquals("The payment was declined.", e.getMessage());
		}
		// An app key the server does not know makes sign-in fail the same way, with the given key
		// named in the message.
		AppSession.getInstance().put("APP_KEY", "unknown-key");
		try {
			new SignInCall(activity).execute();
			fail();
		} catch (CheckoutException e) {
			assertEquals("Unknown app key: unknown-key", e.getMessage());
		}
	}
}
