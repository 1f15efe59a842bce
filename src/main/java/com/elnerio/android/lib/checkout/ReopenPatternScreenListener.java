/*
 * When the dialog it listens to is dismissed, builds a new pattern screen, makes it the manager's
 * pattern screen and current dialog, shows it, and then restores the refresh or error the manager
 * recorded. It reads and writes the manager's package-private fields, so it must stay in the
 * manager's package.
 */
package com.elnerio.android.lib.checkout;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

import com.elnerio.android.lib.dialog.PopupDialog;

/**
 * Used during re-orientation when the pattern screen needs to be re-opened
 * after the previous screen was closed.
 *
 */
final class ReopenPatternScreenListener implements OnDismissListener {
	
	/**
	 * The listener reads and replaces the manager's pattern screen and current dialog fields
	 * directly.
	 */
	final CheckoutScreenManager scrManager; 

	/**
	 * Constructed with reference to the screen manger
	 * to be used when re-opening the pattern screen.
	 */
	ReopenPatternScreenListener(CheckoutScreenManager scrManager) {
		this.scrManager = scrManager;
	}
	
	
	/**
	 * Dialog closed - re-open the pattern screen.
	 */
	@Override
	public void onDismiss(DialogInterface arg0) {
		// create and set to the manager
		scrManager.patternScreen = new PopupDialog();
		
		// prepare
		scrManager.patternScreen.prepare();
		
		// store
		scrManager.currentDialog = scrManager.patternScreen;
		
		// show
		scrManager.patternScreen.show();
		
		// restored?
		if (scrManager.refreshNeeded) {
			// Only a refresh or an error is restored on the pattern screen. A resumed call or an
			// overlay flag is left unused here.
			scrManager.patternScreen.resumeRefresh();
		} else if (scrManager.errorNeeded) {
			// Reached only when no refresh is pending; errorMessage is the text the manager kept
			// for this restore.
			scrManager.showError(scrManager.errorMessage);
		}
	}
}
