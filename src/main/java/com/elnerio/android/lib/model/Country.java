/*
 * A fixed list of invoice countries. Each one holds a two-letter code, a display name, a dialing
 * prefix and two form flags: whether gender is asked, and whether a personal number is used
 * instead of a birth date. getDisplayNames and getCountryValues return parallel arrays indexed by
 * ordinal, so slot i matches in both; e.g. slot 0 holds Sweden and +46.
 */
package com.elnerio.android.lib.model;

/**
 * The countries a Klarna invoice can be sent to, with the details each one's form needs.
 */
public enum Country {
	Sweden("SE", "Sweden", "+46", false, true),
	Norway("NO", "Norway", "+47", false, true),
	Finland("FI", "Finland", "+358", false, true),
	Denmark("DK", "Denmark", "+45", false, true),
	/**
	 * Germany and the Netherlands ask for gender and take a birth date; the four Nordic countries
	 * take a personal number and no gender.
	 */
	Germany("DE", "Germany", "+49", true, false),
	Netherlands("NL", "Netherlands", "+31", true, false);

	private final String code;
	private final String name;
	private final String dialingCode;
	private final boolean gender;
	private final boolean personalNumber;

	Country(String code, String name, String dialingCode, boolean gender, boolean personalNumber) {
		this.code = code;
		this.name = name;
		this.dialingCode = dialingCode;
		this.gender = gender;
		this.personalNumber = personalNumber;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getDialingCode() {
		return dialingCode;
	}

	/** Whether the buyer's gender is asked for. */
	public boolean hasGender() {
		return gender;
	}

	/** Whether the buyer gives a personal number; otherwise a birth date. */
	public boolean usesPersonalNumber() {
		return personalNumber;
	}

	/** The names, in the order of values(). */
	public static CharSequence[] getDisplayNames() {
		CharSequence[] names = new CharSequence[values().length];
		for (Country country : values()) {
			// Indexing by ordinal keeps the array in declaration order, and a new constant gets
			// its slot automatically.
			names[country.ordinal()] = country.name;
		}
		return names;
	}

	/** The dialing codes, in the order of values(). */
	public static CharSequence[] getCountryValues() {
		CharSequence[] codes = new CharSequence[values().length];
		for (Country country : values()) {
			codes[country.ordinal()] = country.dialingCode;
		}
		return codes;
	}
}
