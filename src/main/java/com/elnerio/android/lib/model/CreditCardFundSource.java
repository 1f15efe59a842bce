/*
 * A CreditCard source that keeps only the last four digits of the card number, as given by the
 * caller or the server's JSON.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.types.FundSourceType;

/**
 * A credit card, known by the last four digits of its number.
 */
public class CreditCardFundSource extends FundSource {
	protected String lastFourDigits;

	public CreditCardFundSource(String lastFourDigits) {
		super(FundSourceType.CreditCard);
		this.lastFourDigits = lastFourDigits;
	}

	public String getLastFourDigits() {
		return lastFourDigits;
	}
}
