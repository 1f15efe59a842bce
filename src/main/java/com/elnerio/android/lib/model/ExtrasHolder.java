/*
 * Collects buyer details into one map keyed by the server's field names. The launch constructor
 * goes through EXTRAS row by row, tries the extra names after each key in order, and stores the
 * first non-null string. put later adds or overwrites entries, such as Klarna form input.
 * getValues hands out the live map, so any change a caller makes shows up in the holder.
 */
package com.elnerio.android.lib.model;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The buyer's details: those the host app passed at launch, under their ZOOZ_ or legacy extra
 * names, and those typed in later (the Klarna form). Keys are the payment server's field names.
 */
public final class ExtrasHolder {
	/**
	 * Shared prefix of most extra names; a few country and zip names use a shorter prefix and are
	 * written out in full.
	 */
	private static final String P = "com.elnerio.android.lib.";

	/** Each key, then the launch extras that give it, the first present one winning. */
	private static final String[][] EXTRAS = {
		{ "firstName", P + "ZOOZ_USER_FIRST_NAME", P + "FIRST_NAME", P + "FIRST_NAME_ATTRIBUTE" },
		{ "lastName", P + "ZOOZ_USER_LAST_NAME", P + "LAST_NAME", P + "LAST_NAME_ATTRIBUTE" },
		{ "countryCode", P + "ZOOZ_USER_PHONE_COUNTRY_CODE", P + "COUNTRY_CODE" },
		{ "phoneNumber", P + "ZOOZ_USER_PHONE_NUMBER", P + "PHONE_NUMBER", P + "PHONE_NUMBER_ATTRIBUTE" },
		{ "email", P + "ZOOZ_USER_EMAIL", P + "EMAIL_ADDRESS", P + "EMAIL_ADDRESS_ATTRIBUTE" },
		{ "additionalDetails", P + "ZOOZ_USER_ADDITIONAL_DETAILS", P + "USER_EXTRA", P + "USER_EXTRA_ATTRIBUTE" },
		{ "billing.firstName", P + "ZOOZ_ADDRESS_BILLING_FIRST_NAME_ATTRIBUTE" },
		{ "billing.lastName", P + "ZOOZ_ADDRESS_BILLING_LAST_NAME_ATTRIBUTE" },
		{ "billing.phoneCountryCode", P + "ZOOZ_ADDRESS_BILLING_PHONE_COUNTRY_CODE_ATTRIBUTE" },
		{ "billing.phoneNumber", P + "ZOOZ_ADDRESS_BILLING_PHONE_NUMBER_ATTRIBUTE" },
		{ "billing.street", P + "ZOOZ_ADDRESS_BILLING_STREET", P + "BILLING_ADDRESS_STREET_ATTRIBUTE", P + "ADDRESS_STREET" },
		{ "billing.city", P + "ZOOZ_ADDRESS_BILLING_CITY", P + "BILLING_ADDRESS_CITY_ATTRIBUTE", P + "ADDRESS_CITY" },
		{ "billing.state", P + "ZOOZ_ADDRESS_BILLING_STATE", P + "BILLING_ADDRESS_STATE_ATTRIBUTE", P + "ADDRESS_STATE" },
		{ "billing.country", "com.elnerio.android.ZOOZ_ADDRESS_BILLING_COUNTRY", P + "BILLING_ADDRESS_COUNTRY_ATTRIBUTE", P + "ADDRESS_COUNTRY" },
		{ "billing.zip", "com.elnerio.android.ZOOZ_ADDRESS_BILLING_ZIP_CODE", P + "BILLING_ADDRESS_ZIP_ATTRIBUTE", P + "ADDRESS_ZIP", P + "ADDRESS_ZIP_ATTRIBUTE" },
		{ "shipping.firstName", P + "ZOOZ_ADDRESS_SHIPPING_FIRST_NAME_ATTRIBUTE" },
		{ "shipping.lastName", P + "ZOOZ_ADDRESS_SHIPPING_LAST_NAME_ATTRIBUTE" },
		{ "shipping.phoneCountryCode", P + "ZOOZ_ADDRESS_SHIPPING_PHONE_COUNTRY_CODE_ATTRIBUTE" },
		{ "shipping.phoneNumber", P + "ZOOZ_ADDRESS_SHIPPING_PHONE_NUMBER_ATTRIBUTE" },
		{ "shipping.street", P + "ZOOZ_ADDRESS_SHIPPING_STREET", P + "SHIPPING_ADDRESS_STREET_ATTRIBUTE" },
		{ "shipping.city", P + "ZOOZ_ADDRESS_SHIPPING_CITY", P + "SHIPPING_ADDRESS_CITY_ATTRIBUTE" },
		{ "shipping.state", P + "ZOOZ_ADDRESS_SHIPPING_STATE", P + "SHIPPING_ADDRESS_STATE_ATTRIBUTE" },
		{ "shipping.country", "com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_COUNTRY", P + "SHIPPING_ADDRESS_COUNTRY_ATTRIBUTE" },
		{ "shipping.zip", "com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_ZIP_CODE", P + "SHIPPING_ADDRESS_ZIP_ATTRIBUTE" },
	};

	/**
	 * A key whose extras were all absent is left out of the map rather than mapped to null.
	 */
	private final Map<String, String> values = new HashMap<String, String>();

	/**
	 * Starts with an empty map.
	 */
	public ExtrasHolder(Context context) {
	}

	/** Reads the buyer's details from the launch extras, which may be null. */
	public ExtrasHolder(Bundle extras, Context context) {
		for (String[] names : EXTRAS) {
			// The containsKey check ends the search once a name has supplied the key; e.g. a
			// ZOOZ_USER_FIRST_NAME extra wins over FIRST_NAME. A null bundle leaves the map empty.
			for (int i = 1; extras != null && i < names.length && !values.containsKey(names[0]); i++) {
				// Only string extras count. A missing name or a value of another type gives null,
				// and the next name is tried.
				if (extras.getString(names[i]) != null) {
					values.put(names[0], extras.getString(names[i]));
				}
			}
		}
	}

	public void put(String key, String value) {
		// Overwrites any value read from the launch extras.
		values.put(key, value);
	}

	/** The details by key. */
	public Map<String, String> getValues() {
		// Returns the holder's own map, not a copy.
		return values;
	}
}
