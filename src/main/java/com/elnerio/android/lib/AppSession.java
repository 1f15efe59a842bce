/*
 * Holds one checkout's shared state in a single process-wide object that every screen and server
 * call reaches through getInstance. The string-keyed map carries loose flags and values between
 * them, such as PAY_AMOUNT, SELECTED_FUND_SOURCE and PAYMENT_STATUS. SignInCall fills the typed
 * fields from the server's reply. The model fields start as empty objects, so readers get defaults
 * rather than null before sign-in; extras, invoice, recurrence, provider and carrier-billing
 * source stay null until set. setActivity must run before getTelephonyManager or setPaymentResult,
 * which both go through the activity.
 */
package com.elnerio.android.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.elnerio.android.lib.model.AmountFundSource;
import com.elnerio.android.lib.model.AppInfo;
import com.elnerio.android.lib.model.CardType;
import com.elnerio.android.lib.model.Configuration;
import com.elnerio.android.lib.model.CreditCardFundSource;
import com.elnerio.android.lib.model.ExtrasHolder;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.Merchant;
import com.elnerio.android.lib.model.PaymentInfo;
import com.elnerio.android.lib.model.PaymentProvider;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.model.Recurrence;
import com.elnerio.android.lib.model.Settings;
import com.elnerio.android.lib.model.UserInfo;
import com.elnerio.android.lib.model.ZooZInvoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The checkout's session: one key/value map for the flags and values the screens share, and the
 * typed data of this checkout (the launch extras, and what the payment server sent at sign-in).
 * clear() empties it when the checkout closes.
 */
public final class AppSession {
	/**
	 * Created eagerly when the class loads, so every caller shares this one object for the life of
	 * the process.
	 */
	private static final AppSession instance = new AppSession();

	/**
	 * Values of any type go in; the typed getters below cast on the way out, so a key must always
	 * be stored with the same type.
	 */
	private final Map<String, Object> values = new HashMap<String, Object>();
	/**
	 * The same list object for the session's whole life: setFundSources and clear change its
	 * contents but never replace it, so a reference taken from getFundSources stays current.
	 */
	private final List<FundSource> fundSources = new ArrayList<FundSource>();
	private final List<CardType> acceptedCardTypes = new ArrayList<CardType>();
	private Activity activity;
	private ExtrasHolder extras;
	private ZooZInvoice invoice;
	private Recurrence recurrence;
	/**
	 * Built from empty JSON rather than left null, so getters return usable objects before
	 * sign-in; clear puts back the same defaults.
	 */
	private Merchant merchant = new Merchant(new JSONObject());
	private Configuration configuration = new Configuration(new JSONObject());
	private PaymentInfo paymentInfo = new PaymentInfo();
	private Settings settings = new Settings();
	private UserInfo userInfo = new UserInfo();
	private PaymentProvider paymentProvider;
	private AmountFundSource amountSource;

	private AppSession() {
	}

	public static AppSession getInstance() {
		return instance;
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public void removeValue(String key) {
		values.remove(key);
	}

	/** False when the key is absent. */
	public boolean getBoolean(String key) {
		// Also false for any value that is not Boolean.TRUE, such as the String "true".
		return Boolean.TRUE.equals(values.get(key));
	}

	public String getString(String key) {
		// Null when the key is absent; a stored value of another type throws ClassCastException.
		return (String) values.get(key);
	}

	public double getDouble(String key) {
		// Unboxing fails on an absent key with NullPointerException, and a value stored as Integer
		// or Long throws ClassCastException, so the key must hold a Double.
		return (Double) values.get(key);
	}

	/** Forgets everything but the activity. */
	public void clear() {
		values.clear();
		fundSources.clear();
		acceptedCardTypes.clear();
		extras = null;
		invoice = null;
		recurrence = null;
		// The model fields get fresh empty objects, the same as their initial values, rather than
		// null.
		merchant = new Merchant(new JSONObject());
		configuration = new Configuration(new JSONObject());
		paymentInfo = new PaymentInfo();
		settings = new Settings();
		userInfo = new UserInfo();
		paymentProvider = null;
		amountSource = null;
	}

	/** The user's saved fund sources: the live list, never null. */
	public List getFundSources() {
		return fundSources;
	}

	public void setFundSources(List sources) {
		// Passing the live list itself would clear it before addAll copies from it, leaving it
		// empty; the identity check skips that case.
		if (sources != fundSources) {
			fundSources.clear();
			// Copies the element references, so later changes to the caller's list do not show
			// here.
			fundSources.addAll(sources);
		}
	}

	public List<CardType> getAcceptedCardTypes() {
		// The live list, which SignInCall clears and refills on each sign-in.
		return acceptedCardTypes;
	}

	public boolean isCardTypeAccepted(CardType type) {
		// False for a type the server did not list, and for every type before sign-in fills the
		// list.
		return acceptedCardTypes.contains(type);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** The device's telephony service, or null when there is none. */
	public TelephonyManager getTelephonyManager() {
		// Needs setActivity first; before that, activity is null and this throws
		// NullPointerException.
		return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The id the payment server knows this device's user by. */
	public String getUserId(Context context) {
		// Reads Settings.Secure.ANDROID_ID; the context is used only for its ContentResolver.
		return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
	}

	public ExtrasHolder getExtras() {
		return extras;
	}

	public void setExtras(ExtrasHolder extras) {
		this.extras = extras;
	}

	public ZooZInvoice getInvoice() {
		return invoice;
	}

	public void setInvoice(ZooZInvoice invoice) {
		this.invoice = invoice;
	}

	public Recurrence getRecurrence() {
		return recurrence;
	}

	public void setRecurrence(Recurrence recurrence) {
		this.recurrence = recurrence;
	}

	public AppInfo getAppInfo() {
		// A new AppInfo on each call, built from the APP_KEY value, which is null when none was
		// stored.
		return new AppInfo(getString("APP_KEY"));
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	/** The payment methods offered. */
	public PaymentInfo getPaymentInfo() {
		return paymentInfo;
	}

	public Settings getSettings() {
		return settings;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public PaymentProvider getPaymentProvider() {
		return paymentProvider;
	}

	public void setPaymentProvider(PaymentProvider paymentProvider) {
		this.paymentProvider = paymentProvider;
	}

	/** The carrier-billing source of the SIM's operator, or null. */
	public AmountFundSource getAmountSource() {
		return amountSource;
	}

	public void setAmountSource(AmountFundSource amountSource) {
		this.amountSource = amountSource;
	}

	/**
	 * Keeps the result's status as PAYMENT_STATUS, which the thank-you screens read, and makes
	 * it the checkout's result for the host app (RESULT_OK with the payment's extras).
	 */
	public void setPaymentResult(PaymentResult result) {
		// Kept as the enum's name, so readers compare strings rather than enum values.
		put("PAYMENT_STATUS", result.getStatus().name());
		Intent data = new Intent();
		data.putExtra(CheckoutActivity.ZOOZ_TRANSACTION_ID, result.getTransactionId());
		data.putExtra(CheckoutActivity.ZOOZ_TRANSACTION_DISPLAY_ID, result.getDisplayId());
		data.putExtra(CheckoutActivity.ZOOZ_PAYMENT_STATUS, result.getStatus().name());
		// With no SELECTED_FUND_SOURCE in the map, the fund-source type and last-four extras are
		// left out.
		FundSource fundSource = (FundSource) get("SELECTED_FUND_SOURCE");
		if (fundSource != null) {
			data.putExtra(CheckoutActivity.ZOOZ_FUND_SOURCE_TYPE, fundSource.getType().name());
		}
		// instanceof is false for null, so this needs no null check of its own.
		if (fundSource instanceof CreditCardFundSource) {
			data.putExtra(CheckoutActivity.ZOOZ_LAST_FOUR_DIGITS, ((CreditCardFundSource) fundSource).getLastFourDigits());
		}
		// Only sets the result the activity returns; finishing the activity is left to its caller.
		activity.setResult(Activity.RESULT_OK, data);
	}

	/** Whether the device's language is written right to left. */
	public static boolean isRtl() {
		// Reads the default locale on every call, so a change of default locale shows up on the
		// next call.
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
	}

	public static boolean isRightToLeft() {
		// Gives the same answer as isRtl.
		return isRtl();
	}
}
