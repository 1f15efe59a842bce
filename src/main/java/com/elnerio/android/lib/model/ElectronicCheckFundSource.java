/*
 * An ELV source. Its fields are filled through setters, or only the account number when fromJson
 * builds it. prepare then names the source after the account holder and marks it APPROVED.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.types.FundSourceType;

/**
 * A German bank account charged by direct debit (ELV).
 */
public final class ElectronicCheckFundSource extends FundSource {
	private String accountHolder;
	private String accountNumber;
	private String bankNumber;
	private String countryCode;

	public ElectronicCheckFundSource() {
		super(FundSourceType.ELV);
	}

	/** Readies a source typed in on the bank account screen for payment. */
	public void prepare() {
		// If no account holder was set, the name becomes null and replaces the type name set by
		// FundSource.
		name = accountHolder;
		// Set explicitly so the source is approved even if setStatus changed the status earlier.
		status = FundSourceStatus.APPROVED;
	}

	public String getAccountHolder() {
		return accountHolder;
	}

	public void setAccountHolder(String accountHolder) {
		this.accountHolder = accountHolder;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getBankNumber() {
		return bankNumber;
	}

	public void setBankNumber(String bankNumber) {
		this.bankNumber = bankNumber;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
