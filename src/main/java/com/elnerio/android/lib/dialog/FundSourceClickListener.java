/*
 * Handles a tap on a fund source row, the view id giving the index into the owner's list. In
 * authorize mode the tap does nothing. Otherwise the chosen source is stored in the session as the
 * selected one and the dialog closes with code 1.
 */
package com.elnerio.android.lib.dialog;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.checkout.FlurryTracker;
import com.elnerio.android.lib.checkout.ImageLoader;

final class FundSourceClickListener implements OnClickListener {
	final SelectPaymentMethodDialog owner;

	FundSourceClickListener(SelectPaymentMethodDialog selectPaymentMethodDialog) {
		owner = selectPaymentMethodDialog;
	}

	public final void onClick(View view) {
		boolean isAuthorize = AppSession.getInstance().getBoolean("IS_AUTHORIZE");
		if (isAuthorize == false) {
			FundSource fsObj =
				(FundSource)owner.fundSources.get(view.getId());
			// For these two names ImageLoader.load runs first. If it throws, an alert shows the
			// message, the error is logged and the selection is abandoned, so the dialog stays
			// open.
			if (fsObj.getName().equals("Klarna") == true
					|| fsObj.getName().equals("Dwolla") == true) {
				try {
					ImageLoader.load(fsObj.getName());
				}
				catch (Exception e) {
					AlertDialog.Builder builder = new AlertDialog.Builder(owner.getContext());
					builder.setMessage(e.getMessage());
					builder.show();
					// String.valueOf turns a missing exception message into the text "null".
					Log.e(owner.getDialogName(), String.valueOf(e.getMessage()));
					return;
				}
			}
			FlurryTracker.putParam("fundsource", fsObj.getName());
			FlurryTracker.logEvent("Press button in " + owner.getDialogName());
			AppSession.getInstance().put("SELECTED_FUND_SOURCE", fsObj);
			owner.dismissWithCode(1);
		}
	}
}
