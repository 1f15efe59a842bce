/*
 * Prepares a PayPal preapproval in the background. On the first run it initializes the PayPal
 * singleton with the session's application id, an environment and a language. It then records a
 * pending card fund source in the session, fetches a preapproval key from a first-time or
 * returning key request, saves the source as inactive with that key, and returns the result of
 * preapprove. onTaskResult treats its result as an Intent and starts it from the checkout
 * activity; if no activity can handle it, the session is flagged FORCE_EXIT and an error is shown.
 * Cancelling the loading dialog cancels this task.
 */
package com.elnerio.android.lib.checkout;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPreapproval;
import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.CardFundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.request.FirstTimeSourceKey;
import com.elnerio.android.lib.request.ReturningSourceKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PayPalTask extends ServerCallTask {

    /**
     * PayPal supported locales.
     */
    private final String[] supportedLocales = { "zh_HK", "zh_TW", "nl_BE",
        "nl_NL", "en_AU", "en_BE", "en_FR", "en_DE", "en_GB", "en_HK",
        "en_IN", "en_JP", "en_MX", "en_NL", "en_PL", "en_SG", "en_ES",
        "en_CH", "en_TW", "en_US", "fr_BE", "fr_CA", "fr_FR", "fr_CH",
        "de_AT", "de_DE", "de_CH", "it_IT", "ja_JP", "es_AR", "es_MX",
        "es_ES", "pl_PL", "pt_BR" };

    /**
     * Constructor.
     * @param context - current context
     */
    public PayPalTask(Context context) {
        super(context, ResourceUtil.getString(R.string.paypal_loading));

        // The loading dialog can be cancelled, and its listener calls cancel(true) on this task,
        // which may interrupt the running background work.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new PayPalCancelListener(this));
    }

    protected void prepare() {
    }

    @Override
    protected void onError() {
        // Error handling goes to prepare(), whose body is empty here, so subclasses can override
        // it.
        prepare();
    }

    @Override
    protected void onTaskResult(Object result) {
        Intent resultIntent = (Intent) result;
        CheckoutActivity activity = CheckoutScreenManager.getInstance().getActivity();

        AnalyticsTracker.trackPage("1.4.4.2-/PayPalDialog");

        try {
            // Request code 1 identifies this result when it returns to the activity.
            activity.startActivityForResult(resultIntent, 1);
        } catch (ActivityNotFoundException e) {
            // FORCE_EXIT is recorded in the session before the error is shown, for code that reads
            // the session later.
            AppSession.getInstance().put("FORCE_EXIT", true);
            activity.showError(ResourceUtil.getString(R.string.missing_paypal));
        }
    }

    @Override
    protected Object runInBackground(Object[] params) throws CheckoutException {
        // Create paypal instance and init locale.
        PayPal pp = PayPal.getInstance();
        // Only the first run, when no PayPal instance exists yet, initializes PayPal and sets the
        // language. Later runs reuse the existing instance unchanged.
        if (pp == null) {

            // Get PayPal configuration from session
            String appID = AppSession.getInstance().getConfiguration().getValue("PAYPAL_APPLICATION_ID");
            // The sandbox application id selects environment 0, any other id environment 1
            int environment = 1;
            if ("YOUR_PAYPAL_SANDBOX_APP_ID".equals(appID)) {
                environment = 0;
            }

            // Initialize PayPal
            pp = PayPal.initWithAppID(context, appID, environment);

            // Initialize locale
            String language = "en_US";

            final List<String> localList = new ArrayList<String>(Arrays.asList(supportedLocales));
            final Locale current = Locale.getDefault();
            final String localeName = current.toString();
            // The locale name is cut to at most five characters to compare the language_COUNTRY
            // form. For example, "en_US_POSIX" becomes "en_US" and matches, while "de" stays "de",
            // finds no match and leaves en_US.
            final String truncated = localeName.substring(0, Math.min(localeName.length(), 5));

            final boolean found = localList.contains(truncated);

            if (found == true) {
                language = truncated;
            }
            pp.setLanguage(language);
        }

        // Prepare fund source object
        CardFundSource fundSource = new CardFundSource();
        // The fund source is put in the session as PENDING before the key request, so the session
        // already holds it while the key is being fetched.
        fundSource.setStatus(FundSourceStatus.PENDING);
        AppSession.getInstance().put("SELECTED_FUND_SOURCE", fundSource);

        String key;
        // The session flag IS_FIRST_TIME decides which key request runs. Both requests return a
        // key that becomes the preapproval key.
        if (AppSession.getInstance().getBoolean("IS_FIRST_TIME")) {
            FirstTimeSourceKey keyTask = new FirstTimeSourceKey(context);
            key = keyTask.getKey();
        } else {
            ReturningSourceKey keyTask = new ReturningSourceKey(context);
            key = keyTask.getKey();
        }
        fundSource.setKey(key);
        // Only after the key is obtained is the source marked INACTIVE and saved.
        fundSource.setStatus(FundSourceStatus.INACTIVE);
        fundSource.save();

        PayPalPreapproval ppPreapproval = new PayPalPreapproval();
        ppPreapproval.setCurrencyType(AppSession.getInstance().getString("CURRENCY_CODE"));
        ppPreapproval.setMerchantName("Sample Merchant");
        // The instance is fetched again because pp was only assigned inside the initialization
        // branch.
        PayPal payPal = PayPal.getInstance();
        payPal.setPreapprovalKey(key);

        return payPal.preapprove(ppPreapproval, context);
    }

}
