/*
 * Reads the server's paymentPage reply as a PaymentResult and adds the page URL, which optString
 * reads without throwing when absent.
 */
package com.elnerio.android.lib.api;

import com.elnerio.android.lib.model.PaymentResult;

import org.json.JSONObject;

/**
 * A payment made on Qiwi's payment page, at the URL the payment server gives.
 */
public final class WebPayment extends PaymentResult {
	private final String url;

	public WebPayment(JSONObject json) {
		super(json);
		url = json.optString("url");
	}

	public String getUrl() {
		return url;
	}
}
