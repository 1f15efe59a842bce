/*
 * Detects a card brand from a number and checks numbers and security codes for each brand, passing
 * the pattern tests to six CardRule objects held in static fields. detectCardType asks the rules
 * in a fixed order and takes the first non-null answer. isValidNumber first needs a brand pattern
 * match and then applies the Luhn checksum. isValidSecurityCode only passes the code to the
 * brand's rule, apart from a length check for Other. Numbers 8 or 9 characters long are handled
 * apart: detection reports them as MasterCard, and for MasterCard the pattern result alone
 * decides, with no Luhn check.
 */
package com.elnerio.android.lib.checkout;

import com.elnerio.android.lib.model.CardType;

public final class CardValidator {

    /** Master card rule. */
    private static CardRule masterCardRules = new MasterCardValidator();
    /** AMEX card rule. */
    private static CardRule amexRules = new AmexValidator();
    /** Diners card rule. */
    private static CardRule dinersRules = new DinersValidator();
    /** Discover card rule. */
    private static CardRule discoverRules = new DiscoverRule();
    /** Visa card rule. */
    public static CardRule visaRules = new VisaRule();
    /** JCB card rule. */
    public static CardRule jcbRules = new JcbRule();

    /**
     * Detect card type.
     * @param cardNumber - card number
     * @return {@link CardType}
     */
    public static CardType detectCardType(String cardNumber) {
        // The order of the checks matters: when several rules would accept a number, the earliest
        // one in this sequence decides the brand.
        CardType type = masterCardRules.detect(cardNumber);
        if (type != null) {
            return type;
        }

        type = amexRules.detect(cardNumber);
        if (type != null) {
            return type;
        }

        type = dinersRules.detect(cardNumber);
        if (type != null) {
            return type;
        }

        type = discoverRules.detect(cardNumber);
        if (type != null) {
            return type;
        }

        type = visaRules.detect(cardNumber);
        if (type != null) {
            return type;
        }

        type = jcbRules.detect(cardNumber);
        if (type != null) {
            return type;
        }

        // No rule matched, so any length except 8 or 9 becomes Other, and an 8- or 9-character
        // number is reported as MasterCard.
        if (cardNumber.length() != 8 && cardNumber.length() != 9) {
            return CardType.Other;
        }
        return CardType.MasterCard;
    }

    /**
     * Validate credit card number.
     * @param cardNumber - credit card number
     * @param type {@link CardType}
     * @return true if valid, otherwise false
     */
    public static boolean isValidNumber(String cardNumber, CardType type) {
    	// A null type or a null or empty number gives false before any rule is consulted.
    	if (type == null || FormatUtil.isEmpty(cardNumber)) {
    		return false;
    	}

        boolean match = false;
        int length = cardNumber.length();
        // For Other, any length except 8 or 9 passes the pattern stage and goes straight to the
        // checksum. An 8- or 9-character Other number ends as false.
        if (type.equals(CardType.Other) && (length != 8 && length != 9)) {
            match = true;
        }

        if (type.equals(CardType.MasterCard)) {
            match = masterCardRules.matchesNumber(cardNumber);
            // An 8- or 9-character MasterCard number returns the rule's answer directly and skips
            // the Luhn checksum.
            if (length == 8 || length == 9) {
                return match;
            }
        }

        if (type.equals(CardType.AmericanExpress)) {
            match = amexRules.matchesNumber(cardNumber);
        }

        if (type.equals(CardType.Diners)) {
            match = dinersRules.matchesNumber(cardNumber);
        }

        if (type.equals(CardType.Discover)) {
            match = discoverRules.matchesNumber(cardNumber);
        }

        if (type.equals(CardType.VISA)) {
            match = visaRules.matchesNumber(cardNumber);
        }

        if (type.equals(CardType.JCB)) {
            match = jcbRules.matchesNumber(cardNumber);
        }

        if (match) {
            // Luhn checksum
            char[] chars = cardNumber.toCharArray();
            int[] ints = new int[chars.length];

            for (int i = 0; i < chars.length; i++) {
                ints[i] = Character.getNumericValue(chars[i]);
            }

            // The loop starts at the second-to-last digit and steps back by two, so every other
            // digit is doubled, counting leftward from the check digit at the end.
            for (int i = ints.length - 2; i >= 0; i = i - 2) {
                int j = ints[i];
                j = j * 2;

                if (j > 9) {
                    // For a doubled value from 10 to 18, j % 10 + 1 equals the sum of its digits.
                    // For example, 7 * 2 = 14 becomes 4 + 1 = 5.
                    j = j % 10 + 1;
                }
                ints[i] = j;
            }

            int sum = 0;

            for (int i = 0; i < ints.length; i++) {
                sum += ints[i];
            }

            // Worked example with 79927398713. The doubled digits become 2, 7, 6, 4 and 9, which
            // add up to 28. The untouched digits add up to 42. The total is 70, which is divisible
            // by 10, so the number is valid.
            boolean valid = (sum % 10 == 0) ? true : false;

            if (valid) {
                return true;
            }
        }

        return false;
    }

    /**
     * Validate security code based on card type.
     * @param securityCode - security code
     * @param type - card type
     * @return true if security code is valid, otherwise false.
     */
    public static boolean isValidSecurityCode(String securityCode, CardType type) {
        if (type == null) {
            return false;
        }

        // Other accepts only a 3-character code. Any other length falls through to the final
        // false.
        if (type.equals(CardType.Other) && securityCode.length() == 3) {
            return true;
        }

        if (type.equals(CardType.MasterCard)) {
            return masterCardRules.matchesSecurityCode(securityCode);
        }

        if (type.equals(CardType.AmericanExpress)) {
            return amexRules.matchesSecurityCode(securityCode);
        }

        if (type.equals(CardType.Diners)) {
            return dinersRules.matchesSecurityCode(securityCode);
        }

        if (type.equals(CardType.Discover)) {
            return discoverRules.matchesSecurityCode(securityCode);
        }

        if (type.equals(CardType.VISA)) {
            return visaRules.matchesSecurityCode(securityCode);
        }

        if (type.equals(CardType.JCB)) {
            return jcbRules.matchesSecurityCode(securityCode);
        }

        // Reached for Other with a code that is not 3 long, and for any type not listed above.
        return false;
    }

}
