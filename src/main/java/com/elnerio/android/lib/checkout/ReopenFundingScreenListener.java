package com.elnerio.android.lib.checkout;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

import com.elnerio.android.lib.ui.dialog.FundingDialog;

/**
 * Used during re-orientation when the funding screen needs to be re-opened
 * after the previous screen was closed.
 *
 */
final class ReopenFundingScreenListener implements OnDismissListener {
	
	final CheckoutScreenManager scrManager; 

	/**
	 * Constructed with reference to the screen manager
	 * to be used when re-opening the funding screen.
	 */
	ReopenFundingScreenListener(CheckoutScreenManager scrManager) {
		// Keeps the manager so that the reopened dialog can be stored into its fields.
		this.scrManager = scrManager;
	}
	
	
	/**
	 * Dialog closed - re-open the funding screen.
	 */
	public void onDismiss(DialogInterface arg0) {
		// create and set to the manager
		scrManager.fundingScreen = new FundingDialog();
		
		// prepare
		scrManager.fundingScreen.prepare();
		
		// store
		scrManager.currentDialog = scrManager.fundingScreen;
		
		// show
		scrManager.fundingScreen.show();
		
		// restored?
		if (scrManager.resumeNeeded) {
			// restoreScreens closed the static error prompt and set resumeNeeded. It is
			// shown again here, after the new funding dialog is showing.
			FundSourceDialog.show();
		} else if (scrManager.refreshNeeded) {
			// A refresh is resumed on the new dialog, not on the one that was dismissed.
			scrManager.fundingScreen.resumeRefresh();
		} else if (scrManager.errorNeeded) {
			scrManager.showError(scrManager.errorMessage);
		}
	}
}
