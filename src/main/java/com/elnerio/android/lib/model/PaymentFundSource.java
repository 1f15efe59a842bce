/*
 * Creates a Dwolla fund source whose status is set to PENDING in its constructor.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.types.FundSourceType;

/**
 * A Dwolla account, pending until Dwolla's hosted checkout page completes.
 */
public final class PaymentFundSource extends FundSource {
	public PaymentFundSource() {
		super(FundSourceType.Dwolla);
		status = FundSourceStatus.PENDING;
	}
}
