/*
 * Installed by BaseDialog.dismissWithCode, so the screen manager opens the screen with the given
 * id only after this dialog has fully closed, passing false as the flag.
 */
package com.elnerio.android.lib.dialog;

import android.content.DialogInterface;

import com.elnerio.android.lib.checkout.CheckoutScreenManager;

final class ResultDismissListener implements DialogInterface.OnDismissListener {
    
    final BaseDialog baseDialog;
    final int screenId;
    
    ResultDismissListener(BaseDialog baseDialog, int screenId) {
	this.baseDialog = baseDialog;
	this.screenId = screenId;
    }
    
    public final void onDismiss(DialogInterface dialog) {
	CheckoutScreenManager.getInstance().showScreen(screenId, false);
    }

}
