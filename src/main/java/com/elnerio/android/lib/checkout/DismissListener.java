/*
 * Runs when the fund-source dialog closes after its yes tap. It clears the session's selected fund
 * source, then closes the current checkout dialog with a code chosen from the session's fund
 * sources and the static fundSource of FundSourceDialog.
 */
package com.elnerio.android.lib.checkout;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.model.FundSource;

import java.util.List;

final class DismissListener implements OnDismissListener {
	final YesClickListener owner;

	DismissListener(YesClickListener ref) {
		owner = ref;
	}

	public final void onDismiss(DialogInterface dialog) {
		List fundSources = AppSession.getInstance().getFundSources();
		AppSession.getInstance().put("SELECTED_FUND_SOURCE", null);

		// Code 9 is used when the list is empty or holds exactly the dialog's source (same id),
		// and code 6 otherwise. For example, one source with a matching id gives 9, and two
		// sources give 6.
		if (!fundSources.isEmpty() && (fundSources.size() != 1 || ((FundSource)fundSources.get(0)).getId() != FundSourceDialog.fundSource.getId())) {
			CheckoutScreenManager.getInstance().getCurrentDialog().dismissWithCode(6);
	    } else {
	    	CheckoutScreenManager.getInstance().getCurrentDialog().dismissWithCode(9);
	    }
	}
}
