package com.elnerio.android.lib.checkout;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Format utility.
 */
public final class FormatUtil {

    /** Double format. */
    private static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    /** Data and time format. */
    private static final DateFormat dateTimeFormat = new SimpleDateFormat("HH:mm d MMM yyyy");
    /** Date format. */
    private static final DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);

    /**
     * Check for null was successfully or not.
     * @param input text field input
     * @return true or false
     */
    public static boolean isEmpty(final String input) {
        // Only null and "" count as empty; whitespace-only text does not.
        return (input == null || input.length() == 0);
    }

    

    /**
     * Format currency amount.
     * @param value - currency amount
     * @return formated amount
     */
    public static String formatAmount(double value) {
        // Always two decimals with '.', for example 3.456 gives "3.46".
        return twoDecimalFormat.format(value);
    }

    /**
     * Format local amount.
     * @param value - amount
     * @return formated amount
     */
    public static String formatLocalAmount(double value) {
        String result = "";

        // Uses the default locale's decimal separator with no grouping, for example 1234.5 under
        // German gives "1234,50". Returns "" if the locale's format is not a DecimalFormat.
        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        if (format instanceof DecimalFormat) {
            DecimalFormat decimalFormat = (DecimalFormat) format;
            decimalFormat.applyPattern("0.00");
            result = decimalFormat.format(value);
        }

        return result;
    }

    /**
     * Format US amount.
     * @param value - amount
     * @return formated amount
     */
    public static String formatUsAmount(double value) {
        String result = "";

        // Same as the local format but fixed to US symbols, so the separator is always '.'.
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        if (format instanceof DecimalFormat) {
            DecimalFormat decimalFormat = (DecimalFormat) format;
            decimalFormat.applyPattern("0.00");
            result = decimalFormat.format(value);
        }

        return result;
    }

    /**
     * Format amount with currency.
     * @param amount - input amount.
     * @param currencyCode - currency code.
     * @return formatted amount
     */
    public static String formatWithCurrency(String amount, String currencyCode) {
        // PrefixLookup's prefix, then the amount, a space and the code. For example, "9.99" and
        // "USD" end in "9.99 USD".
        return PrefixLookup.getPrefix(currencyCode) + amount + " " + currencyCode;
    }

}
