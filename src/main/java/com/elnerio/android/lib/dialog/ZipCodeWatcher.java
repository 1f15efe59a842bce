package com.elnerio.android.lib.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import com.elnerio.android.lib.AppSession;

/**
 * Moves focus on once the ID number field holds exactly 9 characters.
 */
final class ZipCodeWatcher implements TextWatcher {

    final FundDialog activity;
    
    ZipCodeWatcher(FundDialog dialog) {
	this.activity = dialog;
    }
    
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void afterTextChanged(Editable s) {
        // Checks the ID field rather than s, so any edit that leaves it at length 9 moves focus
        // again.
        if (activity.idNumberField.getText().length() == 9) {
            if (AppSession.getInstance().getBoolean("ZIP_CODE_REQUIRED")) {
        	activity.zipCodeField.requestFocus();
            } else {
        	activity.fieldAfterId.requestFocus();
            }
        }
    }

}
