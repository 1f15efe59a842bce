/*
 * Builds a savedPay call that names a stored fund source by its id and sends the session token as
 * symmetricKey. No card or account fields are added.
 */
package com.elnerio.android.lib.payments;

import android.content.Context;

import com.elnerio.android.lib.model.types.FundSourceType;

/**
 * Pays with one of the user's saved fund sources, by its id, under the session key.
 */
public final class SavedFundSourcePaymentRequest extends PaymentRequest {
	public SavedFundSourcePaymentRequest(Context context, String token, double amount, String memo,
			long fundSourceId, String reference, FundSourceType type) {
		super(context, "savedPay", true, type, amount, memo, reference);
		add("symmetricKey", token);
		add("fundSourceId", fundSourceId);
	}
}
