package com.elnerio.android.lib.checkout;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

import com.elnerio.android.lib.dialog.FundDialog;

/**
 * Used during re-orientation when the card screen needs to be re-opened
 * after the previous screen was closed.
 *
 */
final class ReopenCardScreenListener implements OnDismissListener {
	
	/**
	 * The listener reads and replaces the manager's card screen and current dialog fields
	 * directly.
	 */
	final CheckoutScreenManager scrManager; 

	/**
	 * Constructed with reference to the screen manger
	 * to be used when re-opening the card screen.
	 */
	ReopenCardScreenListener(CheckoutScreenManager scrManager) {
		this.scrManager = scrManager;
	}
	
	
	/**
	 * Dialog closed - re-open the card screen.
	 */
	@Override
	public void onDismiss(DialogInterface arg0) {
		// create and set to the manager
		scrManager.cardScreen = new FundDialog(false);
		
		// prepare
		scrManager.cardScreen.prepare();
		
		// store
		scrManager.currentDialog = scrManager.cardScreen;
		
		// show
		scrManager.cardScreen.show();
		
		// restored?
		if (scrManager.refreshNeeded) {
			// restoreScreens sets at most one flag, and the order of checks here sets the
			// priority: refresh, then call, then error, then overlay. The new card dialog always
			// gets fillFromSelected false.
			scrManager.cardScreen.resumeRefresh();
		} else if (scrManager.resumeNeeded) {
			scrManager.cardScreen.resumeCall();
		} else if (scrManager.errorNeeded) {
			scrManager.showError(scrManager.errorMessage);
		} else if (scrManager.overlayNeeded) {
			scrManager.showOverlay(null);
		}
	}
}
