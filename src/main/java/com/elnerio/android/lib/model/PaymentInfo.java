/*
 * Keeps the offered payment methods in one mutable list, which callers fill and read through the
 * returned reference.
 */
package com.elnerio.android.lib.model;

import java.util.ArrayList;

/**
 * The payment methods offered in this checkout, in the order the server lists them.
 */
public final class PaymentInfo {
	private final ArrayList<PaymentMethod> fundSources = new ArrayList<PaymentMethod>();

	public ArrayList<PaymentMethod> getFundSources() {
		return fundSources;
	}
}
