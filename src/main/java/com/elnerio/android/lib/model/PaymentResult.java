/*
 * Describes the outcome of a payment. It is built from a server response object, or filled in by
 * hand through setStatus.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.payment.PaymentStatus;

import org.json.JSONObject;

/**
 * The outcome of a payment: its status and the server's transaction ids.
 */
public class PaymentResult {
	protected PaymentStatus status;
	protected String transactionId;
	protected String displayId;

	public PaymentResult() {
	}

	public PaymentResult(JSONObject json) {
		// A missing status counts as Succeed. A status that matches no PaymentStatus constant
		// makes valueOf throw IllegalArgumentException.
		status = PaymentStatus.valueOf(json.optString("status", PaymentStatus.Succeed.name()));
		// The null fallback keeps a missing id null rather than empty.
		transactionId = json.optString("transactionId", null);
		displayId = json.optString("displayId", null);
	}

	public PaymentStatus getStatus() {
		return status;
	}

	public void setStatus(PaymentStatus status) {
		this.status = status;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getDisplayId() {
		return displayId;
	}
}
