/*
 * Lists the three states a fund source can take.
 */
package com.elnerio.android.lib.model;

/**
 * The state of a fund source: usable, waiting for an outside approval, or not usable.
 */
public enum FundSourceStatus {
	APPROVED, PENDING, INACTIVE
}
