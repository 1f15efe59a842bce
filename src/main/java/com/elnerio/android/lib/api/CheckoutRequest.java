/*
 * Reads the server's paymentPage reply as a PaymentResult and adds its token field, which
 * optString reads without throwing when absent.
 */
package com.elnerio.android.lib.api;

import com.elnerio.android.lib.model.PaymentResult;

import org.json.JSONObject;

/**
 * A payment made on Dwolla's hosted checkout page, for the checkout token the payment server
 * gives.
 */
public final class CheckoutRequest extends PaymentResult {
	private final String token;

	public CheckoutRequest(JSONObject json) {
		super(json);
		token = json.optString("token");
	}

	public String getToken() {
		return token;
	}
}
