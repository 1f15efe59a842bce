/*
 * Maps an ISO currency code to its US-locale symbol for display, and gives an empty prefix when
 * there is no separate symbol.
 */
package com.elnerio.android.lib.checkout;

import java.util.Currency;
import java.util.Locale;

/**
 * Currency symbols put before an amount.
 */
public final class PrefixLookup {
	/** The currency's symbol, such as "$" for USD; "" when it has none but its code. */
	public static String getPrefix(String currencyCode) {
		try {
			String symbol = Currency.getInstance(currencyCode).getSymbol(Locale.US);
			// When getSymbol returns the code itself, there is no distinct symbol to show.
			return symbol.equals(currencyCode) ? "" : symbol;
		} catch (RuntimeException e) {
			// An unknown code (IllegalArgumentException) or a null code (NullPointerException)
			// also gives no prefix.
			return "";
		}
	}
}
