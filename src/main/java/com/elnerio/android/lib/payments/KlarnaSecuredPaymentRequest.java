/*
 * Sends the same fields as KlarnaPaymentRequest, but with the securedPay command and the secured
 * flag. It extends PaymentRequest directly, not the unsecured Klarna class.
 */
package com.elnerio.android.lib.payments;

import android.content.Context;

import com.elnerio.android.lib.checkout.KlarnaInfo;
import com.elnerio.android.lib.model.types.FundSourceType;

/**
 * Pays by Klarna invoice with the buyer's data, and saves the Klarna source for the user.
 */
public final class KlarnaSecuredPaymentRequest extends PaymentRequest {
	public KlarnaSecuredPaymentRequest(Context context, KlarnaInfo info, double amount, String memo, String reference) {
		super(context, "securedPay", true, FundSourceType.Klarna, amount, memo, reference);
		addValues(info.getValues());
	}
}
