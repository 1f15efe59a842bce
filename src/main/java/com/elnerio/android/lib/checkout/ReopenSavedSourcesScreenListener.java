/*
 * When the dialog it listens to is dismissed, builds a new saved-sources screen, makes it the
 * manager's current dialog, shows it, and then restores at most one of the pending call, the error
 * or the overlay, in that order of precedence.
 */
package com.elnerio.android.lib.checkout;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

import com.elnerio.android.lib.dialog.SelectPaymentMethodDialog;

/**
 * Used during re-orientation when the saved sources screen needs to be re-opened
 * after the previous screen was closed.
 *
 */
final class ReopenSavedSourcesScreenListener implements OnDismissListener {
	
	/**
	 * Its savedSourcesScreen, currentDialog and restore flags are read and replaced directly.
	 */
	final CheckoutScreenManager scrManager; 

	/**
	 * Constructed with reference to the screen manager
	 * to be used when re-opening the saved sources screen.
	 */
	ReopenSavedSourcesScreenListener(CheckoutScreenManager scrManager) {
		// Keeps the manager so that the reopened dialog can be stored into its fields.
		this.scrManager = scrManager;
	}
	
	
	/**
	 * Dialog closed - re-open the saved sources screen.
	 */
	public void onDismiss(DialogInterface arg0) {
		// create and set to the manager
		scrManager.savedSourcesScreen = new SelectPaymentMethodDialog();
		
		// store
		scrManager.currentDialog = scrManager.savedSourcesScreen;
		
		// show
		scrManager.savedSourcesScreen.show();
		
		// restored?
		if (scrManager.resumeNeeded) {
			// restoreScreens cancelled the saved sources call on the old dialog, and the new dialog
			// resumes it. As in showScreen, no prepare() call is made for this screen.
			scrManager.savedSourcesScreen.resumeCall();
		} else if (scrManager.errorNeeded) {
			// An error is shown only when no call is to be resumed.
			scrManager.showError(scrManager.errorMessage);
		} else if (scrManager.overlayNeeded) {
			// The overlay is restored only when neither a call nor an error is pending.
			scrManager.showOverlay(null);
		}
		
	}
}
