/*
 * Creates a Qiwi fund source tied to a phone number, with its status set to PENDING at
 * construction.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.types.FundSourceType;

/**
 * A Qiwi wallet, known by its phone number, pending until Qiwi's payment page captures the
 * payment.
 */
public final class WebFundSource extends FundSource {
	private final String phoneNumber;

	public WebFundSource(String phoneNumber) {
		super(FundSourceType.Qiwi);
		this.phoneNumber = phoneNumber;
		// This is set after super, so it replaces whatever status the FundSource constructor left.
		status = FundSourceStatus.PENDING;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
