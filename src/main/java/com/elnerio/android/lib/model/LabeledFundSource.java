/*
 * Pairs a fund source type with a display label that is set once, at construction, and never
 * changes.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.types.FundSourceType;

/**
 * A saved source the server shows by a label only, such as a carrier-billing account.
 */
public final class LabeledFundSource extends FundSource {
	private final String label;

	public LabeledFundSource(FundSourceType type, String label) {
		super(type);
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
