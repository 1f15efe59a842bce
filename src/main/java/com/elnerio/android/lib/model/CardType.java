/*
 * A fixed set of card brands, with Other as the catch-all.
 */
package com.elnerio.android.lib.model;

/**
 * The card brands the card rules tell apart.
 */
public enum CardType {
	VISA, MasterCard, AmericanExpress, Diners, Discover, JCB, Other
}
