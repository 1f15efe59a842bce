/*
 * Runs the server call passed to it in the background, and on success stores the new session key
 * (sign-in only) before asking the screen manager for the first screen. code is 0 for sign-in and
 * 1 for sign-up. It decides only whether the reply's key is stored; the caller must pass the
 * matching call. A failure goes to the activity's showError with the message of the task's error.
 */
package com.elnerio.android.lib;

import android.content.Context;

import com.elnerio.android.lib.api.ServerCall;
import com.elnerio.android.lib.checkout.CheckoutException;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.Storage;
import com.elnerio.android.lib.model.ServerResponse;

/**
 * Starts the checkout: runs the sign-in (code 0) or sign-up (code 1) call, then shows the first
 * screen. A sign-in's new session key is kept on the device, so the next checkout signs up with
 * it. A failure is shown by the activity, which then closes.
 */
final class ServerCallTask extends com.elnerio.android.lib.checkout.ServerCallTask {
	private final CheckoutActivity activity;
	private final int code;

	ServerCallTask(Context context, CheckoutActivity activity, int code) {
		super(context);
		this.activity = activity;
		this.code = code;
	}

	@Override
	protected Object runInBackground(Object... params) throws CheckoutException {
		// The array passed in must itself be a ServerCall[] and not an Object[] holding one, or
		// this cast throws ClassCastException; its first call's result reaches onTaskResult.
		return ((ServerCall[]) params)[0].execute();
	}

	@Override
	protected void onTaskResult(Object result) {
		if (code == 0) {
			// Stores the reply's symmetricKey under SYMMETRIC_KEY in the checkout's preferences,
			// where SignUpCall reads it on the next checkout; a sign-up keeps the stored key as it
			// is.
			Storage.putString(context, Storage.PREFS_NAME, "SYMMETRIC_KEY",
					((ServerResponse) result).getResponseObject().optString("symmetricKey"));
		}
		CheckoutScreenManager.getInstance().showInitialScreen();
	}

	@Override
	protected void onError() {
		activity.showError(taskError.getMessage());
	}
}
