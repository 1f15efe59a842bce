/*
 * A PayPal source. It is built either with an email from server JSON or empty for a new
 * preapproval. For a new one, setKey and then save send the preapproval key to savePayPalSource,
 * and the id in the response becomes the source's id.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.api.ServerCall;
import com.elnerio.android.lib.checkout.CheckoutException;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.model.types.FundSourceType;

/**
 * A PayPal account, paid through a PayPal preapproval; known by the account's e-mail once saved.
 */
public final class CardFundSource extends FundSource {
	private String email;
	private String key;

	public CardFundSource() {
		super(FundSourceType.PayPal);
	}

	public CardFundSource(String email) {
		this();
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	/** The PayPal preapproval key. */
	public void setKey(String key) {
		this.key = key;
	}

	/** Registers the preapproval with the payment server, which gives the source its id. */
	public void save() throws CheckoutException {
		ServerCall call = new ServerCall(CheckoutScreenManager.getInstance().getActivity(), "savePayPalSource", true);
		// save sends whatever key is currently held, so setKey must come first. optLong gives 0
		// when the response has no id, which leaves the source unknown to the server.
		id = ((ServerResponse) call.add("preapprovalKey", key).execute()).getResponseObject().optLong("id");
	}
}
