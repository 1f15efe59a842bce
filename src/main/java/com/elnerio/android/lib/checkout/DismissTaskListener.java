package com.elnerio.android.lib.checkout;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

/**
 * Closes the checkout once the dialog is dismissed.
 *
 */
final class DismissTaskListener implements OnDismissListener
{
	/**
	 * The owning task. Closing itself goes through the single screen manager instance, which also
	 * finishes the hosting activity.
	 */
	final DialogDismissTask task;

	/**
	 * Constructed with a reference to the
	 * owning task. 
	 */
    DismissTaskListener(DialogDismissTask task)
    {
    	this.task = task;
    }
    
    /**
     * The dialog was dismissed - so close checkout.
     */
    public final void onDismiss(DialogInterface arg0)
    {
   		// close the checkout
   		CheckoutScreenManager.getInstance().closeCheckout();
    }
}
