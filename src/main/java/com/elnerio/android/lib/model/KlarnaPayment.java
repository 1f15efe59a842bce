/*
 * Holds a Klarna invoice source together with the buyer's personal number, which reset clears
 * before a new submit.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.types.FundSourceType;

/**
 * A Klarna invoice, with the buyer's personal number; the other buyer details are in the
 * session's ExtrasHolder.
 */
public final class KlarnaPayment extends FundSource {
	private String personalNumber;

	public KlarnaPayment() {
		super(FundSourceType.Klarna);
	}

	/** Forgets the buyer data of an earlier submit. */
	public void reset() {
		// Clearing the number and setting APPROVED means a new submit starts the same way whatever
		// an earlier one left behind.
		personalNumber = null;
		status = FundSourceStatus.APPROVED;
	}

	public String getPersonalNumber() {
		return personalNumber;
	}

	public void setPersonalNumber(String personalNumber) {
		this.personalNumber = personalNumber;
	}
}
