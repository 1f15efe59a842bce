/*
 * Keeps buyer details in a mutable map from dotted field names to values, which is filled through
 * the returned reference.
 */
package com.elnerio.android.lib.model;

import java.util.HashMap;
import java.util.Map;

/**
 * What the payment server knows of the buyer (firstName, billing.street, email, gender ...), used
 * to fill in forms.
 */
public final class UserInfo {
	private final Map<String, String> values = new HashMap<String, String>();

	public Map<String, String> getValues() {
		return values;
	}
}
