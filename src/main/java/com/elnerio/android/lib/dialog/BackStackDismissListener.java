/*
 * Handles the dismissal that back navigation installs and moves the checkout one screen back. It
 * drops the top stack entry, pops the entry beneath it as the screen to show, and needs at least
 * two entries on the stack.
 */
package com.elnerio.android.lib.dialog;

import android.content.DialogInterface;

import com.elnerio.android.lib.checkout.CheckoutScreenManager;

final class BackStackDismissListener implements
        DialogInterface.OnDismissListener {

    final BaseDialog owner;
    
    BackStackDismissListener(BaseDialog owner) {
	this.owner = owner;
    }
    
    public final void onDismiss(DialogInterface dialog) {
        CheckoutScreenManager.getInstance().getScreenStack().pop();
        Integer previousScreenId = CheckoutScreenManager.getInstance().getScreenStack().pop();
        int currentScreenId = CheckoutScreenManager.getInstance().getScreenId();
        CheckoutScreenManager.getInstance().showScreen(previousScreenId, 
                currentScreenId == 1);
    }
}
