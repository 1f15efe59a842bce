/*
 * Recognises a Discover number by its prefix and accepts only a 16-digit number and a 3-digit
 * code.
 */
package com.elnerio.android.lib.checkout;

import com.elnerio.android.lib.model.CardType;

/**
 * DiscoverRule class.
 * Implements the validation rules for Discover.
 *
 */
final class DiscoverRule implements CardRule {

	@Override
	public final boolean matchesSecurityCode(String securityCode) {
		// A Discover CVV has 3 digits, and a card number has 16.
		return (securityCode.length() == 3);
	}

	@Override
	public final boolean matchesNumber(String card) {
		return (card.length() == 16);
	}

	@Override
	public final CardType detect(String card)
	{
		// Prefixes 6011, 644 to 649 and 65.
		if (card.startsWith("6011") || card.startsWith("65"))
		{
			return CardType.Discover;
		}
		// The length check keeps substring(0, 3) in range; a bare "64" is not yet recognised.
		if (card.length() > 2 && card.startsWith("64"))
		{
			// Example: "6451..." gives 645, which is Discover; "6431..." gives 643, which is not.
			// A non-digit here throws NumberFormatException.
			int num = Integer.parseInt(card.substring(0, 3));
			if (num >= 644 && num <= 649)
			{
				return CardType.Discover;
			}
		}
		// null lets the caller try the other brands' rules.
		return null;
	}
}
