/*
 * Keeps only a currency type and merchant name.
 */
package com.paypal.android.MEP;

/** Stand-in for PayPal's preapproval details (see PayPal). */
public final class PayPalPreapproval {
	private String currencyType;
	private String merchantName;

	public void setCurrencyType(String currencyType) {
		this.currencyType = currencyType;
	}

	String getCurrencyType() {
		return currencyType;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	String getMerchantName() {
		return merchantName;
	}
}
