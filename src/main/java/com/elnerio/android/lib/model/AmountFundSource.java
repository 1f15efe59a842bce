/*
 * Builds a CarrierBilling source from the server's JSON, keeping the operator's number, the
 * message text, the amount and the currency used for the SMS charge.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.types.FundSourceType;

import org.json.JSONObject;

/**
 * Carrier billing through the SIM's mobile operator: an SMS to the operator's number, charged at
 * the operator's own amount and currency.
 */
public final class AmountFundSource extends FundSource {
	private final String phoneNumber;
	private final String textMessage;
	private final double amount;
	private final String currency;

	public AmountFundSource(JSONObject json) {
		super(FundSourceType.CarrierBilling);
		// Keeps the type's name when the JSON has no name.
		name = json.optString("name", name);
		phoneNumber = json.optString("phoneNumber");
		textMessage = json.optString("textMessage");
		// optDouble gives NaN when the amount is missing, and optString gives an empty string.
		amount = json.optDouble("amount");
		currency = json.optString("currency");
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getTextMessage() {
		return textMessage;
	}

	public double getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}
}
