package com.elnerio.android.lib.checkout;

import android.content.DialogInterface;

/**
 * Listener to manage PayPal process cancelation.
 * @see {@link DialogInterface.OnCancelListener}
 */
final class PayPalCancelListener implements DialogInterface.OnCancelListener {

    /**
     * The task that is cancelled when the user backs out of its progress dialog.
     */
    final PayPalTask task;

    /**
     * Constructor.
     * @param task - payPal task
     */
    PayPalCancelListener(PayPalTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Passing true allows a task that is already running to be interrupted as well.
        task.cancel(true);
    }
}
