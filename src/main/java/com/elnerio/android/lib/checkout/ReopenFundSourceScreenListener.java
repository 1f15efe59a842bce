package com.elnerio.android.lib.checkout;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

import com.elnerio.android.lib.ui.dialog.FundSourceListDialog;

/**
 * Used during re-orientation when the fund source screen needs to be re-opened
 * after the previous screen was closed.
 *
 */
final class ReopenFundSourceScreenListener implements OnDismissListener {
	
	final CheckoutScreenManager scrManager; 

	/**
	 * Constructed with reference to the screen manager
	 * to be used when re-opening the fund source screen.
	 */
	ReopenFundSourceScreenListener(CheckoutScreenManager scrManager) {
		// Keeps the manager so that the reopened dialog can be stored into its fields.
		this.scrManager = scrManager;
	}
	
	
	/**
	 * Dialog closed - re-open the fund source screen.
	 */
	@Override
	public void onDismiss(DialogInterface arg0) {
		// create and set to the manager
		scrManager.fundSourceScreen = new FundSourceListDialog();
		
		// prepare
		scrManager.fundSourceScreen.prepare();
		
		// store
		scrManager.currentDialog = scrManager.fundSourceScreen;
		
		// show
		scrManager.fundSourceScreen.show();
		
		// restored?
		if (scrManager.resumeNeeded) {
			// resumeNeeded is set both for a closed error prompt and for a cancelled saved sources
			// call. This screen shows the error prompt again in either case. The flags are
			// exclusive, so an error or an overlay is restored only when no call was interrupted.
			FundSourceDialog.show();
		} else if (scrManager.errorNeeded) {
			scrManager.showError(scrManager.errorMessage);
		} else if (scrManager.overlayNeeded) {
			scrManager.showOverlay(null);
		}
	}
}
