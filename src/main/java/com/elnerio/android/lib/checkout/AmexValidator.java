/*
 * Checks American Express card input by length only: a card number must be exactly 15 characters
 * and a security code exactly 4.
 */
package com.elnerio.android.lib.checkout;

import com.elnerio.android.lib.model.CardType;

/**
 * AmexValidator class.
 * Implements the validation rules for American Express.
 *
 */
final class AmexValidator implements CardRule {

	
	@Override
	public final boolean matchesSecurityCode(String securityCode) {
		int sz = securityCode.length();
		return (sz == 4);
	}

	@Override
	public final boolean matchesNumber(String card) {
		int len = card.length();
		return (len == 15);
	}

	@Override
	public final CardType detect(String card)
	{
		if (card.length() > 1)
        {
            // Returns AmericanExpress for "341..." or "378..."; any other prefix, or a
            // one-character input, falls through to null.
            if (card.startsWith("34") || card.startsWith("37"))
            {
                return CardType.AmericanExpress;
            }

        }
		return null;
	}
	
}
