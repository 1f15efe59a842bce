/*
 * Once the dialog it is set on has been dismissed, closes the whole checkout through the screen
 * manager; BaseDialog.finishFlow installs it.
 */
package com.elnerio.android.lib.dialog;

import android.content.DialogInterface;

import com.elnerio.android.lib.checkout.CheckoutScreenManager;

final class ClearSessionDismissListener implements DialogInterface.OnDismissListener {
    final BaseDialog owner; ClearSessionDismissListener(BaseDialog owner) {this.owner = owner;}
    public final void onDismiss(DialogInterface dialog) {
	CheckoutScreenManager.getInstance().closeCheckout();
    }
}
