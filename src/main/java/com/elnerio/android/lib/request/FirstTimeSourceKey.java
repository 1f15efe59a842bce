/*
 * Requests a PayPal preapproval key with a firstTime flag. ReturningSourceKey sets the flag to
 * false through the protected constructor.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.api.ServerCall;
import com.elnerio.android.lib.checkout.CheckoutException;
import com.elnerio.android.lib.model.ServerResponse;

/**
 * Asks the payment server for a PayPal preapproval key for a user new to the checkout.
 */
public class FirstTimeSourceKey extends ServerCall {
	public FirstTimeSourceKey(Context context) {
		this(context, true);
	}

	protected FirstTimeSourceKey(Context context, boolean firstTime) {
		super(context, "preapprovalKey", true);
		add("firstTime", firstTime);
	}

	/** The preapproval key; a network call. */
	public String getKey() throws CheckoutException {
		// The result of execute is cast to ServerResponse. A reply without preapprovalKey gives an
		// empty string.
		return ((ServerResponse) execute()).getResponseObject().optString("preapprovalKey");
	}
}
