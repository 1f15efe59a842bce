/*
 * When the dialog it is attached to closes, toggles the soft keyboard with SHOW_FORCED for the
 * owning FundDialog. The static FundDialog.skipKeyboardOnDismiss flag suppresses this.
 */
package com.elnerio.android.lib.dialog;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class KeyboardRestoreListener implements DialogInterface.OnDismissListener {

    final FundDialog owner;
    
    KeyboardRestoreListener(FundDialog dialog) {
	this.owner = dialog;
    }
    
    public final void onDismiss(DialogInterface dialog) {
	// Show keyboard again if it was hidden.
        if (!FundDialog.skipKeyboardOnDismiss) {
            owner.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

}
