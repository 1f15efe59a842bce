package com.elnerio.android.lib.dialog;

import android.view.View;

final class ValidateFocusListener implements View.OnFocusChangeListener {
    final KlarnaDialog owner;

    ValidateFocusListener(KlarnaDialog dialog) {
        this.owner = dialog;
    }

    /**
     * Opens the birth date picker only when the view gains focus, never when it loses it.
     */
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
        	owner.showDatePicker();
        }
    }
}
