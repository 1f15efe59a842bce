/*
 * Clickable span that opens the merchant's terms page in a WebViewDialog, disabling the clicked
 * view until ReenableOnDismissListener restores it on dismiss.
 */
package com.elnerio.android.lib.dialog;

import android.text.style.ClickableSpan;
import android.view.View;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.model.KlarnaPayment;

import java.util.Locale;

final class KlarnaTermsSpan extends ClickableSpan {
    final KlarnaDialog owner;

    KlarnaTermsSpan(KlarnaDialog dialog) {
        this.owner = dialog;
    }

    public final void onClick(View view) {
        view.setClickable(false);
        final KlarnaPayment holder = owner.personalInfo;

        String url = "https://online.klarna.com/villkor";

        // Merchant country SV keeps the base page; any other code is appended lowercased with
        // Locale.US, so DE becomes _de, before the eid and charge=0 query.
        if (!"SV".equals(AppSession.getInstance().getMerchant().getCountry())) {
            url += "_" + AppSession.getInstance().getMerchant().getCountry().toLowerCase(Locale.US);
        }

        url += ".yaws?eid=" + AppSession.getInstance().getMerchant().getEid() +
                "&charge=0";

        final WebViewDialog dialog = new WebViewDialog(url);
        dialog.setOnDismissListener(new ReenableOnDismissListener(this, view));
        dialog.show();
    }
}
