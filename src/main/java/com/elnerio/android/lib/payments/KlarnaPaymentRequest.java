/*
 * Builds an unsecured pay call of type Klarna with the caller's amount, memo and reference. It
 * then adds every KlarnaInfo entry as a request field of its own.
 */
package com.elnerio.android.lib.payments;

import android.content.Context;

import com.elnerio.android.lib.checkout.KlarnaInfo;
import com.elnerio.android.lib.model.types.FundSourceType;

/**
 * Pays by Klarna invoice with the buyer's data, without saving it for the user.
 */
public final class KlarnaPaymentRequest extends PaymentRequest {
	public KlarnaPaymentRequest(Context context, KlarnaInfo info, double amount, String memo, String reference) {
		super(context, "pay", false, FundSourceType.Klarna, amount, memo, reference);
		addValues(info.getValues());
	}
}
