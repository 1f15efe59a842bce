/*
 * Clickable span that opens the consent page in a WebViewDialog and disables the clicked view
 * while it is shown; ConsentDismissListener re-enables it on dismiss.
 */
package com.elnerio.android.lib.dialog;

import android.text.style.ClickableSpan;
import android.view.View;

final class KlarnaConsentSpan extends ClickableSpan {
    final KlarnaDialog owner;

    KlarnaConsentSpan(KlarnaDialog dialog) {
        this.owner = dialog;
    }

    public final void onClick(View view) {
        view.setClickable(false);
        WebViewDialog dialog = new WebViewDialog("https://online.klarna.com/consent_de.yaws");
        dialog.setOnDismissListener(new ConsentDismissListener(this, view));
        dialog.show();
    }
}
