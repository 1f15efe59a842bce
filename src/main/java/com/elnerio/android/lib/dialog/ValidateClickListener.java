package com.elnerio.android.lib.dialog;

import android.view.View;

final class ValidateClickListener implements View.OnClickListener {
    final KlarnaDialog owner;

    ValidateClickListener(KlarnaDialog dialog) {
        this.owner = dialog;
    }

    /**
     * Runs the owner's form validation on every click.
     */
    public final void onClick(View view) {
    	owner.validateForm();
    }
}
