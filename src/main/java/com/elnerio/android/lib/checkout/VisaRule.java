/*
 * Recognises a Visa number by a leading 4, and accepts a 13- or 16-digit number with a 3-digit
 * code.
 */
package com.elnerio.android.lib.checkout;

import com.elnerio.android.lib.model.CardType;

/**
 * VisaRule class.
 * Implements the validation rules for Visa.
 *
 */
final class VisaRule implements CardRule {

	@Override
	public final boolean matchesSecurityCode(String securityCode) {
		// A Visa CVV has 3 digits, and a card number has 13 or 16.
		return (securityCode.length() == 3);
	}

	@Override
	public final boolean matchesNumber(String card) {
		int len = card.length();
		// Any other length, such as 15 or 19 digits, fails.
		return (len == 13 || len == 16);
	}

	@Override
	public final CardType detect(String card)
	{
		if (card.startsWith("4"))
		{
			return CardType.VISA;
		}
		return null;
	}
}
