/*
 * Builds the payment server call that every kind of payment shares. The protected constructor adds
 * the common fields from the session, subclasses add their own, and execute sends the call and
 * wraps the reply. The public constructor makes an unsecured pay call and adds the fields of the
 * source typed in now. The command and secured flag each subclass passes decide whether the source
 * is saved.
 */
package com.elnerio.android.lib.payments;

import android.content.Context;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.api.ServerCall;
import com.elnerio.android.lib.checkout.CheckoutException;
import com.elnerio.android.lib.model.ElectronicCheckFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.NewCreditCardFundSource;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.model.ZooZInvoice;
import com.elnerio.android.lib.model.types.FundSourceType;

import java.util.Map;

/**
 * Pays the checkout's amount with a card or bank account typed in now, without saving it for the
 * user.
 */
public class PaymentRequest extends ServerCall {
	public PaymentRequest(Context context, FundSource fundSource, double amount, String memo, String reference) {
		this(context, "pay", false, fundSource.getType(), amount, memo, reference);
		addFundSource(fundSource);
	}

	protected PaymentRequest(Context context, String command, boolean secured, FundSourceType type,
			double amount, String memo, String reference) {
		super(context, command, secured);
		AppSession session = AppSession.getInstance();
		ZooZInvoice invoice = session.getInvoice();
		add("fundSourceType", type);
		add("amount", amount);
		// The currency and the authorize flag are read from the session when the request is built,
		// not passed in by the caller.
		add("currencyCode", session.getString("CURRENCY_CODE"));
		add("isAuthorize", session.getBoolean("IS_AUTHORIZE"));
		add("memo", memo);
		add("reference", reference);
		// Without an invoice in the session, no invoiceItems field is sent.
		if (invoice != null) {
			add("invoiceItems", invoice.getInvoiceItemsString());
		}
	}

	/** Adds the fields of a card or bank account typed in now. */
	protected final void addFundSource(FundSource fundSource) {
		// Only these two kinds of source add fields. Any other source adds nothing beyond the
		// common fields.
		if (fundSource instanceof NewCreditCardFundSource) {
			NewCreditCardFundSource card = (NewCreditCardFundSource) fundSource;
			add("cardNumber", card.getNumber());
			add("securityCode", card.getSecurityCode());
			add("expiryMonth", card.getExpiryMonth());
			add("expiryYear", card.getExpiryYear());
			add("holderName", card.getHolderName());
			add("idNumber", card.getIdNumber());
			add("zipCode", card.getZipCode());
		} else if (fundSource instanceof ElectronicCheckFundSource) {
			ElectronicCheckFundSource account = (ElectronicCheckFundSource) fundSource;
			add("accountHolder", account.getAccountHolder());
			add("accountNumber", account.getAccountNumber());
			add("bankNumber", account.getBankNumber());
			add("countryCode", account.getCountryCode());
		}
	}

	/** Adds the buyer's data, such as the Klarna form's. */
	protected final void addValues(Map<String, String> values) {
		// Each map entry becomes one field, added in the map's iteration order.
		for (Map.Entry<String, String> value : values.entrySet()) {
			add(value.getKey(), value.getValue());
		}
	}

	/** Pays; the server's decline comes as a CheckoutException with its message. */
	@Override
	public PaymentResult execute() throws CheckoutException {
		// The reply's response object is turned into a PaymentResult, where a missing status means
		// Succeed.
		return new PaymentResult(send().getResponseObject());
	}
}
