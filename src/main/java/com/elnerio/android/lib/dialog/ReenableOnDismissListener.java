/*
 * Dismiss listener paired with KlarnaTermsSpan: once the terms web dialog closes it makes the
 * clicked link view clickable again.
 */
package com.elnerio.android.lib.dialog;

import android.content.DialogInterface;
import android.view.View;

final class ReenableOnDismissListener implements DialogInterface.OnDismissListener {
    final KlarnaTermsSpan span;
    final View view;

    ReenableOnDismissListener(KlarnaTermsSpan span, View view) {
        this.span = span;
        this.view = view;
    }

    public final void onDismiss(DialogInterface dialog) {
        view.setClickable(true);
    }
}
