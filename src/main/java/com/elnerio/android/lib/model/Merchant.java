/*
 * Reads the merchant's four fields from server JSON once, at construction, and keeps them
 * unchanged.
 */
package com.elnerio.android.lib.model;

import org.json.JSONObject;

/**
 * The merchant as the payment server describes it: name, logo (a Base64 image), country and
 * Klarna store id.
 */
public final class Merchant {
	private final String name;
	private final String logo;
	private final String country;
	private final String eid;

	public Merchant(JSONObject json) {
		// optString returns an empty string, not null, for a missing key, so a reply without
		// "logo" leaves the logo empty.
		name = json.optString("name");
		logo = json.optString("logo");
		country = json.optString("country");
		eid = json.optString("eid");
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getCountry() {
		return country;
	}

	public String getEid() {
		return eid;
	}
}
