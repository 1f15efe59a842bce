/*
 * Handles a tap on a payment method row. Depending on the method's name, it may first store a fund
 * source in the session and preload an image for two of the methods. It then either starts
 * PaymentInitTask when the row id is 0, or closes the dialog with the row id as its result code. A
 * failed image load shows an alert with the exception message and ends the tap there.
 */
package com.elnerio.android.lib.dialog;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.FlurryTracker;
import com.elnerio.android.lib.checkout.ImageLoader;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.model.PaymentFundSource;
import com.elnerio.android.lib.model.PaymentMethod;

final class PaymentTypeClickListener implements OnItemClickListener {
	final SelectPaymentTypeDialog dialog;

	PaymentTypeClickListener(SelectPaymentTypeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	// AdapterView<?>, View, int, long
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		PaymentMethod paymentMethod = (PaymentMethod) dialog.listView.getAdapter().getItem(position);

		// For the session's mobile operator method, the amount source becomes the selected fund
		// source.
		if (paymentMethod.getName().equals(AppSession.getInstance().getString("MOBILE_OPERATOR_NAME"))) {
			AppSession.getInstance().put("SELECTED_FUND_SOURCE", AppSession.getInstance().getAmountSource());
		}

		if (paymentMethod.getName().equals(ResourceUtil.getString2(R.string.klarna_product_name))) {
			try {
				ImageLoader.load("Klarna");
			} catch (Exception e) {
				AlertDialog.Builder alert = new AlertDialog.Builder(dialog.getContext());
				alert.setMessage(e.getMessage());
				alert.show();
				Log.e(dialog.getDialogName(), String.valueOf(e.getMessage()));
				return;
			}
		}

		if (paymentMethod.getName().equals("Dwolla")) {
			try {
				ImageLoader.load(paymentMethod.getName());
			} catch (Exception e) {
				AlertDialog.Builder alert = new AlertDialog.Builder(dialog.getContext());
				alert.setMessage(e.getMessage());
				alert.show();
				Log.e(dialog.getDialogName(), String.valueOf(e.getMessage()));
				// Returning here skips both the fund source and the dismissal, so the dialog stays
				// open.
				return;
			}
			PaymentFundSource fundSource = new PaymentFundSource();
			AppSession.getInstance().put("SELECTED_FUND_SOURCE", fundSource);
		}

		// Whichever row the adapter gives id 0 goes through the async init task instead of closing
		// the dialog.
		if (id == 0) {
			PaymentInitTask asyncTask = new PaymentInitTask(dialog, dialog.getContext());
			asyncTask.execute();
		} else {
			FlurryTracker.putParam("Payment type", paymentMethod.getName());
			FlurryTracker.logEvent("Press button in " + dialog.getDialogName());

			// The id is cast to int; for example, a row id of 2 closes the dialog with code 2.
			dialog.dismissWithCode((int) id);
		}
	}

}
