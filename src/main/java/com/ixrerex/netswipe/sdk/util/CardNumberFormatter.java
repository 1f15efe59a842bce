/*
 * Works on digits only: each method first strips every non-digit through digitsOf. getCardType
 * then picks the brand by a regex on the leading digits, and getMaxLength, format and isValid all
 * build on that brand. A number of no known brand is grouped in fours and gets a maximum length of
 * 16, but never passes isValid.
 */
package com.ixrerex.netswipe.sdk.util;

import com.ixrerex.netswipe.sdk.enums.CreditCardType;

/**
 * Card number rules: the brand from the leading digits, the length of each brand, grouping for
 * display and the Luhn check.
 */
public class CardNumberFormatter {

    /**
     * The brand for the leading digits, or null when none matches.
     */
    public static CreditCardType getCardType(String number) {
        // Spaces and dashes are ignored. A null number becomes an empty string, which matches no
        // brand and returns null.
        String digits = digitsOf(number);
        // Tested in order: 34 and 37 are Amex; 300 to 305, 36 and 38 are Diners; 4 is Visa; 51 to
        // 55 and 22 to 27 are Master Card; 6011, 65 and 644 to 649 are Discover.
        if (digits.matches("3[47].*")) {
            return CreditCardType.AMERICAN_EXPRESS;
        } else if (digits.matches("3(0[0-5]|[68]).*")) {
            return CreditCardType.DINERS_CLUB;
        } else if (digits.matches("4.*")) {
            return CreditCardType.VISA;
        } else if (digits.matches("(5[1-5]|2[2-7]).*")) {
            return CreditCardType.MASTER_CARD;
        } else if (digits.matches("6(011|5|4[4-9]).*")) {
            return CreditCardType.DISCOVER;
        }
        return null;
    }

    /**
     * Amex numbers have 15 digits (4-6-5), Diners numbers 14 (4-6-4), the others 16 (4-4-4-4).
     */
    public static int getMaxLength(String text, boolean withSpaces) {
        // getCardType strips non-digits itself, so the text may already contain spaces.
        CreditCardType type = getCardType(text);
        if (type == CreditCardType.AMERICAN_EXPRESS) {
            // The lengths with spaces include the separators: 15 + 2, 14 + 2 and 16 + 3.
            return withSpaces ? 17 : 15;
        } else if (type == CreditCardType.DINERS_CLUB) {
            return withSpaces ? 16 : 14;
        }
        return withSpaces ? 19 : 16;
    }

    /**
     * The digits of the text in the groups of its brand, separated by single spaces.
     */
    public static String format(String text) {
        String digits = digitsOf(text);
        CreditCardType type = getCardType(digits);
        // Diners uses the 4-6-5 slots too, so a 14-digit Diners number comes out as 4-6-4. Other
        // numbers get up to five groups of four.
        int[] groups = (type == CreditCardType.AMERICAN_EXPRESS || type == CreditCardType.DINERS_CLUB) ? new int[] {4, 6, 5} : new int[] {4, 4, 4, 4, 4};
        StringBuilder formatted = new StringBuilder();
        int start = 0;
        // Stops once the digits run out, so partial input is formatted as far as it goes; "41111"
        // gives "4111 1".
        for (int i = 0; i < groups.length && start < digits.length(); i++) {
            int end = Math.min(digits.length(), start + groups[i]);
            // The last slot takes every remaining digit, so overlong input is never dropped.
            // Seventeen Visa digits give 4-4-4-4-1, and seventeen Amex digits give 4-6-7.
            if (i == groups.length - 1) {
                end = digits.length();
            }
            // Spaces go only between groups, never at either end.
            if (formatted.length() > 0) {
                formatted.append(' ');
            }
            formatted.append(digits, start, end);
            start = end;
        }
        return formatted.toString();
    }

    /**
     * True for a number of a known brand, of its length, that passes the Luhn check.
     */
    public static boolean isValid(String text) {
        String digits = digitsOf(text);
        // Brand and exact length are checked first, so a 16-digit number of unknown brand fails
        // here even when its Luhn sum is right.
        if (getCardType(digits) == null || digits.length() != getMaxLength(digits, false)) {
            return false;
        }
        int sum = 0;
        // Counts from the rightmost digit at i = 0. Every digit at an odd i is doubled, and a
        // result above 9 is reduced by 9, which equals the sum of its two digits.
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        // For 4111111111111111 the sum is 8 undoubled 1s, plus 7 doubled 1s giving 14, plus the
        // doubled leading 4 giving 8, which totals 30. Since 30 % 10 is 0, the number is valid.
        return sum % 10 == 0;
    }

    public static String digitsOf(String text) {
        // Null becomes an empty string. Any character outside ASCII 0-9 is dropped, including
        // digits from other scripts.
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }
}
