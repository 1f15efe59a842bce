/*
 * Sends signUp instead of signIn, with all of SignInCall's fields plus the key stored by an
 * earlier sign-in; the reply fills the session the same way.
 */
package com.elnerio.android.lib.api;

import android.content.Context;

import com.elnerio.android.lib.checkout.Storage;

/**
 * Starts the checkout's session on a device that holds a session key from an earlier checkout;
 * the reply fills AppSession as SignInCall's does.
 */
public final class SignUpCall extends SignInCall {
	public SignUpCall(Context context) {
		super(context, "signUp");
		// Storage may serve the key from its cache; when none is stored, add leaves the field out.
		add("symmetricKey", Storage.getString(context, Storage.PREFS_NAME, "SYMMETRIC_KEY"));
	}
}
