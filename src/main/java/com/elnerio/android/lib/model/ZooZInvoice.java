/*
 * Holds the invoice fields as plain mutable strings. PaymentRequest sends only the items string,
 * while the payment screen reads the number and details and passes them to PaymentTask.
 */
package com.elnerio.android.lib.model;

import java.io.Serializable;

/**
 * The invoice sent with a payment: its number, additional details and items (a JSON array).
 */
public final class ZooZInvoice implements Serializable {
	private static final long serialVersionUID = 1L;

	private String invoiceNumber;
	private String invoiceAdditionalDetails;
	/**
	 * Holds JSON array text. PaymentRequest adds it as invoiceItems only when the session has an
	 * invoice.
	 */
	private String invoiceItemsString;

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getInvoiceAdditionalDetails() {
		return invoiceAdditionalDetails;
	}

	public void setInvoiceAdditionalDetails(String invoiceAdditionalDetails) {
		this.invoiceAdditionalDetails = invoiceAdditionalDetails;
	}

	public String getInvoiceItemsString() {
		return invoiceItemsString;
	}

	public void setInvoiceItemsString(String invoiceItemsString) {
		this.invoiceItemsString = invoiceItemsString;
	}
}
