/*
 * Sends the same fields as the public PaymentRequest constructor, but with the securedPay command
 * and the secured flag set.
 */
package com.elnerio.android.lib.payments;

import android.content.Context;

import com.elnerio.android.lib.model.FundSource;

/**
 * Pays with a card or bank account typed in now, and saves it for the user; the thank-you screen
 * later keeps or forgets it (CardSaveCall).
 */
public final class SecuredPaymentRequest extends PaymentRequest {
	public SecuredPaymentRequest(Context context, FundSource fundSource, double amount, String memo, String reference) {
		super(context, "securedPay", true, fundSource.getType(), amount, memo, reference);
		// The source's fields go after the common fields that the session supplies.
		addFundSource(fundSource);
	}
}
