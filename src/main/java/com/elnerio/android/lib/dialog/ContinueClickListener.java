/*
 * Close button handler of the web payment dialog: stores the payment as the session result, then
 * closes with code 5 when a PIN is required, else 4.
 */
package com.elnerio.android.lib.dialog;

import android.view.View;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.model.payment.PaymentStatus;

final class ContinueClickListener implements android.view.View.OnClickListener {
	final QiwiWebPayDialog owner;

	ContinueClickListener(QiwiWebPayDialog qiwiWebPayDialog) {
		owner = qiwiWebPayDialog;
	}

	public final void onClick(View view) {
		// The flag is cleared once a redirect has already set the final status, so that status is
		// not overwritten with Pending here.
		if (owner.needsPendingStatus) {
			owner.payment.setStatus(PaymentStatus.Pending);
		}
		AppSession.getInstance().setPaymentResult(owner.payment);
		if (AppSession.getInstance().getBoolean("IS_PIN_REQUIRED") == true) {
			owner.dismissWithCode(5);
		}
		else {
			owner.dismissWithCode(4);
		}
	}
}
