/*
 * Watches a FundDialog's ID number field and, on any edit that leaves that field exactly nine
 * characters long, moves focus to the zip code field when the session flag ZIP_CODE_REQUIRED is
 * true, or otherwise to the dialog's field after the ID.
 */
package com.elnerio.android.lib.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import com.elnerio.android.lib.AppSession;

/**
 * Moves focus on once the ID number field holds exactly 9 characters.
 */
final class IdNumberWatcher implements TextWatcher {

    final FundDialog dialog;
    
    IdNumberWatcher(FundDialog dialog) {
	this.dialog = dialog;
    }
    
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void afterTextChanged(Editable s) {
        // Checks the ID field rather than s, so any edit that leaves it at length 9 moves focus
        // again.
        if (dialog.idNumberField.getText().length() == 9) {
            // The flag is read again on every qualifying edit, so a change to it takes effect
            // without building a new watcher.
            if (AppSession.getInstance().getBoolean("ZIP_CODE_REQUIRED")) {
        	dialog.zipCodeField.requestFocus();
            } else {
        	dialog.fieldAfterId.requestFocus();
            }
        }
    }

}
