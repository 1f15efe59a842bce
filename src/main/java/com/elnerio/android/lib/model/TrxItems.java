/*
 * Builds a transaction's item list as JSON text, one object per addItem call, and keeps the
 * transaction's number and details beside it.
 */
package com.elnerio.android.lib.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The items of a transaction, with its number and additional details, as the host app passes them
 * in the TRANSACTION_ITEMS extra.
 */
public final class TrxItems implements Serializable {
	private static final long serialVersionUID = 1L;

	private String trxNum;
	private String trxAdditionalDetails;
	private final StringBuilder items = new StringBuilder();

	/** Adds an item bought in this transaction. */
	public void addItem(String name, int quantity, double price) {
		// A comma goes before every object except the first, and JSONObject.quote escapes the
		// name. For example, ("Tea", 2, 1.5) appends {"name":"Tea","quantity":2,"price":1.5}.
		items.append(items.length() == 0 ? "{" : ",{").append("\"name\":").append(JSONObject.quote(name))
				.append(",\"quantity\":").append(quantity).append(",\"price\":").append(price).append('}');
	}

	public String getTrxNum() {
		return trxNum;
	}

	public void setTrxNum(String trxNum) {
		this.trxNum = trxNum;
	}

	public String getTrxAdditionalDetails() {
		return trxAdditionalDetails;
	}

	public void setTrxAdditionalDetails(String trxAdditionalDetails) {
		this.trxAdditionalDetails = trxAdditionalDetails;
	}

	/** The items as a JSON array. */
	public String getTrxItemsString() {
		// The brackets are added here, so a transaction with no items gives [].
		return "[" + items + "]";
	}
}
