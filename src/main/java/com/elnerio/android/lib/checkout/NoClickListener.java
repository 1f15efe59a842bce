/*
 * Closes the shared static FundSourceDialog dialog when its no button is tapped.
 */
package com.elnerio.android.lib.checkout;

import android.view.View;
import android.view.View.OnClickListener;

final class NoClickListener implements OnClickListener {
	final FundSourceDialog dialog;

	NoClickListener(FundSourceDialog owner) {
		dialog = owner;
	}

	public final void onClick(View v) {
		FundSourceDialog.dialog.dismiss();
	}
}
