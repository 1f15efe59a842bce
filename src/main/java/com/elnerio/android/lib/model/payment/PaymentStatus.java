/*
 * Four states. PaymentResult picks one by name and defaults to Succeed.
 */
package com.elnerio.android.lib.model.payment;

/**
 * The status of a payment as the payment server or a payment page reports it.
 */
public enum PaymentStatus {
	Succeed, Failed, Pending, TPCPending
}
