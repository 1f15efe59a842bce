/*
 * Handles a tap on the add-new row of the payment method list: logs the press to both trackers,
 * then closes the owning dialog with a result code chosen from the session's supported payment
 * methods.
 */
package com.elnerio.android.lib.dialog;

import android.view.View;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.model.types.PaymentMethodType;
import com.elnerio.android.lib.checkout.AnalyticsTracker;
import com.elnerio.android.lib.checkout.FlurryTracker;

import java.util.List;

final class AddNewClickListener implements android.view.View.OnClickListener {
	final SelectPaymentMethodDialog owner;

	AddNewClickListener(SelectPaymentMethodDialog selectPaymentMethodDialog) {
		owner = selectPaymentMethodDialog;
	}

	public final void onClick(View view) {
		FlurryTracker.putParam("Button", "Add new");
		FlurryTracker.logEvent("Press button in " + owner.getDialogName());
		AnalyticsTracker.trackClick(owner.getDialogName(), "btn_Add_New_FS");

		List supportedFundSources =
			AppSession.getInstance().getSettings().getSupportedPaymentMethods();
		// Code 2 is chosen only when credit card is the single supported method; an empty list,
		// two methods, or one non-card method all give code 9.
		if (supportedFundSources.size() == 1
				&& supportedFundSources
					.contains(PaymentMethodType.CreditCard)) {
			owner.dismissWithCode(2);
		}
		else {
			owner.dismissWithCode(9);
		}
	}
}
