package com.elnerio.android.lib.dialog;

import android.view.View;

final class ValidateClickListener implements View.OnClickListener {
    final KlarnaDialog owner;

    ValidateClickListener(KlarnaDialog dialog) {
        this.owner = dialog;
    }

    /**
     * Opens the birth date picker on every click.
     */
    public final void onClick(View view) {
    	owner.showDatePicker();
    }
}
