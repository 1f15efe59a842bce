/*
 * Click listener that asks its KlarnaDialog to open the country picker on every click.
 */
package com.elnerio.android.lib.dialog;

import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener {
    final KlarnaDialog owner;

    ShowDialogClickListener(KlarnaDialog dialog) {
        this.owner = dialog;
    }

    public final void onClick(View view) {
        owner.showCountryPicker();
    }
}
