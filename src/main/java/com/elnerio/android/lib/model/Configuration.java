/*
 * Wraps the server's configuration JSON and reads values by name as strings.
 */
package com.elnerio.android.lib.model;

import org.json.JSONObject;

/**
 * The merchant's configuration values from the payment server, such as PAYPAL_APPLICATION_ID.
 */
public final class Configuration {
	private final JSONObject values;

	public Configuration(JSONObject values) {
		this.values = values;
	}

	/** The value under the name, or null. */
	public String getValue(String name) {
		// The null fallback makes a missing name return null instead of an empty string.
		return values.optString(name, null);
	}
}
