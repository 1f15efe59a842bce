/*
 * The base of all payment sources, holding the server id, a display name, a status and a fixed
 * type. The name defaults to the type's enum name, and the status to APPROVED unless a subclass
 * constructor sets another. fromJson reads the type string and builds the matching subclass. It
 * then overwrites id, name and status from the same JSON wherever they are present.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.types.FundSourceType;

import org.json.JSONObject;

/**
 * A way to pay: a saved source of the user's, or one chosen or entered in this checkout. The id is
 * the payment server's; 0 means the server does not know the source yet.
 */
public class FundSource {
	protected long id;
	protected String name;
	protected FundSourceStatus status = FundSourceStatus.APPROVED;
	protected final FundSourceType type;

	protected FundSource(FundSourceType type) {
		this.type = type;
		this.name = type.name();
	}

	/**
	 * Builds the kind of source the server's type names, with the fields that kind shows.
	 */
	public static FundSource fromJson(JSONObject json) {
		// A missing or unknown type makes valueOf throw IllegalArgumentException.
		FundSourceType type = FundSourceType.valueOf(json.optString("type"));
		FundSource fs;
		switch (type) {
		case CreditCard:
			fs = new CreditCardFundSource(json.optString("lastFourDigits"));
			break;
		case PayPal:
			fs = new CardFundSource(json.optString("email"));
			break;
		case ELV:
			ElectronicCheckFundSource elv = new ElectronicCheckFundSource();
			elv.setAccountNumber(json.optString("accountNumber"));
			fs = elv;
			break;
		case Klarna:
			fs = new KlarnaPayment();
			break;
		default:
			fs = new LabeledFundSource(type, json.optString("label"));
			break;
		}
		// A missing id gives 0, marking the source as not yet known to the server.
		fs.id = json.optLong("id");
		fs.name = json.optString("name", fs.name);
		// Keeps the constructor's status when the key is absent; an unknown status name throws.
		fs.status = FundSourceStatus.valueOf(json.optString("status", fs.status.name()));
		return fs;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public FundSourceStatus getStatus() {
		return status;
	}

	public void setStatus(FundSourceStatus status) {
		this.status = status;
	}

	public FundSourceType getType() {
		return type;
	}

	/** The drawable id of this source's icon. */
	public int getIconResource() {
		return type.icon;
	}
}
