/*
 * Holds the name of the provider running the checkout, fixed at construction.
 */
package com.elnerio.android.lib.model;

/**
 * The payment provider that runs the merchant's checkout; its name picks the footer.
 */
public final class PaymentProvider {
	private final String name;

	public PaymentProvider(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
