/*
 * Drives the checkout's start through CheckoutTestBase's launch and checks which screen it opens
 * and how it ends on bad input. The first test pays once with approval on, closes the checkout and
 * launches again, and the second launch opens screen 6 rather than 9. The second test loops over
 * launch intents that each break one extra or use a key the server does not know. It clears the
 * session before each case so that state from an earlier case cannot carry over.
 */
package com.elnerio.android.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnerio.android.lib.dialog.MessageDialog;
import com.elnerio.android.lib.model.NewCreditCardFundSource;
import com.elnerio.android.lib.payments.SecuredPaymentRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckoutLaunchTest extends CheckoutTestBase {
	@Test
	public void firstStartOffersThePaymentTypesAndALaterOneTheSavedSources() throws Exception {
		CheckoutActivity activity = launch(intent());
		assertEquals(9, manager().getScreenId());

		server.setApprove(true);
		// The approved payment made here is what the relaunch below relies on to open screen 6
		// instead of 9.
		new SecuredPaymentRequest(activity, new NewCreditCardFundSource("4111111111111111", "123", "12", "30", "Anna Berg", "", null),
				9.99, null, "ref").execute();
		// launch waits until the screen id is no longer -1. Without closing first, the old id
		// would end that wait before the new first screen is up.
		manager().closeCheckout();
		launch(intent());
		assertEquals(6, manager().getScreenId());
	}

	@Test
	public void aMissingParameterOrAServerErrorEndsTheCheckoutWithIt() {
		Intent[] intents = { intent().putExtra(CheckoutActivity.ZOOZ_APP_KEY, ""),
				intent().putExtra(CheckoutActivity.ZOOZ_CURRENCY_CODE, (String) null),
				intent().putExtra(CheckoutActivity.ZOOZ_AMOUNT, -1.0),
				intent().putExtra(CheckoutActivity.ZOOZ_APP_KEY, "unknown-key") };
		String[] messages = { "Missing required parameter - ZOOZ_APP_KEY", "Missing required parameter - ZOOZ_CURRENCY_CODE",
				"Missing required parameter - ZOOZ_AMOUNT", "Unknown app key: unknown-key" };
		for (int i = 0; i < intents.length; i++) {
			// Each case starts from an empty session, so an app key or merchant left by the
			// previous case cannot satisfy the check.
			AppSession.getInstance().clear();
			CheckoutActivity activity = launch(intents[i]);
			// launch returns once a MessageDialog shows, so the latest dialog is this intent's
			// error box.
			MessageDialog error = (MessageDialog) ShadowDialog.getLatestDialog();
			assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
			assertEquals(messages[i], shadowOf(activity).getResultIntent().getStringExtra(CheckoutActivity.ZOOZ_ERROR_MSG));
			// All four failures, the server's unknown-key answer included, report error code 1.
			assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra(CheckoutActivity.ZOOZ_ERROR_CODE, 0));
			// Dismissing the box lets the activity finish.
			error.dismiss();
			waitFor(activity::isFinishing);
			// launch's wait also ends on any MessageDialog, so without this reset the next case
			// would return at once on this box.
			ShadowDialog.reset();
		}
	}
}
