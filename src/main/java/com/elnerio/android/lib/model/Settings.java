/*
 * Holds the merchant's supported payment method types in a mutable list. The list starts empty and
 * is filled through the returned reference.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.types.PaymentMethodType;

import java.util.ArrayList;
import java.util.List;

/**
 * The merchant's checkout settings: the payment method types it supports.
 */
public final class Settings {
	private final List<PaymentMethodType> supportedPaymentMethods = new ArrayList<PaymentMethodType>();

	public List<PaymentMethodType> getSupportedPaymentMethods() {
		return supportedPaymentMethods;
	}
}
