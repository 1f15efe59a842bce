/*
 * Checks MasterCard input: a security code must be 3 characters and a number 16, 8 or 9 characters
 * long. detect accepts numbers whose first two digits fall in 51 to 55.
 */
package com.elnerio.android.lib.checkout;

import com.elnerio.android.lib.model.CardType;

/**
 * MasterCardValidator class.
 * Implements the validation rules for MasterCard.
 *
 */
final class MasterCardValidator implements CardRule {

	
	@Override
	public final boolean matchesSecurityCode(String securityCode) {
		int sz = securityCode.length();
		return (sz == 3);
	}

	@Override
	public final boolean matchesNumber(String card) {
		int len = card.length();
		return (len == 16 || len == 8 || len == 9);
	}

	@Override
	public final CardType detect(String card)
	{
		if (card.length() > 1 && card.startsWith("5"))
        {
            // For example, "54..." parses to 54 and matches, while "50..." gives 50 and returns
            // null. A non-digit second character makes parseInt throw NumberFormatException.
            int num = Integer.parseInt(card.substring(0, 2));
            if (num >= 51 && num <= 55)
            {
                return CardType.MasterCard;
            }

        }
		return null;
	}
}
