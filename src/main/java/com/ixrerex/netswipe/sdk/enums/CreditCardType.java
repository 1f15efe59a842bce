/*
 * Plain brand constants. CardNumberFormatter maps a number's leading digits to one of them.
 */
package com.ixrerex.netswipe.sdk.enums;

/**
 * The card brands the scanner knows; the host passes the ones it accepts.
 */
public enum CreditCardType {
    VISA, MASTER_CARD, AMERICAN_EXPRESS, DINERS_CLUB, DISCOVER
}
