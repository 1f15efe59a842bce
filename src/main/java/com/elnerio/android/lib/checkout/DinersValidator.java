/*
 * Checks Diners card input by length only: a number must be 14 characters and a security code 3.
 * detect recognizes the prefix 36 and the prefixes 300 to 305, and returns null for anything else.
 */
package com.elnerio.android.lib.checkout;

import com.elnerio.android.lib.model.CardType;

/**
 * DinersValidator class.
 * Implements the validation rules for Diners.
 *
 */
final class DinersValidator implements CardRule {

	
	@Override
	public final boolean matchesSecurityCode(String securityCode) {
		int sz = securityCode.length();
		return (sz == 3);
	}

	@Override
	public final boolean matchesNumber(String card) {
		int len = card.length();
		return (len == 14);
	}

	@Override
	public final CardType detect(String card)
	{
		if (card.length() > 1)
        {
            if (card.startsWith("3"))
            {
                if (card.startsWith("36"))
                {
                    return CardType.Diners;
                }

                if (card.length() > 2 && card.startsWith("30"))
                {
                    // Parses the first three characters, so "3041..." gives 304, which is in
                    // range, while "306..." gives 306 and returns null. A non-digit third
                    // character makes parseInt throw NumberFormatException.
                    int num = Integer.parseInt(card.substring(0, 3));
                    if (num >= 300 && num <= 305)
                    {
                        return CardType.Diners;
                    }
                }
            }
        }
		return null;
	}
}
