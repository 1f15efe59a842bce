/*
 * Names the seven payment method types that a merchant's Settings can list.
 */
package com.elnerio.android.lib.model.types;

/**
 * The payment method types a merchant can support.
 */
public enum PaymentMethodType {
	CreditCard, PayPal, Klarna, ELV, CarrierBilling, Dwolla, Qiwi
}
