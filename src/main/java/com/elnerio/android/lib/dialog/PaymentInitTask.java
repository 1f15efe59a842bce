/*
 * Runs the PayPal setup task started from the payment type list, locking the list and pausing the
 * dialog timeout while it runs. Cancellation and errors undo that: the selection is cleared, the
 * list is re-enabled, the static BaseDialog.timeoutCancelled flag is reset and the timeout
 * restarts. onError routes through prepare, which also logs the error and shows an init error
 * screen.
 */
package com.elnerio.android.lib.dialog;

import android.content.Context;
import android.util.Log;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.PayPalTask;
import com.elnerio.android.lib.checkout.ResourceUtil;

final class PaymentInitTask extends PayPalTask {
	final SelectPaymentTypeDialog dialog;

	protected PaymentInitTask(SelectPaymentTypeDialog dialog, Context context) {
		super(context);
		this.dialog = dialog;
	}

	@Override
	protected final void onPreExecute() {
		dialog.listView.setEnabled(false);
		dialog.cancelTimeout();
		super.onPreExecute();
	}

	@Override
	protected final void onCancelled() {
		dialog.listView.clearChoices();
		dialog.listView.setEnabled(true);
		BaseDialog.timeoutCancelled = false;
		dialog.startTimeout();
		super.onCancelled();
	}

	@Override
	protected final void prepare() {
		// String.valueOf keeps a null error message from reaching Log.e.
		Log.e(SelectPaymentTypeDialog.TAG, String.valueOf(taskError.getMessage()));
		dialog.listView.clearChoices();
		dialog.listView.setEnabled(true);
		BaseDialog.timeoutCancelled = false;
		dialog.startTimeout();
		CheckoutScreenManager.getInstance().showError(ResourceUtil.getString2(R.string.paypal_init_error));
	}

	@Override
	protected final void onError() {
		prepare();
	}
}
