/*
 * Builds a carrier billing payment whose amount comes from the session's amount source rather than
 * from the caller. It also adds the mobile operator's name.
 */
package com.elnerio.android.lib.payments;

import android.content.Context;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.model.types.FundSourceType;

/**
 * Charges the operator's amount to the SIM's carrier bill, after the SMS, without saving the
 * source for the user.
 */
public class CarrierBillingPaymentRequest extends PaymentRequest {
	public CarrierBillingPaymentRequest(Context context, String reference) {
		// The public constructor fixes the unsecured pay command. The secured subclass passes
		// securedPay through the protected constructor.
		this(context, "pay", false, reference);
	}

	protected CarrierBillingPaymentRequest(Context context, String command, boolean secured, String reference) {
		// The memo is always null for carrier billing.
		super(context, command, secured, FundSourceType.CarrierBilling,
				AppSession.getInstance().getAmountSource().getAmount(), null, reference);
		add("mobileOperatorName", AppSession.getInstance().get("MOBILE_OPERATOR_NAME"));
	}
}
