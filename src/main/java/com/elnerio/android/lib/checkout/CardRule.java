package com.elnerio.android.lib.checkout;

import com.elnerio.android.lib.model.CardType;

/**
 * The rules of one card brand, as CardValidator applies them.
 */
interface CardRule {
	/** The brand, when the number starts as this brand's numbers do; null otherwise. */
	CardType detect(String card);

	/** Whether the number has one of the brand's lengths. */
	boolean matchesNumber(String card);

	/** Whether the security code has the brand's length. */
	boolean matchesSecurityCode(String securityCode);
}
