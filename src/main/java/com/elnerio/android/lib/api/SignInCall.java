/*
 * Sends the checkout's amount, currency, operator data, invoice and the host's extras, then fills
 * AppSession from the reply. Each list in the session is cleared before it is refilled, so a
 * repeated sign-in replaces the earlier data rather than adding to it. A part missing from the
 * reply is read as empty: an empty object, an empty array, false or null. The raw ServerResponse
 * is returned so that ServerCallTask can read the new key from it.
 */
package com.elnerio.android.lib.api;

import android.content.Context;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.checkout.CheckoutException;
import com.elnerio.android.lib.model.AmountFundSource;
import com.elnerio.android.lib.model.CardType;
import com.elnerio.android.lib.model.Configuration;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.Merchant;
import com.elnerio.android.lib.model.PaymentMethod;
import com.elnerio.android.lib.model.PaymentProvider;
import com.elnerio.android.lib.model.ServerResponse;
import com.elnerio.android.lib.model.ZooZInvoice;
import com.elnerio.android.lib.model.types.PaymentMethodType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the checkout's session with the payment server on a device that holds no session key
 * yet. The reply fills AppSession: the merchant, what it offers, the user's saved fund sources and
 * the flags of this user; it carries the new key as symmetricKey.
 */
public class SignInCall extends ServerCall {
	public SignInCall(Context context) {
		this(context, "signIn");
	}

	/**
	 * Shared with SignUpCall, which passes its own command name and adds its key after these
	 * fields.
	 */
	protected SignInCall(Context context, String command) {
		super(context, command, true);
		AppSession session = AppSession.getInstance();
		ZooZInvoice invoice = session.getInvoice();
		add("currencyCode", session.getString("CURRENCY_CODE"));
		add("amount", session.get("PAY_AMOUNT"));
		// getBoolean sends false when the flag was never stored; null-valued operator fields are
		// left out by add.
		add("isAuthorize", session.getBoolean("IS_AUTHORIZE"));
		add("mobileOperatorName", session.get("MOBILE_OPERATOR_NAME"));
		add("mobileOperatorCountry", session.get("MOBILE_OPERATOR_COUNTRY"));
		add("priceLevel", session.get("MOBILE_OPERATOR_PRICE_LEVEL"));
		add("setPriceByCarrierBilling", session.getBoolean("SET_PRICE_BY_CARRIER_BILLING"));
		// The invoice fields are sent only when the host gave an invoice.
		if (invoice != null) {
			add("invoiceNumber", invoice.getInvoiceNumber());
			add("invoiceDetails", invoice.getInvoiceAdditionalDetails());
			add("invoiceItems", invoice.getInvoiceItemsString());
		}
		if (session.getExtras() != null) {
			// The host's extras go last and under their own names, so one with the same name as an
			// earlier field is sent as a second field of that name.
			for (Map.Entry<String, String> value : session.getExtras().getValues().entrySet()) {
				add(value.getKey(), value.getValue());
			}
		}
	}

	@Override
	public Object execute() throws CheckoutException {
		// A failed call throws here, before any session state is changed.
		ServerResponse response = send();
		JSONObject reply = response.getResponseObject();
		AppSession session = AppSession.getInstance();
		// optBoolean gives false when the reply lacks the flag.
		session.put("IS_FIRST_TIME", reply.optBoolean("isFirstTime"));
		session.put("IS_PIN_REQUIRED", reply.optBoolean("isPinRequired"));
		session.put("IS_PIN_SET", reply.optBoolean("isPinSet"));
		session.setMerchant(new Merchant(object(reply, "merchant")));
		session.setConfiguration(new Configuration(object(reply, "configuration")));
		// The null default makes the provider hold null when the reply lacks paymentProvider.
		session.setPaymentProvider(new PaymentProvider(reply.optString("paymentProvider", null)));
		JSONObject carrierBilling = reply.optJSONObject("carrierBilling");
		// A reply without carrierBilling clears any earlier carrier-billing source.
		session.setAmountSource(carrierBilling == null ? null : new AmountFundSource(carrierBilling));

		JSONArray methods = array(reply, "paymentMethods");
		session.getPaymentInfo().getFundSources().clear();
		for (int i = 0; i < methods.length(); i++) {
			session.getPaymentInfo().getFundSources().add(new PaymentMethod(methods.optJSONObject(i)));
		}
		List<PaymentMethodType> types = session.getSettings().getSupportedPaymentMethods();
		JSONArray supported = array(reply, "supportedPaymentMethods");
		types.clear();
		for (int i = 0; i < supported.length(); i++) {
			// A name that is not a PaymentMethodType constant makes valueOf throw
			// IllegalArgumentException, which ends execute with the session only partly filled;
			// the same holds for card types below.
			types.add(PaymentMethodType.valueOf(supported.optString(i)));
		}
		JSONArray cards = array(reply, "acceptedCardTypes");
		session.getAcceptedCardTypes().clear();
		for (int i = 0; i < cards.length(); i++) {
			session.getAcceptedCardTypes().add(CardType.valueOf(cards.optString(i)));
		}
		JSONArray sources = array(reply, "fundSources");
		List<FundSource> fundSources = new ArrayList<FundSource>();
		for (int i = 0; i < sources.length(); i++) {
			fundSources.add(FundSource.fromJson(sources.optJSONObject(i)));
		}
		// A new list, so setFundSources copies it into the session's live list.
		session.setFundSources(fundSources);
		JSONObject userInfo = object(reply, "userInfo");
		session.getUserInfo().getValues().clear();
		for (Iterator<String> keys = userInfo.keys(); keys.hasNext();) {
			String key = keys.next();
			// Every value is kept as text: a number 5 in the reply is stored as "5".
			session.getUserInfo().getValues().put(key, userInfo.optString(key));
		}
		return response;
	}

	private static JSONObject object(JSONObject reply, String name) {
		JSONObject object = reply.optJSONObject(name);
		// Empty rather than null, so callers can read or iterate it without checks.
		return object != null ? object : new JSONObject();
	}

	private static JSONArray array(JSONObject reply, String name) {
		JSONArray array = reply.optJSONArray(name);
		// An empty array makes the loops above run zero times.
		return array != null ? array : new JSONArray();
	}
}
