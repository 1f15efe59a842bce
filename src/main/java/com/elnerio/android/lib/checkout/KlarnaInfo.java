/*
 * Builds, on each call, a snapshot of the buyer's data from the session: a copy of the host's
 * extras, plus the personal number of the selected KlarnaPayment under "pno". Later session
 * changes do not reach a snapshot already taken.
 */
package com.elnerio.android.lib.checkout;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.model.KlarnaPayment;

import java.util.HashMap;
import java.util.Map;

/**
 * The buyer's data for a Klarna invoice: what the Klarna form stored in the session's
 * ExtrasHolder, and the personal number of the selected KlarnaPayment.
 */
public final class KlarnaInfo {
	private final Map<String, String> values = new HashMap<String, String>();

	private KlarnaInfo() {
	}

	/** The buyer's data as the session holds it now. */
	public static KlarnaInfo getInstance() {
		// A new object on every call, despite the name.
		KlarnaInfo info = new KlarnaInfo();
		AppSession session = AppSession.getInstance();
		if (session.getExtras() != null) {
			info.values.putAll(session.getExtras().getValues());
		}
		if (session.get("SELECTED_FUND_SOURCE") instanceof KlarnaPayment) {
			// Put after the extras are copied, so the selected payment's number wins over a pno
			// given in the extras.
			info.values.put("pno", ((KlarnaPayment) session.get("SELECTED_FUND_SOURCE")).getPersonalNumber());
		}
		return info;
	}

	public Map<String, String> getValues() {
		return values;
	}
}
