/*
 * Runs a checkout screen flow from the launching intent's extras. onCreate copies those extras
 * into the shared AppSession singleton under string keys, such as orientation, sandbox and
 * authorize flags, header colours, the invoice, currency, amount and app key; each newer key is
 * tried first and an older key is the fallback. onStart then attaches the CheckoutScreenManager
 * and starts a sign-in or sign-up server call, but only if no error has set FORCE_EXIT and no
 * screens are stacked. The other lifecycle callbacks read the same session keys: they update the
 * selected card fund source after an external activity returns, save card details on pause, end
 * analytics on destroy and rebuild screens on rotation. onCreate has to fill the session before
 * onStart reads it, because both use the same AppSession keys.
 */
package com.elnerio.android.lib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.elnerio.android.lib.api.CardSaveCall;
import com.elnerio.android.lib.api.ServerCall;
import com.elnerio.android.lib.api.SignInCall;
import com.elnerio.android.lib.api.SignUpCall;
import com.elnerio.android.lib.dialog.BaseDialog;
import com.elnerio.android.lib.dialog.FundDialog;
import com.elnerio.android.lib.dialog.MessageDialog;
import com.elnerio.android.lib.dialog.PopupDialog;
import com.elnerio.android.lib.dialog.SelectPaymentTypeDialog;
import com.elnerio.android.lib.dialog.ThankYouDialog;
import com.elnerio.android.lib.checkout.ActivityUtils;
import com.elnerio.android.lib.checkout.AnalyticsTracker;
import com.elnerio.android.lib.checkout.CheckoutException;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.FlurryTracker;
import com.elnerio.android.lib.checkout.FormatUtil;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.checkout.ServerClient;
import com.elnerio.android.lib.checkout.Storage;
import com.elnerio.android.lib.model.CardFundSource;
import com.elnerio.android.lib.model.ExtrasHolder;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.Recurrence;
import com.elnerio.android.lib.model.TrxItems;
import com.elnerio.android.lib.model.ZooZInvoice;

import java.util.Locale;

public class CheckoutActivity extends Activity {
	
	public static final String TAG = CheckoutActivity.class.getSimpleName();
	
	/**
	 * Intent extra keys the caller sets on the launching intent. Boolean keys default to false
	 * when absent, except ZOOZ_IS_CARD_HOLDER_NAME_REQUIRED, which defaults to true.
	 */
	public static final String ZOOZ_APP_KEY = "com.elnerio.android.lib.ZOOZ_APP_KEY";
	public static final String ZOOZ_AMOUNT = "com.elnerio.android.lib.ZOOZ_AMOUNT";
	public static final String ZOOZ_CURRENCY_CODE = "com.elnerio.android.lib.ZOOZ_CURRENCY_CODE";
	public static final String ZOOZ_IS_SANDBOX = "com.elnerio.android.lib.ZOOZ_IS_SANDBOX";
	/**
	 * Checked against every reference in this class, this key is never read here; the extras
	 * bundle as a whole is handed to ExtrasHolder in onCreate.
	 */
	public static final String ZOOZ_USER_ADDITIONAL_DETAILS = "com.elnerio.android.lib.ZOOZ_USER_ADDITIONAL_DETAILS";
	
	public static final String ZOOZ_USER_FIRST_NAME = "com.elnerio.android.lib.ZOOZ_USER_FIRST_NAME";
	public static final String ZOOZ_USER_LAST_NAME = "com.elnerio.android.lib.ZOOZ_USER_LAST_NAME";
	public static final String ZOOZ_USER_PHONE_COUNTRY_CODE = "com.elnerio.android.lib.ZOOZ_USER_PHONE_COUNTRY_CODE";
	public static final String ZOOZ_USER_PHONE_NUMBER = "com.elnerio.android.lib.ZOOZ_USER_PHONE_NUMBER";
	public static final String ZOOZ_USER_EMAIL = "com.elnerio.android.lib.ZOOZ_USER_EMAIL";
	public static final String ZOOZ_ADDRESS_BILLING_STREET = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_STREET";
	public static final String ZOOZ_ADDRESS_SHIPPING_STREET = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_STREET";
	public static final String ZOOZ_ADDRESS_BILLING_CITY = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_CITY";
	public static final String ZOOZ_ADDRESS_SHIPPING_CITY = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_CITY";
	public static final String ZOOZ_ADDRESS_BILLING_STATE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_STATE";
	public static final String ZOOZ_ADDRESS_SHIPPING_STATE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_STATE";
	public static final String ZOOZ_ADDRESS_BILLING_COUNTRY = "com.elnerio.android.ZOOZ_ADDRESS_BILLING_COUNTRY";
	public static final String ZOOZ_ADDRESS_SHIPPING_COUNTRY = "com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_COUNTRY";
	public static final String ZOOZ_ADDRESS_BILLING_ZIP_CODE = "com.elnerio.android.ZOOZ_ADDRESS_BILLING_ZIP_CODE";
	public static final String ZOOZ_ADDRESS_SHIPPING_ZIP_CODE = "com.elnerio.android.ZOOZ_ADDRESS_SHIPPING_ZIP_CODE";
	
	public static final String ZOOZ_DONATE_TEXT = "com.elnerio.android.lib.ZOOZ_DONATE_TEXT";
	/**
	 * When this or the legacy ORIENTATION_ALWAYS_PORTRAIT extra is true, onCreate locks the screen
	 * to portrait and sets IS_FORCE_PORTRAIT, which stops onConfigurationChanged from acting.
	 */
	public static final String ZOOZ_FORCE_PORTRAIT_ORIENTATION = "com.elnerio.android.lib.ZOOZ_FORCE_PORTRAIT_ORIENTATION";
	/**
	 * showError puts this key (value 1) and ZOOZ_ERROR_MSG into the RESULT_CANCELED intent
	 * returned to the caller.
	 */
	public static final String ZOOZ_ERROR_CODE = "com.tactus.android.lib.ZOOZ_ERROR_CODE";
	public static final String ZOOZ_ERROR_MSG = "com.tactus.android.lib.ZOOZ_ERROR_MSG";
	public static final String ZOOZ_TRANSACTION_ID = "com.elnerio.android.lib.ZOOZ_TRANSACTION_ID";
	public static final String ZOOZ_TRANSACTION_DISPLAY_ID = "com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID";
	public static final String ZOOZ_REQUIRE_PATTERN = "com.elnerio.android.lib.ZOOZ_REQUIRE_PATTERN";
	public static final String ZOOZ_REQUIRE_ZIP_CODE = "com.elnerio.android.lib.ZOOZ_REQUIRE_ZIP_CODE";
	public static final String ZOOZ_INVOICE = "com.elnerio.android.lib.ZOOZ_INVOICE";
	public static final String ZOOZ_FUND_SOURCE_TYPE = "com.elnerio.android.lib.ZOOZ_FUND_SOURCE_TYPE";
	public static final String ZOOZ_LAST_FOUR_DIGITS = "com.elnerio.android.lib.ZOOZ_LAST_FOUR_DIGITS";
	/**
	 * onStart upper-cases this value with Locale.US before storing it, so "tier1" is stored as
	 * "TIER1"; a missing extra is stored as null.
	 */
	public static final String ZOOZ_CARRIER_BILLING_PRICE_LEVEL = "com.elnerio.android.lib.ZOOZ_CARRIER_BILLING_PRICE_LEVEL";
	public static final String ZOOZ_SET_PRICE_BY_CARRIER_BILLING = "com.elnerio.android.lib.ZOOZ_SET_PRICE_BY_CARRIER_BILLING";
	
	public static final String ZOOZ_ADDRESS_BILLING_FIRST_NAME_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_FIRST_NAME_ATTRIBUTE";
	public static final String ZOOZ_ADDRESS_BILLING_LAST_NAME_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_LAST_NAME_ATTRIBUTE";
	public static final String ZOOZ_ADDRESS_BILLING_PHONE_COUNTRY_CODE_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_PHONE_COUNTRY_CODE_ATTRIBUTE";
	public static final String ZOOZ_ADDRESS_BILLING_PHONE_NUMBER_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_BILLING_PHONE_NUMBER_ATTRIBUTE";
	public static final String ZOOZ_ADDRESS_SHIPPING_FIRST_NAME_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_FIRST_NAME_ATTRIBUTE";
	public static final String ZOOZ_ADDRESS_SHIPPING_LAST_NAME_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_LAST_NAME_ATTRIBUTE";
	public static final String ZOOZ_ADDRESS_SHIPPING_PHONE_COUNTRY_CODE_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_PHONE_COUNTRY_CODE_ATTRIBUTE";
	public static final String ZOOZ_ADDRESS_SHIPPING_PHONE_NUMBER_ATTRIBUTE = "com.elnerio.android.lib.ZOOZ_ADDRESS_SHIPPING_PHONE_NUMBER_ATTRIBUTE";
	
	/**
	 * Read twice: onCreate stores it and uses it to skip the amount check, and onStart writes it
	 * to IS_AUTHORIZE again from the same extra.
	 */
	public static final String ZOOZ_IS_AUTHORIZE = "com.elnerio.android.lib.ZOOZ_IS_AUTHORIZE";
	public static final String ZOOZ_PAYMENT_STATUS = "com.elnerio.android.lib.ZOOZ_PAYMENT_STATUS";
	
	/**
	 * When true, onCreate opens and releases the camera once. If that open throws, checkout ends
	 * with a missing-permission error.
	 */
	public static final String ZOOZ_IXREREX = "com.elnerio.android.lib.ZOOZ_IXREREX";
	public static final String ZOOZ_IXREREX_API_TOKEN = "com.elnerio.android.lib.ZOOZ_IXREREX_API_TOKEN";
	public static final String ZOOZ_IXREREX_API_SECRET = "com.elnerio.android.lib.ZOOZ_IXREREX_API_SECRET";
	public static final String ZOOZ_IXREREX_APP_NAME = "com.elnerio.android.lib.ZOOZ_IXREREX_APP_NAME";
	/**
	 * Hex colour text such as "336699"; onCreate parses it with radix 16 and forces the alpha byte
	 * to opaque.
	 */
	public static final String ZOOZ_HEADER_BACKGROUND_COLOR = "com.elnerio.android.lib.ZOOZ_HEADER_BACKGROUND_COLOR";
	public static final String ZOOZ_HEADER_TITLE_COLOR = "com.elnerio.android.lib.ZOOZ_HEADER_TITLE_COLOR";
	public static final String ZOOZ_IS_CARD_HOLDER_NAME_REQUIRED = "com.elnerio.android.lib.ZOOZ_IS_CARD_HOLDER_NAME_REQUIRED";
	public static final String ZOOZ_CALLBACK_ACTION = "com.elnerio.android.lib.ZOOZ_CALLBACK_ACTION";
	public static final String ZOOZ_KIOSK_MODE = "com.elnerio.android.lib.ZOOZ_KIOSK_MODE";
	
	//Legacy names
	public static final String APP_KEY = "com.elnerio.android.lib.EXTRA_APP_KEY";
	/**
	 * Each legacy key that onCreate reads is a fallback. A boolean is ORed with its newer
	 * counterpart, and a string or amount is used only when the newer key's value is empty or
	 * zero.
	 */
	public static final String PAY_AMOUNT = "com.elnerio.android.lib.EXTRA_PAY_AMOUNT";
	public static final String CURRENCY_CODE = "com.elnerio.android.lib.EXTRA_CURRENCY_CODE";
	public static final String IS_SANDBOX = "com.elnerio.android.lib.IS_SANDBOX";
	public static final String IS_PAYPAL_ACCEPTED = "com.elnerio.android.lib.IS_PAYPAL_ACCEPTED";
	
	public static final String USER_EXTRA_ATTRIBUTE = "com.elnerio.android.lib.USER_EXTRA_ATTRIBUTE";
	public static final String USER_EXTRA = "com.elnerio.android.lib.USER_EXTRA";
	public static final String BILLING_ADDRESS_COUNTRY_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_COUNTRY_ATTRIBUTE";
	public static final String BILLING_ADDRESS_STATE_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_STATE_ATTRIBUTE";
	public static final String BILLING_ADDRESS_CITY_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_CITY_ATTRIBUTE";
	public static final String BILLING_ADDRESS_STREET_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_STREET_ATTRIBUTE";
	public static final String BILLING_ADDRESS_ZIP_ATTRIBUTE = "com.elnerio.android.lib.BILLING_ADDRESS_ZIP_ATTRIBUTE";
	public static final String SHIPPING_ADDRESS_COUNTRY_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_COUNTRY_ATTRIBUTE";
	public static final String SHIPPING_ADDRESS_STATE_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_STATE_ATTRIBUTE";
	public static final String SHIPPING_ADDRESS_CITY_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_CITY_ATTRIBUTE";
	public static final String SHIPPING_ADDRESS_STREET_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_STREET_ATTRIBUTE";
	public static final String SHIPPING_ADDRESS_ZIP_ATTRIBUTE = "com.elnerio.android.lib.SHIPPING_ADDRESS_ZIP_ATTRIBUTE";
	
	public static final String FIRST_NAME_ATTRIBUTE = "com.elnerio.android.lib.FIRST_NAME_ATTRIBUTE";
	public static final String FIRST_NAME = "com.elnerio.android.lib.FIRST_NAME";
	public static final String LAST_NAME_ATTRIBUTE = "com.elnerio.android.lib.LAST_NAME_ATTRIBUTE";
	public static final String LAST_NAME = "com.elnerio.android.lib.LAST_NAME";
	public static final String COUNTRY_CODE = "com.elnerio.android.lib.COUNTRY_CODE";
	public static final String PHONE_NUMBER_ATTRIBUTE = "com.elnerio.android.lib.PHONE_NUMBER_ATTRIBUTE";
	public static final String PHONE_NUMBER = "com.elnerio.android.lib.PHONE_NUMBER";
	public static final String EMAIL_ADDRESS_ATTRIBUTE = "com.elnerio.android.lib.EMAIL_ADDRESS_ATTRIBUTE";
	public static final String EMAIL_ADDRESS = "com.elnerio.android.lib.EMAIL_ADDRESS";
	public static final String ADDRESS_COUNTRY = "com.elnerio.android.lib.ADDRESS_COUNTRY";
	public static final String ADDRESS_STATE = "com.elnerio.android.lib.ADDRESS_STATE";
	public static final String ADDRESS_CITY = "com.elnerio.android.lib.ADDRESS_CITY";
	public static final String ADDRESS_STREET = "com.elnerio.android.lib.ADDRESS_STREET";
	public static final String ADDRESS_ZIP_ATTRIBUTE = "com.elnerio.android.lib.ADDRESS_ZIP_ATTRIBUTE";
	public static final String ADDRESS_ZIP = "com.elnerio.android.lib.ADDRESS_ZIP";
	/**
	 * TRX_NUM and TRANSACTION_ADDITIONAL_INFO only fill fields that the passed TrxItems leaves
	 * null, and TRANSACTION_ITEMS is tried before TRX_ITEMS.
	 */
	public static final String TRX_NUM = "com.elnerio.android.lib.TRX_NUM";
	public static final String TRANSACTION_ADDITIONAL_INFO = "com.elnerio.android.lib.TRANSACTION_ADDITIONAL_INFO";
	public static final String TRX_ITEMS = "com.elnerio.android.lib.TRX_ITEMS";
	public static final String TRANSACTION_ITEMS = "com.elnerio.android.lib.TRANSACTION_ITEMS";
	
	public static final String DONATE_TEXT = "com.elnerio.android.lib.DONATE_TEXT";
	public static final String ORIENTATION_ALWAYS_PORTRAIT = "com.elnerio.android.lib.ORIENTATION_ALWAYS_PORTRAIT";
	public static final String ZOOZ_TOKEN_ID = "com.tactus.android.lib.ZOOZ_TOKEN_ID";
	public static final String ZOOZ_TRX_ID = "com.tactus.android.lib.ZOOZ_TRX_ID";
	public static final String MANDATORY_PATTERN = "com.elnerio.android.lib.MANDATORY_PATTERN";
	public static final String ZIP_CODE_REQUIRED = "com.elnerio.android.lib.ZIP_CODE_REQUIRED";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "Start ZooZ CheckoutActivity");
		super.onCreate(savedInstanceState);
		
		// A true value from either the newer or the legacy key forces portrait.
		boolean isForcePortrait = (getIntent().getBooleanExtra(ZOOZ_FORCE_PORTRAIT_ORIENTATION, false) || getIntent()
				.getBooleanExtra(ORIENTATION_ALWAYS_PORTRAIT, false));
		
		if (!isForcePortrait) {
			AppSession.getInstance().put("IS_FORCE_PORTRAIT", false);

			// The current orientation is recorded before sensor rotation is allowed. showError
			// later reads IS_PORTRAIT to pin the error dialog to this orientation.
			boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
			AppSession.getInstance().put("IS_PORTRAIT", isPortrait);
			// Allow all orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			// Tablet means screenLayout masked with SCREENLAYOUT_SIZE_MASK equals LARGE or XLARGE.
			// For example, a large screen yields SCREENLAYOUT_SIZE_LARGE and IS_TABLET true.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
					|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				/**
				 * Tablet
				 */
				AppSession.getInstance().put("IS_TABLET", true);
				
			} else {
				/**
				 * Phone
				 */
				AppSession.getInstance().put("IS_TABLET", false);
			}

		} else {
			AppSession.getInstance().put("IS_FORCE_PORTRAIT", true);
			AppSession.getInstance().put("IS_PORTRAIT", true);

			// Allow only portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// In forced portrait only the tablet case writes IS_TABLET, so on a phone the key
			// keeps any value already in the session.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
					|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				/**
				 * Tablet
				 */
				AppSession.getInstance().put("IS_TABLET", true);
			}

		}

		// Hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Each of these flags is true when either the newer or the legacy extra is true. A missing
		// extra counts as false.
		AppSession.getInstance().put("MANDATORY_PATTERN",
				getIntent().getBooleanExtra(ZOOZ_REQUIRE_PATTERN, false) || getIntent().getBooleanExtra(MANDATORY_PATTERN, false));

		AppSession.getInstance().put("ZIP_CODE_REQUIRED",
				getIntent().getBooleanExtra(ZOOZ_REQUIRE_ZIP_CODE, false) || getIntent().getBooleanExtra(ZIP_CODE_REQUIRED, false));

		// The activity and an ExtrasHolder wrapping all intent extras go into the session, so
		// other classes can read the launch parameters without the intent.
		AppSession.getInstance().setActivity(this);
		AppSession.getInstance().setExtras(new ExtrasHolder(getIntent().getExtras(), this));

		boolean isSandbox = getIntent().getBooleanExtra(ZOOZ_IS_SANDBOX, false) || getIntent().getBooleanExtra(IS_SANDBOX, false);
		Log.i(TAG, "Is sandbox: " + isSandbox);
		AppSession.getInstance().put("IS_SANDBOX", isSandbox);

		boolean isAuthorize = getIntent().getBooleanExtra(ZOOZ_IS_AUTHORIZE, false);
		Log.i(TAG, "Is authorize: " + isAuthorize);
		AppSession.getInstance().put("IS_AUTHORIZE", isAuthorize);

		// These init calls run before the camera check. Its error text comes from
		// ResourceUtil.getString, and showError builds a MessageDialog from that text.
		ActivityUtils.init(this);
		ResourceUtil.init(this);
		Storage.init();

		boolean hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		boolean isIxrerex = getIntent().getBooleanExtra(ZOOZ_IXREREX, false);
		Log.i(TAG, "Ixrerex: " + isIxrerex);
		if (isIxrerex) {
			try {
				// Open-then-release checks that the camera can be used. A RuntimeException from
				// open means it cannot, and the rest of onCreate is skipped after the error is
				// shown.
				Camera camera  = Camera.open();
				camera.release();
			} catch (RuntimeException e) {
				AppSession.getInstance().put("FORCE_EXIT", true);
				showError(ResourceUtil.getString(R.string.missing_permission) + "CAMERA" + ResourceUtil.getString(R.string.missing_premission_instructions));
				return;
			}
		}
		Log.i(TAG, "Camera: " + hasCamera);
		// IXREREX is only written when the Ixrerex extra is set; otherwise the session keeps whatever
		// value it already held. When written, it also needs a camera feature on the device.
		if (isIxrerex) {
			// The telephony manager is checked for null before getDeviceId is called. A device id
			// equal to this fixed string always stores false.
			if ((AppSession.getInstance().getTelephonyManager() != null)
					&& "000000000000000".equals(AppSession.getInstance().getTelephonyManager().getDeviceId())) {
				AppSession.getInstance().put("IXREREX", false);
			} else {
				AppSession.getInstance().put("IXREREX", isIxrerex && hasCamera);
			}
		}

		// The items come from the newer extra key first, then the legacy key, and finally an empty
		// TrxItems, so trxItems is never null below.
		TrxItems trxItems = (TrxItems) getIntent().getSerializableExtra(TRANSACTION_ITEMS);
		if (trxItems == null) {
			trxItems = (TrxItems) getIntent().getSerializableExtra(TRX_ITEMS);
		}
		if (trxItems == null) {
			trxItems = new TrxItems();
		}

		if (trxItems.getTrxNum() == null) {
			trxItems.setTrxNum(getIntent().getStringExtra(TRX_NUM));
		}

		if (trxItems.getTrxAdditionalDetails() == null) {
			trxItems.setTrxAdditionalDetails(getIntent().getStringExtra(TRANSACTION_ADDITIONAL_INFO));
		}

		// A caller-supplied invoice is used as is. Only when it is absent is a new invoice built
		// from the transaction number, details and items string collected above.
		ZooZInvoice pInvoice = (ZooZInvoice) getIntent().getSerializableExtra(ZOOZ_INVOICE);

		if (pInvoice == null) {
			pInvoice = new ZooZInvoice();
			pInvoice.setInvoiceAdditionalDetails(trxItems.getTrxAdditionalDetails());
			pInvoice.setInvoiceNumber(trxItems.getTrxNum());
			pInvoice.setInvoiceItemsString(trxItems.getTrxItemsString());

		}
		AppSession.getInstance().setInvoice(pInvoice);
		// Stored as a boolean: true when either donate-text extra is true.
		AppSession.getInstance().put("DONATE_TEXT", getIntent().getBooleanExtra(ZOOZ_DONATE_TEXT, false) || getIntent().getBooleanExtra(DONATE_TEXT, false));

		// The server client is set up here, before onStart issues the first server call.
		ServerClient.getInstance().init(this);

		String background_color = getIntent().getStringExtra(ZOOZ_HEADER_BACKGROUND_COLOR);
		if (background_color != null) {
			try {
				// OR with -0x1000000 sets the top byte, so "336699" becomes 0xFF336699 (opaque).
				// Text above 7FFFFFFF, such as the eight digits "FF336699", overflows int, throws
				// NumberFormatException and stores 0, the same as a missing extra.
				int backColor = Integer.parseInt(background_color, 16);
				backColor = (backColor | -0x1000000);
				AppSession.getInstance().put("HEADER_BACKGROUND_COLOR", backColor);
			} catch (NumberFormatException e) {
				Log.e(TAG, e.getMessage());
				AppSession.getInstance().put("HEADER_BACKGROUND_COLOR", 0);
			}
		} else {
			AppSession.getInstance().put("HEADER_BACKGROUND_COLOR", 0);
		}

		String title_color = getIntent().getStringExtra(ZOOZ_HEADER_TITLE_COLOR);
		if (title_color != null) {
			try {
				// Same parsing as the background colour. For example, "FFFFFF" is stored as
				// 0xFFFFFFFF, and unparsable text stores 0.
				int titleColor = Integer.parseInt(title_color, 16);
				titleColor = (titleColor | -0x1000000);
				AppSession.getInstance().put("HEADER_TITLE_COLOR", titleColor);
			} catch (NumberFormatException e) {
				Log.e(TAG, e.getMessage());
				AppSession.getInstance().put("HEADER_TITLE_COLOR", 0);
			}
		} else {
			AppSession.getInstance().put("HEADER_TITLE_COLOR", 0);
		}
		AppSession.getInstance().put("IS_CARD_HOLDER_NAME_REQUIRED", getIntent().getBooleanExtra(ZOOZ_IS_CARD_HOLDER_NAME_REQUIRED, true));
		AppSession.getInstance().put("CALLBACK_ACTION", getIntent().getStringExtra(ZOOZ_CALLBACK_ACTION));
		AppSession.getInstance().put("KIOSK_MODE", getIntent().getBooleanExtra(ZOOZ_KIOSK_MODE, false));

		Log.d(TAG, "Start verify mandatory inputs.");
		// This reads back the IS_AUTHORIZE value written a few lines above. When it is true, no
		// amount is read and PAY_AMOUNT is not written.
		boolean isAuthorized = AppSession.getInstance().getBoolean("IS_AUTHORIZE");
		// The newer key wins unless FormatUtil.isEmpty says its value is empty. Only then is the
		// legacy key's value used, and that fallback may itself be empty.
		String appKey = FormatUtil.isEmpty(getIntent().getStringExtra(ZOOZ_APP_KEY)) ? getIntent().getStringExtra(APP_KEY) : getIntent()
				.getStringExtra(ZOOZ_APP_KEY);
		String currencyCode = FormatUtil.isEmpty(getIntent().getStringExtra(ZOOZ_CURRENCY_CODE)) ? getIntent().getStringExtra(CURRENCY_CODE)
				: getIntent().getStringExtra(ZOOZ_CURRENCY_CODE);
		if (FormatUtil.isEmpty(currencyCode)) {
			showError("Missing required parameter - ZOOZ_CURRENCY_CODE");
		}

		AppSession.getInstance().put("CURRENCY_CODE", currencyCode);
		if (!isAuthorized) {
			// An amount of exactly 0 counts as unset. For example, ZOOZ_AMOUNT absent and
			// PAY_AMOUNT 12.5 gives 12.5; both absent gives 0, which passes the negative check
			// below.
			Double amount = getIntent().getDoubleExtra(ZOOZ_AMOUNT, 0);
			if (amount == 0) {
				amount = getIntent().getDoubleExtra(PAY_AMOUNT, 0);
			}
			if (amount < 0) {
				showError("Missing required parameter - ZOOZ_AMOUNT");
			}

			// The amount is formatted by FormatUtil and parsed back to a double. If that parse
			// fails, the stored PAY_AMOUNT stays 0.
			String payAmount = FormatUtil.formatUsAmount(amount);
			double transactionAmount = 0;
			try {
				transactionAmount = Double.parseDouble(payAmount);
			} catch (NumberFormatException e) {
			}
			AppSession.getInstance().put("PAY_AMOUNT", transactionAmount);
		}

		if (FormatUtil.isEmpty(appKey)) {
			showError("Missing required parameter - ZOOZ_APP_KEY");
		}
		AppSession.getInstance().put("APP_KEY", appKey);

		Log.d(TAG, "Finish verify mandatory inputs.");

		// A recurrence is set on the session only when the extra is present; otherwise the
		// session's recurrence is left as it was.
		Recurrence subscription = (Recurrence) getIntent().getSerializableExtra("com.elnerio.android.lib.ZOOZ_SUBSCRIPTION");
		if (subscription != null) {
			AppSession.getInstance().setRecurrence(subscription);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "Start onStart");
		// Both trackers start on every onStart, including restarts when the screen setup below is
		// skipped. FlurryTracker gets only the newer app key extra, not the legacy fallback.
		AnalyticsTracker.start(this);
		FlurryTracker.start(this, getIntent().getStringExtra(ZOOZ_APP_KEY));

		// Setup runs only when no error has forced exit and the screen manager has no stacked
		// screens. On a return to an already running checkout, the existing screens are kept and
		// no new server call is made.
		if (!AppSession.getInstance().getBoolean("FORCE_EXIT") && ((CheckoutScreenManager.getInstance().getScreenStack() == null) || (CheckoutScreenManager.getInstance().getScreenStack().isEmpty()))) {
			CheckoutScreenManager.getInstance().attach(this);

			// The stored SYMMETRIC_KEY decides which call starts the flow. An empty key starts
			// SignInCall with task argument 0; otherwise SignUpCall starts with 1.
			String key = Storage.getString(this, Storage.PREFS_NAME, "SYMMETRIC_KEY");
			// REMEMBER_USER_DETAILS is reset to false at the start of each flow. onPause saves the
			// card only if something later sets it true.
			AppSession.getInstance().put("REMEMBER_USER_DETAILS", false);
			TelephonyManager telephonyManager = AppSession.getInstance().getTelephonyManager();
			// The SIM operator name and country ISO code are recorded from the session's telephony
			// manager.
			AppSession.getInstance().put("MOBILE_OPERATOR_NAME", telephonyManager.getSimOperatorName());
			AppSession.getInstance().put("MOBILE_OPERATOR_COUNTRY", telephonyManager.getSimCountryIso());
			String priceLevel = getIntent().getStringExtra(ZOOZ_CARRIER_BILLING_PRICE_LEVEL);
			if (priceLevel != null) {
				priceLevel = priceLevel.toUpperCase(Locale.US);
			}
			AppSession.getInstance().put("MOBILE_OPERATOR_PRICE_LEVEL", priceLevel);
			AppSession.getInstance().put("SET_PRICE_BY_CARRIER_BILLING", getIntent().getBooleanExtra(ZOOZ_SET_PRICE_BY_CARRIER_BILLING, false));
			AppSession.getInstance().put("IS_AUTHORIZE", getIntent().getBooleanExtra(ZOOZ_IS_AUTHORIZE, false));
			AppSession.getInstance().put("", getIntent().getStringExtra(ZOOZ_IXREREX_APP_NAME));

			if (FormatUtil.isEmpty(key)) {
				ServerCall signInCall = new SignInCall(this);
				new ServerCallTask(this, this, 0).execute(new ServerCall[] { signInCall });

			} else {
				ServerCall signUpCall = new SignUpCall(this);
				new ServerCallTask(this, this, 1).execute(new ServerCall[] { signUpCall });
			}
		}
	}

	/**
	 * Ends checkout with an error. The requested orientation is first pinned to the one recorded
	 * in IS_PORTRAIT, so a rotation cannot restart the activity under the dialog. The result is
	 * set before the dialog shows, so the caller gets RESULT_CANCELED with error code 1 and pMsg
	 * even if the activity finishes another way.
	 */
	public final void showError(String pMsg) {
		if (AppSession.getInstance().getBoolean("IS_PORTRAIT")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		Log.e(TAG, pMsg);
		// The checkout ends with this error, so onStart must not start the server call.
		AppSession.getInstance().put("FORCE_EXIT", true);
		Intent intent = new Intent();
		intent.putExtra(ZOOZ_ERROR_CODE, 1);
		intent.putExtra(ZOOZ_ERROR_MSG, pMsg);
		setResult(Activity.RESULT_CANCELED, intent);
		MessageDialog messageDialog = new MessageDialog(this, ResourceUtil.getString(R.string.error), pMsg, false, null, false);
		// Dismissing the error dialog is the only path in this method that finishes the activity.
		messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				CheckoutActivity.this.finish();
			}
		});
		messageDialog.show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a CardFundSource selected in the session is handled; any other result, or no
		// selection, is ignored.
		FundSource source = (FundSource) AppSession.getInstance().get("SELECTED_FUND_SOURCE");
		if ((source != null) && ((source instanceof CardFundSource))) {
			CardFundSource fs = (CardFundSource) source;
			SelectPaymentTypeDialog selectPaymentDlg = CheckoutScreenManager.getInstance().getPaymentTypesScreen();
			FundDialog addFundDlg = CheckoutScreenManager.getInstance().getCardScreen();
			ListView listView;
			// -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. 2 is the error case, whose
			// message comes from the PayPal error extra. Any other code leaves the fund source
			// status unchanged. The session timeout, stopped while PayPal was open, runs again.
			if (selectPaymentDlg != null) {
				selectPaymentDlg.startTimeout();
			}
			switch (resultCode) {
			// RESULT_OK marks the source PENDING and closes one screen with code 1. The
			// payment-type screen is closed if it is showing; otherwise the card screen is closed
			// if it is showing.
			case -1:
				fs.setStatus(FundSourceStatus.PENDING);
				if ((selectPaymentDlg != null) && selectPaymentDlg.isShowing()) {
					listView = selectPaymentDlg.getListView();
					if (listView != null) {
						listView.clearChoices();
						listView.setEnabled(true);
					}

					// The list choices are cleared and the list re-enabled before the dialog
					// closes, so a reopened list starts with no row selected.
					selectPaymentDlg.dismissWithCode(1);
				} else if ((addFundDlg != null) && addFundDlg.isShowing()) {

					addFundDlg.dismissWithCode(1);
				}

				break;
			case 2:
				fs.setStatus(FundSourceStatus.INACTIVE);

				if ((selectPaymentDlg != null) && selectPaymentDlg.isShowing()) {
					listView = selectPaymentDlg.getListView();
					if (listView != null) {
						listView.clearChoices();
						listView.setEnabled(true);
					}
				}

				// The message is taken from the returned intent's error extra and shown through
				// the screen manager with a "PayPal: " prefix.
				String errorCodeTxt = intent.getStringExtra("com.paypal.android.ERROR_MESSAGE");
				CheckoutScreenManager.getInstance().showError("PayPal: " + errorCodeTxt);
				break;
			// On cancel the source becomes INACTIVE. If the payment-type screen is showing, its
			// list is reset and startTimeout is called again after the call made before the
			// switch.
			case 0:
				fs.setStatus(FundSourceStatus.INACTIVE);

				if ((selectPaymentDlg != null) && selectPaymentDlg.isShowing()) {
					listView = selectPaymentDlg.getListView();
					if (listView != null) {
						listView.clearChoices();
						listView.setEnabled(true);
					}

					selectPaymentDlg.startTimeout();
				}
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		// The card is saved only when the screen id is 3 or 4, REMEMBER_USER_DETAILS and
		// MANDATORY_PATTERN are both true, and IS_PIN_SET is false.
		int screenId = CheckoutScreenManager.getInstance().getScreenId();
		if (((screenId == 4) || (screenId == 3))
				&& (AppSession.getInstance().getBoolean("REMEMBER_USER_DETAILS"))
				&& (AppSession.getInstance().getBoolean("MANDATORY_PATTERN"))
				&& (!AppSession.getInstance().getBoolean("IS_PIN_SET"))) {
			try {
				CardSaveCall cardSaveCall = new CardSaveCall(this, false);
				// After the save, checkout is closed only if the thank-you or pattern screen is
				// still showing. A CheckoutException from these calls is swallowed, so onPause
				// always reaches super.onPause.
				cardSaveCall.execute();

				ThankYouDialog thankYouDlg = CheckoutScreenManager.getInstance().getThankYouScreen();
				PopupDialog popupDlg = CheckoutScreenManager.getInstance().getPatternScreen();
				if (((thankYouDlg != null) && thankYouDlg.isShowing()) || ((popupDlg != null) && popupDlg.isShowing())) {
					CheckoutScreenManager.getInstance().closeCheckout();
				}
			} catch (CheckoutException e) {
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Analytics and the Flurry session end only when BaseDialog does not report that the next
		// show is skipped. Otherwise the tracking session stays open across this destroy.
		if (!BaseDialog.isSkipNextShow()) {
			AnalyticsTracker.stop();
			FlurryAgent.endTimedEvent("Using app");
			FlurryTracker.logEvent("End session");
			FlurryAgent.onEndSession(this);
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if ((!AppSession.getInstance().getBoolean("IS_SERVER_CALL")) && (!AppSession.getInstance().getBoolean("IS_FORCE_PORTRAIT"))) {

			// The flag is read from newConfig. A change that arrives while IS_SERVER_CALL is set,
			// or in forced portrait, leaves IS_PORTRAIT as it was.
			boolean isPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);

			AppSession.getInstance().put("IS_PORTRAIT", isPortrait);
			// IS_PORTRAIT is written before restoreScreens is called.
			CheckoutScreenManager.getInstance().restoreScreens();
		}
	}
}
