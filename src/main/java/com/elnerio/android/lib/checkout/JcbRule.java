/*
 * Recognises a JCB number by a 4-digit prefix between 3528 and 3589, and accepts only a 16-digit
 * number and a 3-digit code.
 */
package com.elnerio.android.lib.checkout;

import com.elnerio.android.lib.model.CardType;

/**
 * JcbRule class.
 * Implements the validation rules for JCB.
 *
 */
final class JcbRule implements CardRule {

	@Override
	public final boolean matchesSecurityCode(String securityCode) {
		// A JCB CVV has 3 digits, and a card number has 16.
		return (securityCode.length() == 3);
	}

	@Override
	public final boolean matchesNumber(String card) {
		return (card.length() == 16);
	}

	@Override
	public final CardType detect(String card)
	{
		// Prefixes 3528 to 3589.
		if (card.length() > 3 && card.startsWith("35"))
		{
			// Example: "3530..." gives 3530, which is JCB; "3527..." gives 3527, which is not. The
			// length check above keeps substring(0, 4) in range.
			int num = Integer.parseInt(card.substring(0, 4));
			if (num >= 3528 && num <= 3589)
			{
				return CardType.JCB;
			}
		}
		return null;
	}
}
