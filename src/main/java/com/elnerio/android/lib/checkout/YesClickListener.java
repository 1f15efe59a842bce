/*
 * On yes, sets a DismissListener on the shared static dialog before closing it; if set afterwards,
 * it would miss this close.
 */
package com.elnerio.android.lib.checkout;

import android.view.View;
import android.view.View.OnClickListener;

final class YesClickListener implements OnClickListener {
	final FundSourceDialog dialog;

	YesClickListener(FundSourceDialog owner) {
		dialog = owner;
	}

	public final void onClick(View v) {
		FundSourceDialog.dialog.setOnDismissListener(new DismissListener(this));
		FundSourceDialog.dialog.dismiss();
	}
}
