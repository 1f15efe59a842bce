package com.elnerio.android.lib.checkout;

import android.content.Context;

import com.elnerio.android.lib.api.ServerCall;
import com.elnerio.android.lib.dialog.BaseDialog;

/**
 * DialogDismissTask class.
 * Runs a server call and closes the given
 * dialog once the call is done. 
 *
 */
public final class DialogDismissTask extends ServerCallTask {

	/**
	 * The dialog that is closing
	 */
	private BaseDialog dialog;
	
	/**
	 * Main constructor
	 * @param dialogToClose reference to the dialog
	 * @param context The context from which the task was created
	 */
	public DialogDismissTask(Context context, BaseDialog dialogToClose) {
		// Keeps the dialog so it can be closed from onTaskResult or onError once the background
		// call ends.
		super(context);
		this.dialog = dialogToClose;
		
	}


	/**
	 * Performs the call to the actual server method
	 *
	 * @param params one ServerCall parameter
	 */
	@Override
	protected final Object runInBackground(Object[] params) throws CheckoutException {
		// retrieve the call class
		ServerCall call = ((ServerCall[]) params)[0];
		
		// invoke
		return call.execute();
	}

	/**
	 * In case of no error, close the dialog.
	 */
	@Override
	protected final void onTaskResult(Object result) {
		closeDialog();
	}

	/**
	 * In case of an error, close the dialog as well.
	 */
	@Override
	protected final void onError() {
		// Failure ends the same way as success: the dialog closes and, through its listener, the
		// whole checkout closes.
		closeDialog();
	}
	
	/**
	 * The listener is set before dismiss() so that this dismiss is what closes the checkout.
	 */
	private void closeDialog() {
		// set the listener
		dialog.setOnDismissListener(new DismissTaskListener(this));
				
		// close
		dialog.dismiss();
	}

}
