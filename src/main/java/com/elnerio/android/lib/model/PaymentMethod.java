/*
 * Reads a payment method's name and screen id from server JSON.
 */
package com.elnerio.android.lib.model;

import org.json.JSONObject;

/**
 * A payment method the merchant offers, with the id of the screen it leads to (0 for PayPal).
 */
public final class PaymentMethod {
	private final String name;
	private final int screenId;

	public PaymentMethod(JSONObject json) {
		name = json.optString("name");
		// optInt gives 0 when "id" is missing, which is the same value PayPal's screen uses.
		screenId = json.optInt("id");
	}

	public String getName() {
		return name;
	}

	public int getScreenId() {
		return screenId;
	}
}
