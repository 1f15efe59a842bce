/*
 * Focus listener tied to a KlarnaDialog whose callback does nothing, whether focus is gained or
 * lost.
 */
package com.elnerio.android.lib.dialog;

import android.view.View;

final class EmptyFocusListener implements View.OnFocusChangeListener {
    final KlarnaDialog owner;

    EmptyFocusListener(KlarnaDialog dialog) {
        this.owner = dialog;
    }

    public final void onFocusChange(View view, boolean hasFocus) {
    }
}
