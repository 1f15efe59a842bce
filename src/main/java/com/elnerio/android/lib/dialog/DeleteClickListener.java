/*
 * Delete button handler for a list row. The tapped view's id is used as the index into the
 * session's fund source list. The handler records that index on the owner and logs the press. It
 * then shows a confirmation whose buttons are wired to the confirm and cancel listeners.
 */
package com.elnerio.android.lib.dialog;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.checkout.FlurryTracker;
import com.elnerio.android.lib.checkout.FundSourceDialog;

final class DeleteClickListener implements OnClickListener {
	final SelectPaymentMethodDialog owner;

	DeleteClickListener(SelectPaymentMethodDialog selectPaymentMethodDialog) {
		owner = selectPaymentMethodDialog;
	}

	public final void onClick(View view) {
		FundSource fs = (FundSource)AppSession.getInstance().getFundSources().get(view.getId());

		owner.deleteIndex = view.getId();
		FlurryTracker.putParam("Button", "Delete");
		FlurryTracker.putParam("fundsource", fs.getName());
		FlurryTracker.logEvent("Press button in " + owner.getDialogName());
		owner.deleteDialog =
			new FundSourceDialog(owner.getContext(), fs,
				new ConfirmDeleteClickListener(this),
				new CancelDeleteClickListener(this));
		owner.deleteDialog.show();
	}
}
