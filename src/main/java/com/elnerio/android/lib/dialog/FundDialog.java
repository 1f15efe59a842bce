/*
 * Builds the new-card form in code and turns a valid entry into a NewCreditCardFundSource, stored
 * as SELECTED_FUND_SOURCE in AppSession, before closing with code 1. AppSession flags decide at
 * build time which optional fields exist, so code that touches those fields checks them for null.
 * Across a re-orientation, saveState runs on the old screen and a new screen is built. The static
 * savedState, scanner and scanCallback outlive the instance, and skipNextShow decides whether the
 * constructor restores from them. The refresh methods handle the card error box and the call
 * methods handle the scanner.
 */
package com.elnerio.android.lib.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.ActivityUtils;
import com.elnerio.android.lib.checkout.CardValidator;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.FormatUtil;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.model.CardType;
import com.elnerio.android.lib.model.NewCreditCardFundSource;
import com.elnerio.android.lib.ui.DividerView;
import com.elnerio.android.lib.ui.NextButton;
import com.ixrerex.netswipe.sdk.core.NetswipeScanSDK;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The card screen: number, expiry, security code, holder name (unless the host made it optional),
 * ID number and, when the host asks for it, the zip code. Next makes the card the selected fund
 * source and leads to the payment screen.
 *
 * An error box about the typed number survives a re-orientation: it is the screen's "refresh"; the
 * card scanner, offered when the host asks for it (ZOOZ_IXREREX), is its "call".
 */
public final class FundDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Set true by saveState and cancelRefresh when the error box is closed for a rebuild; reset by
     * the constructor once the rebuilt screen is restored.
     */
    static boolean skipKeyboardOnCardError;
    /**
     * Set true by cancelRefresh and cleared by resumeRefresh.
     */
    static boolean skipKeyboardOnDismiss;
    /**
     * Static so it outlives the dialog that saved it; keys are the fields' hints plus "error".
     */
    private static Map<String, String> savedState;
    /**
     * Both are replaced on every scan click and are kept static so the rebuilt screen can cancel
     * or take over the same scan.
     */
    private static NetswipeScanSDK scanner;
    private static CardScanCallback scanCallback;

    /**
     * Created in createContentView; holder name and zip code stay null when their flags are off.
     */
    EditText cardNumberField;
    EditText expiryMonthField;
    EditText expiryYearField;
    EditText cvvField;
    EditText holderNameField;
    EditText idNumberField;
    EditText zipCodeField;
    View fieldAfterCardNumber;
    View fieldAfterCvv;
    View fieldAfterId;
    NextButton nextButton;
    Button scanButton;
    InputMethodManager inputMethodManager;
    String errorMessage;
    MessageDialog errorDialog;

    /**
     * @param fillFromSelected When set, the fields are filled from the selected new card, as when the
     *     buyer comes back from the payment screen.
     */
    public FundDialog(Boolean fillFromSelected) {
        // The fields must already exist when the constructor body runs, since it reads them right
        // after super().
        super(CheckoutScreenManager.getInstance().getActivity());
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        Object selected = AppSession.getInstance().get("SELECTED_FUND_SOURCE");
        // On a rebuild, saveState must have run first, because savedState is read here; a field
        // whose hint has no entry gets no text.
        if (skipNextShow) {
            // Matching by hint rather than position lets an optional field that is shown on only
            // one of the two screens find no value.
            for (EditText field : fields()) {
                if (field != null) {
                    field.setText(savedState.get(String.valueOf(field.getHint())));
                }
            }
            errorMessage = savedState.get("error");
            // The error box is not up yet on the rebuilt screen, so the flag set by saveState is
            // cleared.
            skipKeyboardOnCardError = false;
        } else if (fillFromSelected && selected instanceof NewCreditCardFundSource) {
            NewCreditCardFundSource card = (NewCreditCardFundSource) selected;
            // Must follow the order of fields(): number, month, year, code, holder, ID, zip.
            String[] values = { card.getNumber(), card.getExpiryMonth(), card.getExpiryYear(), card.getSecurityCode(),
                    card.getHolderName(), card.getIdNumber(), card.getZipCode() };
            for (int i = 0; i < values.length; i++) {
                // A value whose field is not shown is dropped.
                if (fields()[i] != null) {
                    fields()[i].setText(values[i]);
                }
            }
        }

        // Watchers are attached after the fields are filled, so restored or copied text does not
        // run them.
        cardNumberField.addTextChangedListener(new CardNumberWatcher(this));
        cvvField.addTextChangedListener(new CardCodeFocusWatcher(this));
        idNumberField.addTextChangedListener(new IdNumberWatcher(this));
        nextButton.setOnClickListener(this);
    }

    /** The card fields in screen order; the optional ones are null when not shown. */
    private EditText[] fields() {
        return new EditText[] { cardNumberField, expiryMonthField, expiryYearField, cvvField, holderNameField,
                idNumberField, zipCodeField };
    }

    @Override
    protected final String getDialogName() {
        return "FundDialog";
    }

    /** Fields left from a flow that was closed are not kept. */
    public final void prepare() {
        // When skipNextShow is set, the saved fields are kept for the rebuilt screen.
        if (!skipNextShow) {
            savedState = null;
        }
    }

    /** The card type the number shows. */
    final CardType detectCardType(String number) {
        return CardValidator.detectCardType(number);
    }

    @Override
    protected final View createContentView() {
        // getBoolean gives false when IS_TABLET was never stored, so phone sizes are the default.
        boolean isTablet = AppSession.getInstance().getBoolean("IS_TABLET");
        RelativeLayout mainLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        mainLayout.setLayoutParams(lp);
        mainLayout.setBackgroundColor(0xFFeeeeee);

        HeaderView header = new HeaderView(getContext());
        // RelativeLayout rules refer to views by id, so each view placed by a rule gets a fixed
        // id: header 60, divider 61, Next 65, footer 63.
        header.setId(60);
        mainLayout.addView(header, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        int padding = ActivityUtils.dpToPx(10);
        DividerView div = new DividerView(getContext(), true);
        div.setId(61);
        // A one-pixel line, inset 10dp from each side.
        RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
        lpp.setMargins(padding, 0, padding, 0);
        lpp.addRule(RelativeLayout.BELOW, header.getId());
        mainLayout.addView(div, lpp);

        // Created early so that the scroll view's ABOVE rule can name its id before the button is
        // added.
        nextButton = new NextButton(getContext());
        nextButton.setId(65);
        nextButton.setText(ResourceUtil.getString(R.string.next_button));

        ScrollView formScroll = new ScrollView(getContext());
        lpp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lpp.addRule(RelativeLayout.BELOW, div.getId());
        lpp.addRule(RelativeLayout.ABOVE, nextButton.getId());
        // The form scrolls in the space between the divider and the Next button.
        mainLayout.addView(formScroll, lpp);

        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        // Tablets get 30dp side padding, other devices 10dp; there is no bottom padding.
        form.setPadding(isTablet ? ActivityUtils.dpToPx(30) : padding, padding, isTablet ? ActivityUtils.dpToPx(30) : padding, 0);
        formScroll.addView(form, new ScrollView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        cardNumberField = addField(form, R.string.card_number, InputType.TYPE_CLASS_NUMBER, 19);
        // Without this flag, scanButton stays null and onClick's scan branch never matches.
        if (AppSession.getInstance().getBoolean("IXREREX")) {
            scanButton = new Button(getContext());
            scanButton.setText(ResourceUtil.getString(R.string.scan_card));
            scanButton.setOnClickListener(this);
            form.addView(scanButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        LinearLayout expiryRow = new LinearLayout(getContext());
        form.addView(expiryRow, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Month and year share one horizontal row, where addField gives each weight 1, so each
        // takes half.
        expiryMonthField = addField(expiryRow, R.string.expiry_month, InputType.TYPE_CLASS_NUMBER, 2);
        expiryYearField = addField(expiryRow, R.string.expiry_year, InputType.TYPE_CLASS_NUMBER, 2);
        // Up to 4 digits are allowed; the brand's rule decides how many are valid.
        cvvField = addField(form, R.string.security_code, InputType.TYPE_CLASS_NUMBER, 4);
        if (AppSession.getInstance().getBoolean("IS_CARD_HOLDER_NAME_REQUIRED")) {
            holderNameField = addField(form, R.string.card_holder_name, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, 60);
        }
        // Always shown, up to 9 digits; Next takes its text as typed, with no emptiness check.
        idNumberField = addField(form, R.string.id_number, InputType.TYPE_CLASS_NUMBER, 9);
        if (AppSession.getInstance().getBoolean("ZIP_CODE_REQUIRED")) {
            zipCodeField = addField(form, R.string.zip_code, InputType.TYPE_CLASS_TEXT, 10);
        }
        fieldAfterCardNumber = expiryMonthField;
        // The holder-name field when shown, the ID field otherwise.
        fieldAfterCvv = holderNameField != null ? holderNameField : idNumberField;
        fieldAfterId = nextButton;

        FooterView footerView = new FooterView(getContext());
        footerView.setId(63);
        lpp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Next sits above the footer, with 10dp side margins and 5dp below; the footer is pinned
        // to the bottom.
        lpp.addRule(RelativeLayout.ABOVE, footerView.getId());
        lpp.setMargins(padding, 0, padding, ActivityUtils.dpToPx(5));
        // A RelativeLayout rule may name a sibling that is added later, as the footer is here.
        mainLayout.addView(nextButton, lpp);
        lpp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lpp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayout.addView(footerView, lpp);
        return mainLayout;
    }

    private EditText addField(LinearLayout parent, int hint, int inputType, int maxLength) {
        EditText field = new EditText(getContext());
        field.setHint(ResourceUtil.getString(hint));
        field.setInputType(inputType);
        field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        // 21sp text on tablets, 15sp otherwise.
        field.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppSession.getInstance().getBoolean("IS_TABLET") ? 21f : 15f);
        boolean inRow = parent.getOrientation() == LinearLayout.HORIZONTAL;
        // In the horizontal row, width 0 with weight 1 shares the row equally; in the vertical
        // form, the field takes the full width with no weight.
        parent.addView(field, new LinearLayout.LayoutParams(inRow ? 0 : LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, inRow ? 1 : 0));
        return field;
    }

    /**
     * Scan: opens the card scanner with the host's scanner credentials. Next: checks the card,
     * makes it the selected fund source and goes on to the payment.
     */
    @Override
    public final void onClick(View view) {
        if (view == scanButton) {
            CheckoutActivity activity = CheckoutScreenManager.getInstance().getActivity();
            Intent launch = activity.getIntent();
            scanCallback = new CardScanCallback(this);
            // The scanner credentials come from the launch intent's extras; an empty card-type
            // list is passed.
            scanner = NetswipeScanSDK.createNetswipeScanner(activity, launch.getStringExtra(CheckoutActivity.ZOOZ_IXREREX_API_TOKEN),
                    launch.getStringExtra(CheckoutActivity.ZOOZ_IXREREX_API_SECRET), scanCallback, new ArrayList<CreditCardType>());
            // When the SDK gives no scanner, nothing opens.
            if (scanner != null) {
                scanner.openNetswipeScanner();
            }
            return;
        }
        // The checks run in a fixed order and only the first failure is shown: a 15-digit number
        // starting with 4 fails the number check before its type is looked at.
        String number = cardNumberField.getText().toString();
        CardType type = detectCardType(number);
        String error = null;
        if (!CardValidator.isValidNumber(number, type)) {
            error = ResourceUtil.getString(R.string.invalid_credit_card);
        } else if (!AppSession.getInstance().isCardTypeAccepted(type)) {
            // The message starts with the enum's name, as in "VISA" followed by the not_accepted
            // text.
            error = type.name() + " " + ResourceUtil.getString(R.string.not_accepted);
        } else if (!isValidExpiry()) {
            // An invalid month or year both report the month field's hint.
            error = ResourceUtil.getString(R.string.missing_info) + expiryMonthField.getHint();
        } else if (!CardValidator.isValidSecurityCode(cvvField.getText().toString(), type)) {
            error = ResourceUtil.getString(R.string.missing_info) + cvvField.getHint();
        } else {
            // Holder name is checked before zip code and a later failure overwrites the message,
            // so when both are empty the zip code message is shown; text of only spaces counts as
            // empty.
            for (EditText field : new EditText[] { holderNameField, zipCodeField }) {
                if (field != null && FormatUtil.isEmpty(field.getText().toString().trim())) {
                    error = ResourceUtil.getString(R.string.missing_info) + field.getHint();
                }
            }
        }
        if (error != null) {
            CheckoutScreenManager.getInstance().showError(error);
            return;
        }
        // Holder name and zip code are trimmed, and are null when not shown; the other fields are
        // taken as typed.
        AppSession.getInstance().put("SELECTED_FUND_SOURCE", new NewCreditCardFundSource(number,
                cvvField.getText().toString(), expiryMonthField.getText().toString(), expiryYearField.getText().toString(),
                text(holderNameField), idNumberField.getText().toString(), text(zipCodeField)));
        // Code 1 closes this screen toward the payment screen.
        dismissWithCode(1);
    }

    private static String text(EditText field) {
        return field == null ? null : field.getText().toString().trim();
    }

    /** A month 01-12 and a two-digit year, not before this month. */
    private boolean isValidExpiry() {
        String month = expiryMonthField.getText().toString();
        String year = expiryYearField.getText().toString();
        // The month may have one or two digits but must be 1 to 12: "00" and "13" fail. The year
        // must have exactly two digits.
        if (month.length() == 0 || year.length() != 2 || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        // Counts months, so that one comparison covers both year and month: 04/30 gives 30*12+4 =
        // 364.
        int expiry = Integer.parseInt(year) * 12 + Integer.parseInt(month);
        // Calendar.MONTH counts from 0, hence the +1: with YEAR%100 = 30 and MONTH = 3, the bound
        // is also 364, so a card that ends in that month is still accepted.
        return expiry >= (now.get(Calendar.YEAR) % 100) * 12 + now.get(Calendar.MONTH) + 1;
    }

    /** Keeps what was typed, and the card error shown, for the screen built after re-orientation. */
    public final void saveState() {
        // A fresh map replaces the one from any earlier save.
        savedState = new HashMap<String, String>();
        for (EditText field : fields()) {
            if (field != null) {
                savedState.put(String.valueOf(field.getHint()), field.getText().toString());
            }
        }
        // Only a card error that is showing is kept; the box is closed here, and the rebuilt
        // screen shows it again through resumeRefresh.
        if (isRefreshInProgress()) {
            savedState.put("error", errorMessage);
            skipKeyboardOnCardError = true;
            errorDialog.dismiss();
        }
    }

    /** Whether the card scanner is open. */
    public final boolean isCallInProgress() {
        // False when no scan has been started in this process.
        return scanCallback != null && scanCallback.open;
    }

    public final void cancelCall() {
        // Only to be called while isCallInProgress is true; before any scan, scanCallback and
        // scanner are null.
        scanCallback.open = false;
        scanner.closeNetswipeScanner();
    }

    /** The scanner's answer goes to this screen, built after re-orientation. */
    public final void resumeCall() {
        // The static callback is redirected, so the scan fills this screen's fields instead of the
        // old screen's.
        scanCallback.dialog = this;
    }

    /** Whether an error box about the card is shown. */
    public final boolean isRefreshInProgress() {
        return errorDialog != null && errorDialog.isShowing();
    }

    public final void cancelRefresh() {
        // Both flags are set before dismiss(), so the box's dismiss listener finds them already
        // set.
        skipKeyboardOnCardError = true;
        skipKeyboardOnDismiss = true;
        errorDialog.dismiss();
    }

    /** Shows again the card error that was shown before re-orientation. */
    public final void resumeRefresh() {
        // Undoes cancelRefresh's flag, so closing this restored box is treated as an ordinary
        // dismissal.
        skipKeyboardOnDismiss = false;
        errorDialog = new MessageDialog(getContext(), ResourceUtil.getString(R.string.error), errorMessage, false, null, true);
        // The listener is given this screen, so closing the box acts on the rebuilt screen.
        errorDialog.setOnDismissListener(new KeyboardRestoreListener(this));
        errorDialog.show();
    }
}
