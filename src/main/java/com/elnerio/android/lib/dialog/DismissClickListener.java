/*
 * Click listener for the MessageDialog close button; any click dismisses the dialog it was built
 * with.
 */
package com.elnerio.android.lib.dialog;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final MessageDialog dialog;

    DismissClickListener(final MessageDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(final View view) {
        dialog.dismiss();
    }
}
