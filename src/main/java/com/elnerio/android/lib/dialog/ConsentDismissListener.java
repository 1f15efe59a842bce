/*
 * Dismiss listener that makes the clicked consent link view clickable again once the consent web
 * dialog, opened by KlarnaConsentSpan, closes.
 */
package com.elnerio.android.lib.dialog;

import android.content.DialogInterface;
import android.view.View;

final class ConsentDismissListener implements DialogInterface.OnDismissListener {
    final KlarnaConsentSpan span;
    final View view;

    ConsentDismissListener(KlarnaConsentSpan span, View view) {
        this.span = span;
        this.view = view;
    }

    public final void onDismiss(DialogInterface dialog) {
        view.setClickable(true);
    }
}
