/*
 * Sends the same preapprovalKey call as FirstTimeSourceKey, with firstTime set to false.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

/**
 * Asks the payment server for a PayPal preapproval key for a user who has used the checkout
 * before.
 */
public final class ReturningSourceKey extends FirstTimeSourceKey {
	public ReturningSourceKey(Context context) {
		super(context, false);
	}
}
