package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for PayPal's Mobile Payments Library (a billing service). preapprove hands back the
 * Intent that would open PayPal's preapproval screen; nothing is approved here. The answer reaches
 * the caller's onActivityResult from whoever handles that Intent, as the PayPal app would send it.
 */
public final class PayPal {
	/** The action of the preapproval Intent. */
	public static final String ACTION_PREAPPROVE = "com.paypal.android.MEP.PREAPPROVE";

	private static PayPal instance;

	private final String appId;
	private final int environment;
	private String language;
	private String preapprovalKey;

	private PayPal(String appId, int environment) {
		this.appId = appId;
		this.environment = environment;
	}

	/** Null until initWithAppID has run. */
	public static PayPal getInstance() {
		return instance;
	}

	/**
	 * This only stores the app id and environment, whereas the library's initWithAppID also
	 * contacts PayPal's servers to set itself up.
	 */
	public static PayPal initWithAppID(Context context, String appId, int environment) {
		instance = new PayPal(appId, environment);
		return instance;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setPreapprovalKey(String key) {
		this.preapprovalKey = key;
	}

	public Intent preapprove(PayPalPreapproval preapproval, Context context) {
		return new Intent(ACTION_PREAPPROVE)
				.putExtra("appId", appId)
				.putExtra("environment", environment)
				.putExtra("language", language)
				.putExtra("preapprovalKey", preapprovalKey)
				.putExtra("currency", preapproval.getCurrencyType())
				.putExtra("merchantName", preapproval.getMerchantName());
	}
}
