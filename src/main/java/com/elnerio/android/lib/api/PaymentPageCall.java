/*
 * Builds a secured paymentPage command from the chosen fund source and the session's PAY_AMOUNT
 * and CURRENCY_CODE; add leaves a missing amount or code out of the form. The source type is kept
 * at construction, and execute() uses it to choose how the reply is read.
 */
package com.elnerio.android.lib.api;

import android.content.Context;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.checkout.CheckoutException;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.WebFundSource;
import com.elnerio.android.lib.model.types.FundSourceType;

import org.json.JSONObject;

/**
 * Opens a payment on an outside service's page: Qiwi's payment URL (a WebPayment) or Dwolla's
 * checkout token (a CheckoutRequest).
 */
public final class PaymentPageCall extends ServerCall {
	private final FundSourceType type;

	public PaymentPageCall(Context context, FundSource fundSource) {
		super(context, "paymentPage", true);
		type = fundSource.getType();
		add("fundSourceType", type);
		add("amount", AppSession.getInstance().get("PAY_AMOUNT"));
		add("currencyCode", AppSession.getInstance().getString("CURRENCY_CODE"));
		if (fundSource instanceof WebFundSource) {
			// Only a WebFundSource carries a phone number; other sources send none.
			add("phoneNumber", ((WebFundSource) fundSource).getPhoneNumber());
		}
	}

	@Override
	public Object execute() throws CheckoutException {
		JSONObject reply = send().getResponseObject();
		// Every type other than the one checked, including a null type, gives a CheckoutRequest.
		return type == FundSourceType.Qiwi ? new WebPayment(reply) : new CheckoutRequest(reply);
	}
}
