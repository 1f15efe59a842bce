/*
 * Base for sources of a given type that start PENDING rather than FundSource's default of
 * APPROVED.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.types.FundSourceType;

/**
 * An account at an outside payment service, pending until the service approves it.
 */
public class AccountFundSource extends FundSource {
	protected AccountFundSource(FundSourceType type) {
		super(type);
		status = FundSourceStatus.PENDING;
	}
}
