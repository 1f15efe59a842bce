/*
 * Switches the carrier billing payment to the securedPay command with the secured flag set,
 * keeping the same amount and operator fields.
 */
package com.elnerio.android.lib.payments;

import android.content.Context;

/**
 * Charges the operator's amount to the SIM's carrier bill, after the SMS, and saves the source
 * for the user.
 */
public final class CarrierBillingSecuredPaymentRequest extends CarrierBillingPaymentRequest {
	public CarrierBillingSecuredPaymentRequest(Context context, String reference) {
		super(context, "securedPay", true, reference);
	}
}
