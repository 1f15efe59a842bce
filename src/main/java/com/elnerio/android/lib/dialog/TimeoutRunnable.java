package com.elnerio.android.lib.dialog;

import com.elnerio.android.lib.checkout.CheckoutScreenManager;

final class TimeoutRunnable implements Runnable {
    
    final BaseDialog owner;
    
    TimeoutRunnable(BaseDialog owner) {
	this.owner = owner;
    }
    
    public void run() {
        // Ends the flow through the dialog that started the timer or, once that one is closed
        // (the "what's this" page), through the screen shown; nothing once the checkout is closed.
        BaseDialog dialog = owner.isShowing() ? owner : CheckoutScreenManager.getInstance().getCurrentDialog();
        if (dialog != null) {
            dialog.finishFlow();
        }
    }
}
