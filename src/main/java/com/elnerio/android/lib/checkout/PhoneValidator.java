package com.elnerio.android.lib.checkout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PhoneValidator {

    private Pattern phonePattern;

    private Matcher matcher;

    public PhoneValidator() {
        // Either an optional "+" followed by 11 or more digits, or exactly 10 digits with no "+".
        // For example, "5551234567" passes and "+5551234567" fails.
        phonePattern = Pattern.compile("\\+?\\d{11,}|\\d{10}");
    }

    /**
     * Validate phone number with regular expression.
     * @param phoneNumber
     *            phone number for validation.
     * @return true valid phone number, false invalid phone number.
     */
    public boolean matches(final String phoneNumber) {
        matcher = phonePattern.matcher(phoneNumber);
        // The whole string must match, not just a part of it.
        return matcher.matches();
    }
}
