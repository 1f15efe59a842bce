/*
 * Carries the full details of a card the user has just typed in, which PaymentRequest sends field
 * by field. The superclass receives only the trailing digits of the card number.
 */
package com.elnerio.android.lib.model;

/**
 * A credit card typed in on the card screen, not yet known to the payment server.
 */
public final class NewCreditCardFundSource extends CreditCardFundSource {
	private final String number;
	private final String securityCode;
	private final String expiryMonth;
	private final String expiryYear;
	private final String holderName;
	private final String idNumber;
	private final String zipCode;

	public NewCreditCardFundSource(String number, String securityCode, String expiryMonth,
			String expiryYear, String holderName, String idNumber, String zipCode) {
		// number must not be null. The superclass gets its last four characters, so
		// "4111111111111111" gives "1111". A number shorter than four characters is passed whole,
		// because the start index is clamped to 0.
		super(number.substring(Math.max(0, number.length() - 4)));
		this.number = number;
		this.securityCode = securityCode;
		this.expiryMonth = expiryMonth;
		this.expiryYear = expiryYear;
		this.holderName = holderName;
		this.idNumber = idNumber;
		this.zipCode = zipCode;
	}

	public String getNumber() {
		return number;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public String getExpiryMonth() {
		return expiryMonth;
	}

	public String getExpiryYear() {
		return expiryYear;
	}

	public String getHolderName() {
		return holderName;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public String getZipCode() {
		return zipCode;
	}
}
