/*
 * After the card-not-accepted error closes, toggles the soft keyboard back on, because
 * CardNumberWatcher hid it before showing the error. FundDialog.skipKeyboardOnCardError suppresses
 * this.
 */
package com.elnerio.android.lib.dialog;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class CardRejectedDismissListener implements DialogInterface.OnDismissListener {
    
    final CardNumberWatcher owner;
    
    CardRejectedDismissListener(CardNumberWatcher watcher) {
	owner = watcher;
    }
    
    public final void onDismiss(DialogInterface dialog) {
        if (!FundDialog.skipKeyboardOnCardError) {
            owner.dialog.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } 
    }

}
