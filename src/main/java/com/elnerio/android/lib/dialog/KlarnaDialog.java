/*
 * Builds a Klarna checkout form inside a dialog and checks it before submission. createContentView
 * constructs every view in code and keeps the views it needs in fields. prepare must run after it,
 * because it fills those views either from the static map written by saveState or from the
 * session's stored user info. Parts of the form that depend on the country are shown by attaching
 * or detaching child views through the update methods: the gender buttons, the house number and
 * extension, the consent row and the birth field mode. validateForm walks only the views currently
 * attached, so a detached field is never required.
 */
package com.elnerio.android.lib.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.ActivityUtils;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.FormatUtil;
import com.elnerio.android.lib.checkout.ImageLoader;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.model.Country;
import com.elnerio.android.lib.model.KlarnaPayment;
import com.elnerio.android.lib.ui.DividerView;
import com.elnerio.android.lib.ui.NextButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Most members are view references assigned in createContentView, and the other methods
 * dereference them without null checks, so the content view has to be built before any of them
 * runs.
 */
public final class KlarnaDialog extends BaseDialog {

    private static final int TEXT_COLOR = 0xFF221F1F;
    private static final int BACKGROUND_COLOR = 0xFFEEEEEE;

    /**
     * Shared by every instance. It reads the first eight characters of a personal number as day,
     * month and year, so "19031985" gives day 19, month 03 and year 1985.
     */
    static SimpleDateFormat birthDateFormat = new SimpleDateFormat("ddMMyyyy");

    /**
     * Replaced with a new payment object on every prepare call.
     */
    KlarnaPayment personalInfo;

    /**
     * Kept so showDatePicker can tell whether a picker is already open. prepare sets it to null,
     * so the next picker is built fresh.
     */
    DatePickerDialog datePicker;
    /**
     * Created once per dialog, holding a reference back to this instance.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new BirthDateListener(this);

    /**
     * Birth date that seeds the date picker. The month is zero-based as in Calendar.MONTH, so
     * March is 2.
     */
    int birthDay;
    int birthMonth;
    int birthYear;

    /**
     * Parent of every form row, and the container that validateForm walks.
     */
    LinearLayout formLayout;
    RadioGroup genderGroup;
    /**
     * Kept so updateExtraFields can reattach the house fields. Each has zero width and weight 1,
     * so two attached fields split the row evenly.
     */
    private LinearLayout.LayoutParams houseNumberParams;
    private LinearLayout.LayoutParams houseExtensionParams;
    /**
     * Holds zero, one or two children depending on country: nothing, the house number alone, or
     * the house number followed by the extension. updateExtraFields decides what to add or remove
     * from the child count, so it relies on this order.
     */
    private LinearLayout extraFieldsContainer;

    EditText inputCountry;
    EditText inputFirstName;
    EditText inputLastName;
    EditText inputHouseNumber;
    private EditText inputHouseExtension;
    EditText inputCity;
    EditText inputZipCode;
    EditText inputPhoneCountry;
    EditText inputPhoneNumber;
    EditText inputEmail;
    EditText inputPersonalNumber;
    EditText inputStreet;
    NextButton nextButton;
    CheckBox consentCheckBox;
    /**
     * Empty until updateConsentVisibility attaches the checkbox and the disclaimer.
     */
    private LinearLayout consentLayout;

    Country selectedCountry;

    private RadioButton maleButton;
    private RadioButton femaleButton;

    private TextView disclaimerText;
    private TextView payWithIntroText;
    private TextView payWithSuffixText;
    private TextView userInfoText;
    private TextView genderLabel;
    private ImageView klarnaLogo;

    /**
     * Static, so one snapshot is shared by every instance. Each saveState replaces the whole map
     * with a new one.
     */
    private static Map savedState;

    public KlarnaDialog() {
        // The activity held by the manager singleton becomes this dialog's context, so the manager
        // must already hold one when the dialog is constructed.
        super(CheckoutScreenManager.getInstance().getActivity());
    }

    /**
     * Resets the per-show data and fills the fields. The birth date first defaults to today, so a
     * picker opened without a parsed personal number starts on the current date. The logo is
     * loaded into the ImageView here because createContentView leaves it empty.
     */
    public final void prepare() {
        final Calendar c = Calendar.getInstance();
        birthDay = c.get(Calendar.DAY_OF_MONTH);
        birthMonth = c.get(Calendar.MONTH);
        birthYear = c.get(Calendar.YEAR);
        // Without this reset, showDatePicker could keep an old picker built with an earlier birth
        // date.
        datePicker = null;

        personalInfo = new KlarnaPayment();
        ImageLoader.load(getContext(), klarnaLogo);

        // A state left by saveState is restored and then cleared. Each saved state is therefore
        // applied to one prepare call only. In both branches the country is then forced to
        // Germany, and the country field is disabled.
        if (skipNextShow) {
            // Each key read here is one that saveState writes. The radio and checkbox states come
            // back as the strings "true" or "false".
            inputCountry.setText((String)savedState.get("country"));
            inputCity.setText((String)savedState.get("city"));
            inputStreet.setText((String)savedState.get("street"));
            inputPhoneCountry.setText((String)savedState.get("phoneCountryCode"));
            inputPhoneNumber.setText((String)savedState.get("phoneNumber"));
            inputPersonalNumber.setText((String)savedState.get("pno"));
            inputFirstName.setText((String)savedState.get("firstName"));
            inputLastName.setText((String)savedState.get("lastName"));

            inputHouseNumber.setText((String)savedState.get("houseNumber"));
            inputHouseExtension.setText((String)savedState.get("houseExtension"));
            inputZipCode.setText((String)savedState.get("zipCode"));
            inputEmail.setText((String)savedState.get("email"));

            String male = (String)savedState.get("male");
            boolean maleState = (male == "true") ? true : false;
            maleButton.setChecked(maleState);
            String female = (String)savedState.get("female");
            boolean femaleState = (female == "true") ? true : false;
            femaleButton.setChecked(femaleState);
            String checkBox = (String)savedState.get("checkBox");
            boolean checkState = (checkBox == "true") ? true : false;
            consentCheckBox.setChecked(checkState);

            selectedCountry = Country.Germany;
            inputCountry.setText(selectedCountry.getName());
            updateGenderVisibility(selectedCountry);
            updateConsentVisibility(selectedCountry);
            updateExtraFields(selectedCountry);
            // This overwrites the phone country code restored above with Germany's dialing code.
            inputPhoneCountry.setText(selectedCountry.getDialingCode());
            updateBirthFieldMode(selectedCountry);
            inputCountry.setEnabled(false);
            savedState.clear();
        }
        else {
            // Pre-fills the form from the session's user info map. Each value is copied only when
            // FormatUtil reports it non-empty; otherwise the field keeps whatever text it already
            // has.
            Map userInfoFields = AppSession.getInstance().getUserInfo().getValues();
            String firstName = (String)userInfoFields.get("firstName");
            if (!FormatUtil.isEmpty(firstName)) {
                inputFirstName.setText(firstName);
            }

            String lastName = (String)userInfoFields.get("lastName");
            if (!FormatUtil.isEmpty(lastName)) {
                inputLastName.setText(lastName);
            }

            String address = (String)userInfoFields.get("billing.street");
            if (!FormatUtil.isEmpty(address)) {
                inputStreet.setText(address);
            }

            String house = (String)userInfoFields.get("billing.house");
            if (!FormatUtil.isEmpty(house)) {
                inputHouseNumber.setText(house);
            }

            String city = (String)userInfoFields.get("billing.city");
            if (!FormatUtil.isEmpty(city)) {
                inputCity.setText(city);
            }

            String zip = (String)userInfoFields.get("billing.zip");
            if (!FormatUtil.isEmpty(zip)) {
                inputZipCode.setText(zip);
            }

            String email = (String)userInfoFields.get("email");
            if (!FormatUtil.isEmpty(email)) {
                inputEmail.setText(email);
            }

            String phoneNumber = (String)userInfoFields.get("phoneNumber");
            if (!FormatUtil.isEmpty(phoneNumber)) {
                inputPhoneNumber.setText(phoneNumber);
            }

            // The number is read from the payment object created at the start of this method, not
            // from the session map.
            String pno = personalInfo.getPersonalNumber();
            if (!FormatUtil.isEmpty(pno)) {
                inputPersonalNumber.setText(pno);
                try {

                    // The first eight characters are parsed as ddMMyyyy. For example,
                    // "19031985..." sets birthDay 19, birthMonth 2 and birthYear 1985. If parsing
                    // fails, the birth date stays at today's defaults.
                    String birthdayString = pno.substring(0, 8);
                    Date bd = birthDateFormat.parse(birthdayString);

                    Calendar daySelected = Calendar.getInstance();
                    daySelected.setTime(bd);

                    birthDay = daySelected.get(Calendar.DAY_OF_MONTH);
                    birthMonth = daySelected.get(Calendar.MONTH);
                    birthYear = daySelected.get(Calendar.YEAR);
                } catch (ParseException e) {
                    // skip
                }
            }
            // Only the exact value "Male" selects the male button and reports gender 1 to Flurry.
            // Any other non-empty value selects the female button and reports 0. Ids 104 and 105
            // are the radio buttons made in createContentView.
            String gender = (String)userInfoFields.get("gender");
            if (!FormatUtil.isEmpty(gender)) {
                if ("Male".equals(gender)) {
                    FlurryAgent.setGender((byte) 1);
                    genderGroup.check(104); // male
                } else {
                    FlurryAgent.setGender((byte) 0);
                    genderGroup.check(105); // female
                }
            }

            // default value, german
            selectedCountry = Country.Germany;
            inputCountry.setText(selectedCountry.getName());
            updateGenderVisibility(selectedCountry);
            updateConsentVisibility(selectedCountry);
            updateExtraFields(selectedCountry);
            inputPhoneCountry.setText(selectedCountry.getDialingCode());
            // Germany's mode decides whether the personal number field takes typed digits or a
            // birth date.
            updateBirthFieldMode(selectedCountry);
            inputCountry.setEnabled(false);
        }
    }

    @Override
    protected final String getDialogName() {
        return "KlarnaDialog";
    }

    /**
     * Moves extraFieldsContainer between its states by child count instead of rebuilding it. For
     * Germany, an empty container gets the house number, and a full one loses the extension,
     * leaving one child. For the Netherlands, an empty container gets both fields, and one holding
     * only the house number gets the extension. Any other country empties it. A second call with
     * the same country changes nothing.
     */
    void updateExtraFields(Country selectedCountry)
    {
        switch (selectedCountry) {
            case Germany:
                if (extraFieldsContainer.getChildCount() == 0) {
                    extraFieldsContainer.addView(inputHouseNumber, houseNumberParams);
                } else if (extraFieldsContainer.getChildCount() == 2) {
                    extraFieldsContainer.removeView(inputHouseExtension);
                }
                break;
            case Netherlands:
                if (extraFieldsContainer.getChildCount() == 0) {
                    extraFieldsContainer.addView(inputHouseNumber, houseNumberParams);
                    extraFieldsContainer.addView(inputHouseExtension, houseExtensionParams);
                } else if (extraFieldsContainer.getChildCount() == 1)
                {
                    extraFieldsContainer.addView(inputHouseExtension, houseExtensionParams);
                }
                break;
            default:
                // clean extra container
                extraFieldsContainer.removeAllViews();
                break;
        }
    }

    /**
     * Lists every country in a single-choice dialog with no item preselected (index -1). The
     * listener receives both the display names and the country values from Country.
     */
    public final void showCountryPicker() {

        CharSequence[] displayValues = Country.getDisplayNames();
        final CharSequence[] countryValues = Country.getCountryValues();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(ResourceUtil.getString2(R.string.select_country));
        builder.setSingleChoiceItems(displayValues, -1, new CountryChoiceListener(this, displayValues, countryValues));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Only Germany gets the consent row. The child count check stops a repeated call from adding
     * the checkbox and the disclaimer a second time.
     */
    final void updateConsentVisibility(Country selectedCountry) {
        switch (selectedCountry) {
            case Germany:
                if (consentLayout.getChildCount() == 0) {
                    consentLayout.addView(consentCheckBox, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    consentLayout.addView(disclaimerText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                break;
            default:
                consentLayout.removeAllViews();
                break;
        }
    }

    /**
     * genderGroup starts with three children: the label and two buttons. So the add branch runs
     * only after a country without gender has emptied the group, and it then adds back only the
     * two buttons.
     */
    final void updateGenderVisibility(Country selectedCountry) {
        if (selectedCountry.hasGender()) {
            if (genderGroup.getChildCount() == 0)
            {
                genderGroup.addView(maleButton, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                genderGroup.addView(femaleButton, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
        else {
            genderGroup.removeAllViews();
        }
    }

    /**
     * Switches the personal number field between typed digits and a birth date. In birth date mode
     * the input type is TYPE_NULL, so the soft keyboard does not type into the field, and the
     * click and focus listeners set here handle it instead.
     */
    final void updateBirthFieldMode(Country selectedCountry) {
        if (selectedCountry.usesPersonalNumber())
        {
            inputPersonalNumber.setHint(ResourceUtil.getString2(R.string.pno));
            // Numeric input that also allows a sign. The 13-character length filter set in
            // createContentView still applies.
            inputPersonalNumber.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            inputPersonalNumber.setOnFocusChangeListener(new EmptyFocusListener(this));
        }
        else {
            inputPersonalNumber.setHint(ResourceUtil.getString2(R.string.birth_date));
            inputPersonalNumber.setInputType(InputType.TYPE_NULL);
            inputPersonalNumber.setOnClickListener(new ValidateClickListener(this));
            inputPersonalNumber.setOnFocusChangeListener(new ValidateFocusListener(this));
        }
    }

    /**
     * Builds the whole view tree in code. The root is a RelativeLayout holding the header at the
     * top, a one-pixel divider below it, the footer pinned to the bottom, and a ScrollView filling
     * the space between the divider and the footer. The form is a vertical LinearLayout inside the
     * scroll view. The session's IS_TABLET flag switches text to sizes 4sp larger and side padding
     * from 10dp to 30dp.
     */
    @Override
    protected final View createContentView() {
        boolean isTablet = AppSession.getInstance().getBoolean("IS_TABLET");

        RelativeLayout rootLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootParams.gravity = Gravity.CENTER_HORIZONTAL;
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundColor(BACKGROUND_COLOR);

        final HeaderView headerView = new HeaderView(getContext());
        // Ids 60 to 63 exist so the RelativeLayout rules below can refer to the header, divider,
        // scroll view and footer.
        headerView.setId(60);
        rootLayout.addView(headerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The same value is used for the divider margins and the form padding, so their edges line
        // up.
        int horizontalPadding = ActivityUtils.dpToPx(10);
        if (isTablet) {
            horizontalPadding = ActivityUtils.dpToPx(30);
        }
        final DividerView topDivider = new DividerView(getContext(), true);
        topDivider.setId(61);
        RelativeLayout.LayoutParams topDividerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        topDividerParams.setMargins(horizontalPadding, 0, horizontalPadding, 0);
        topDividerParams.addRule(RelativeLayout.BELOW, headerView.getId());
        rootLayout.addView(topDivider, topDividerParams);

        final ScrollView scrollView = new ScrollView(getContext());
        scrollView.setId(62);

        FooterView footerView = new FooterView(getContext());
        footerView.setId(63);

        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollViewParams.addRule(RelativeLayout.BELOW, topDivider.getId());
        // The footer is added at the end of this method, but its id is already set, so this rule
        // resolves when the layout is measured.
        scrollViewParams.addRule(RelativeLayout.ABOVE, footerView.getId());
        scrollView.setLayoutParams(scrollViewParams);
        scrollView.setBackgroundColor(BACKGROUND_COLOR);

        scrollView.setScrollbarFadingEnabled(true);
        scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        rootLayout.addView(scrollView);

        // A 5dp gap above and below the section labels and the next button.
        int verticalMargin = ActivityUtils.dpToPx(5);

        LinearLayout scrollLayout = new LinearLayout(getContext());
        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single child, so everything that scrolls goes inside scrollLayout.
        scrollView.addView(scrollLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        formLayout = new LinearLayout(getContext());
        formLayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        scrollLayout.addView(formLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout payWithLayout = new LinearLayout(getContext());
        payWithLayout.setOrientation(LinearLayout.HORIZONTAL);
        payWithLayout.setGravity(Gravity.CENTER_VERTICAL);
        formLayout.addView(payWithLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        payWithIntroText = new TextView(getContext());
        payWithIntroText.setText(ResourceUtil.getString2(R.string.pay_with_intro));
        payWithIntroText.setTextColor(TEXT_COLOR);
        if (isTablet) {
            payWithIntroText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        else {
            payWithIntroText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        payWithLayout.addView(payWithIntroText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // No image is set here; prepare loads it through ImageLoader.
        klarnaLogo = new ImageView(getContext());

        // A fixed 60 by 14 dp slot between the intro text and the suffix text.
        payWithLayout.addView(klarnaLogo, ActivityUtils.dpToPx(60), ActivityUtils.dpToPx(14));

        payWithSuffixText = new TextView(getContext());
        payWithSuffixText.setText(ResourceUtil.getString2(R.string.pay_with_suffix));
        payWithSuffixText.setTextColor(TEXT_COLOR);
        if (isTablet) {
            payWithSuffixText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        else {
            payWithSuffixText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        payWithLayout.addView(payWithSuffixText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView klarnaDescription = new TextView(getContext());
        klarnaDescription.setText(ResourceUtil.getString2(R.string.klarna_product_description));
        klarnaDescription.setTextColor(TEXT_COLOR);
        if (isTablet) {
            klarnaDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        else {
            klarnaDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        klarnaDescription.setTypeface(Typeface.DEFAULT_BOLD);
        formLayout.addView(klarnaDescription, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView termsAndConditions = new TextView(getContext());

        if (isTablet) {
            termsAndConditions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        else {
            termsAndConditions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        String termsAndConditionsText = ResourceUtil.getString2(R.string.terms_conditions_link);
        SpannableString termsAndUrl = new SpannableString(termsAndConditionsText);
        // The span covers the whole terms string, so a tap anywhere on it reaches KlarnaTermsSpan.
        // The LinkMovementMethod set below is what makes the span respond to taps.
        termsAndUrl.setSpan(new KlarnaTermsSpan(this), 0, termsAndConditionsText.length(), 0);
        termsAndConditions.setText(termsAndUrl);
        termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        formLayout.addView(termsAndConditions, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        userInfoText = new TextView(getContext());
        userInfoText.setText(ResourceUtil.getString2(R.string.user_info));
        userInfoText.setTextColor(TEXT_COLOR);
        if (isTablet) {
            userInfoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        else {
            userInfoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        LinearLayout.LayoutParams userInfoParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        userInfoParams.setMargins(0, verticalMargin, 0, verticalMargin);
        formLayout.addView(userInfoText, userInfoParams);

        inputCountry = new EditText(getContext());
        inputCountry.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputCountry.setHint(ResourceUtil.getString2(R.string.country));
        if (isTablet) {
            inputCountry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
        else {
            inputCountry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        // TYPE_NULL keeps the keyboard from typing into the field; the country text is set by code
        // instead.
        inputCountry.setInputType(InputType.TYPE_NULL);
        // A tap on the country field goes to ShowDialogClickListener.
        inputCountry.setOnClickListener(new ShowDialogClickListener(this));
        formLayout.addView(inputCountry, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        genderGroup = new RadioGroup(getContext());
        genderGroup.setOrientation(RadioGroup.HORIZONTAL);
        // 103 is the gender group's id. Its button ids, 104 and 105, are the values checked in
        // prepare and returned by getCheckedRadioButtonId.
        genderGroup.setId(103);
        formLayout.addView(genderGroup, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        genderLabel = new TextView(getContext());
        genderLabel.setText(ResourceUtil.getString2(R.string.gender));
        if (isTablet) {
            genderLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        else {
            genderLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        genderLabel.setTextColor(TEXT_COLOR);
        genderLabel.setTypeface(Typeface.DEFAULT_BOLD);

        RadioGroup.LayoutParams genderLabelParams = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        genderLabelParams.rightMargin = ActivityUtils.dpToPx(5);
        // The label is the group's first child, ahead of the two buttons, which is why the group
        // starts with three children.
        genderGroup.addView(genderLabel, genderLabelParams);

        maleButton = new RadioButton(getContext());
        maleButton.setText(ResourceUtil.getString2(R.string.male));
        maleButton.setId(104);
        maleButton.setTextColor(TEXT_COLOR);
        if (isTablet) {
            maleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        else {
            maleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        genderGroup.addView(maleButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        femaleButton = new RadioButton(getContext());
        femaleButton.setText(ResourceUtil.getString2(R.string.female));
        femaleButton.setId(105);
        femaleButton.setTextColor(TEXT_COLOR);
        if (isTablet) {
            femaleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        else {
            femaleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        genderGroup.addView(femaleButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        TextView billingInfoLabel = new TextView(getContext());
        billingInfoLabel.setText(ResourceUtil.getString2(R.string.billing_info));
        if (isTablet) {
            billingInfoLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        else {
            billingInfoLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        billingInfoLabel.setTypeface(Typeface.DEFAULT_BOLD);
        billingInfoLabel.setTextColor(TEXT_COLOR);

        LinearLayout.LayoutParams billingInfoLabelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        billingInfoLabelParams.setMargins(0, verticalMargin, 0, verticalMargin);

        formLayout.addView(billingInfoLabel, billingInfoLabelParams);

        TextView billingInstructions = new TextView(getContext());
        billingInstructions.setText(ResourceUtil.getString2(R.string.klarna_billing_inst));
        if (isTablet) {
            billingInstructions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        else {
            billingInstructions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        billingInstructions.setTextColor(TEXT_COLOR);
        formLayout.addView(billingInstructions, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout nameLayout = new LinearLayout(getContext());
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);

        formLayout.addView(nameLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        inputFirstName = new EditText(getContext());
        inputFirstName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputFirstName.setHint(ResourceUtil.getString2(R.string.first_name));
        if (isTablet) {
            inputFirstName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
        else {
            inputFirstName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        inputFirstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        // The next focus target is inputLastName, which is given id 100 below.
        inputFirstName.setNextFocusDownId(100);
        // Both name fields use zero width and weight 1, so they split the row in half.
        LinearLayout.LayoutParams inputFirstNameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        nameLayout.addView(inputFirstName, inputFirstNameParams);

        inputLastName = new EditText(getContext());
        inputLastName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputLastName.setHint(ResourceUtil.getString2(R.string.last_name));
        if (isTablet) {
            inputLastName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
        else {
            inputLastName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        inputLastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        inputLastName.setId(100);
        LinearLayout.LayoutParams inputLastNameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        nameLayout.addView(inputLastName, inputLastNameParams);

        inputStreet = new EditText(getContext());
        inputStreet.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputStreet.setHint(ResourceUtil.getString2(R.string.street));
        if (isTablet) {
            inputStreet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
        else {
            inputStreet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        inputStreet.setInputType(
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        formLayout.addView(inputStreet, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        extraFieldsContainer = new LinearLayout(getContext());
        extraFieldsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Starts empty. updateExtraFields attaches the house number and extension fields here, so
        // those fields have no parent until then.
        formLayout.addView(extraFieldsContainer, LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        inputHouseNumber = new EditText(getContext());
        inputHouseNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputHouseNumber.setHint(ResourceUtil.getString2(R.string.house_number));
        if (isTablet) {
            inputHouseNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
        else {
            inputHouseNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        inputHouseNumber.setInputType(
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        // The house number field is created here but not added to any layout; its params are kept
        // for updateExtraFields.
        houseNumberParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);

        inputHouseExtension = new EditText(getContext());
        inputHouseExtension.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputHouseExtension.setHint(ResourceUtil.getString2(R.string.house_extension));
        if (isTablet) {
            inputHouseExtension.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
        else {
            inputHouseExtension.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        inputHouseExtension.setInputType(
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

        houseExtensionParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);

        LinearLayout addressLayout = new LinearLayout(getContext());
        addressLayout.setOrientation(LinearLayout.HORIZONTAL);
        formLayout.addView(addressLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        inputCity = new EditText(getContext());
        inputCity.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputCity.setHint(ResourceUtil.getString2(R.string.city));
        if (isTablet) {
            inputCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
        else {
            inputCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        inputCity.setInputType(
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        // Focus moves from the city to the zip code (id 102), and from the zip code on to the
        // phone number (id 101).
        inputCity.setNextFocusDownId(102);
        LinearLayout.LayoutParams inputCityParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        addressLayout.addView(inputCity, inputCityParams);

        inputZipCode = new EditText(getContext());
        inputZipCode.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputZipCode.setHint(ResourceUtil.getString2(R.string.zip_code));
        if (isTablet) {
            inputZipCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
        else {
            inputZipCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        inputZipCode.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        inputZipCode.setNextFocusDownId(101);
        inputZipCode.setId(102);

        LinearLayout.LayoutParams inputZipCodeParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        addressLayout.addView(inputZipCode, inputZipCodeParams);

        TextView phoneLabel = new TextView(getContext());
        phoneLabel.setText(ResourceUtil.getString2(R.string.phone));
        phoneLabel.setTextColor(TEXT_COLOR);
        if (isTablet) {
            phoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        else {
            phoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        LinearLayout.LayoutParams phoneLabelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        phoneLabelParams.setMargins(0, verticalMargin, 0, verticalMargin);
        formLayout.addView(phoneLabel, phoneLabelParams);

        LinearLayout phoneLayout = new LinearLayout(getContext());
        phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
        formLayout.addView(phoneLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        inputPhoneCountry = new EditText(getContext());
        inputPhoneCountry.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputPhoneCountry.setHint(ResourceUtil.getString2(R.string.country));
        inputPhoneCountry.setTextColor(TEXT_COLOR);
        if (isTablet) {
            inputPhoneCountry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
        else {
            inputPhoneCountry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        inputPhoneCountry.setInputType(InputType.TYPE_CLASS_PHONE);
        // The phone country field also passes focus on to the phone number.
        inputPhoneCountry.setNextFocusDownId(101);
        // Weights 2 and 4 give the dialing code one third of the row and the number two thirds.
        LinearLayout.LayoutParams inputPhoneCountryParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2.0f);
        phoneLayout.addView(inputPhoneCountry, inputPhoneCountryParams);

        inputPhoneNumber = new EditText(getContext());
        inputPhoneNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputPhoneNumber.setHint(ResourceUtil.getString2(R.string.phone));
        if (isTablet) {
            inputPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
        else {
            inputPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        inputPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        // This id is the target of the next-focus links from the zip code and the phone country
        // fields.
        inputPhoneNumber.setId(101);
        LinearLayout.LayoutParams inputPhoneNumberParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 4.0f);
        phoneLayout.addView(inputPhoneNumber, inputPhoneNumberParams);

        inputEmail = new EditText(getContext());
        inputEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        inputEmail.setHint(ResourceUtil.getString2(R.string.email));
        if (isTablet) {
            inputEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
        else {
            inputEmail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        inputEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        formLayout.addView(inputEmail, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        inputPersonalNumber = new EditText(getContext());
        // DONE, because this is the last text field in the form.
        inputPersonalNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputPersonalNumber.setHint(ResourceUtil.getString2(R.string.pno));
        if (isTablet) {
            inputPersonalNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
        else {
            inputPersonalNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        InputFilter[] FilterArray = new InputFilter[1];
        // Limits the field to 13 characters, whether it holds a personal number or a birth date.
        FilterArray[0] = new InputFilter.LengthFilter(13);
        inputPersonalNumber.setFilters(FilterArray);
        formLayout.addView(inputPersonalNumber, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        consentLayout = new LinearLayout(getContext());
        consentLayout.setOrientation(LinearLayout.HORIZONTAL);
        consentLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Empty at creation; updateConsentVisibility fills it for Germany.
        formLayout.addView(consentLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        consentCheckBox = new CheckBox(getContext());
        disclaimerText = new TextView(getContext());

        String disclaimer = ResourceUtil.getString2(R.string.klarna_de_disclaimer);
        SpannableString disclaimerSpan = new SpannableString(disclaimer);
        KlarnaConsentSpan klarnaClick = new KlarnaConsentSpan(this);
        // The clickable part is a fixed character range of the disclaimer resource, so these
        // offsets must stay in step with that text. setSpan throws if the text is shorter than the
        // end offset.
        disclaimerSpan.setSpan(klarnaClick, 183, 195, 0);
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
        disclaimerText.setText(disclaimerSpan);

        if (isTablet) {
            disclaimerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        else {
            disclaimerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        disclaimerText.setTextColor(TEXT_COLOR);

        nextButton = new NextButton(getContext());
        nextButton.setText(ResourceUtil.getString2(R.string.next_button));
        // Submission goes through SubmitClickListener.
        nextButton.setOnClickListener(new SubmitClickListener(this));
        LinearLayout.LayoutParams nextButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nextButtonParams.setMargins(0, verticalMargin, 0, verticalMargin);
        formLayout.addView(nextButton, nextButtonParams);

        RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Added last. ALIGN_PARENT_BOTTOM pins the footer to the bottom, and the scroll view's
        // ABOVE rule keeps the form from running under it.
        rootLayout.addView(footerView, footerLayoutParams);

        return rootLayout;
    }

    /**
     * This snapshots every field as a string into a new static map. Radio and checkbox states are
     * stored as "true" or "false". prepare restores from this map when skipNextShow is set.
     */
    public final void saveState() {
        savedState = new HashMap();
        // The country text is saved here, but prepare replaces it with Germany after restoring.
        savedState.put("country", inputCountry.getText().toString());
        savedState.put("city", inputCity.getText().toString());
        savedState.put("street", inputStreet.getText().toString());
        savedState.put("phoneCountryCode", inputPhoneCountry.getText().toString());
        savedState.put("phoneNumber", inputPhoneNumber.getText().toString());
        savedState.put("pno", inputPersonalNumber.getText().toString());
        savedState.put("firstName", inputFirstName.getText().toString());
        savedState.put("lastName", inputLastName.getText().toString());

        // The house fields are saved even while detached from the form, because the views exist in
        // either case.
        savedState.put("houseNumber", inputHouseNumber.getText().toString());
        savedState.put("houseExtension", inputHouseExtension.getText().toString());
        savedState.put("zipCode", inputZipCode.getText().toString());
        savedState.put("email", inputEmail.getText().toString());

        // The state is stored as strings, not booleans, to match how prepare reads it back.
        String male = (maleButton.isChecked()) ? "true" : "false";
        savedState.put("male", male);

        String female = (femaleButton.isChecked()) ? "true" : "false";
        savedState.put("female", female);

        String checkBox = (consentCheckBox.isChecked()) ? "true" : "false";
        savedState.put("checkBox", checkBox);
    }

    // Opens the birth date picker unless one is already showing.
    void showDatePicker() {
        // An open picker is left alone. Once closed, a new picker is built so it opens on the
        // current values of birthYear, birthMonth and birthDay.
        if (datePicker == null || !datePicker.isShowing()) {
            datePicker = new DatePickerDialog(getContext(), dateSetListener, birthYear, birthMonth, birthDay);
            datePicker.show();
        }
    }

    // Throws with a user-facing message if a shown field is empty, the gender is missing
    // or the German consent box is not checked.
    void validateForm() throws Exception {
        // Checks only the direct children of formLayout and, one level down, the children of
        // LinearLayout rows. The RadioGroup and the consent row are LinearLayouts but hold no
        // EditText, so they always pass. The first empty field, from top to bottom, ends the
        // check.
        for (int i = 0; i < formLayout.getChildCount(); i++) {
            View child = formLayout.getChildAt(i);
            if (child instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) child;
                for (int j = 0; j < row.getChildCount(); j++) {
                    View rowChild = row.getChildAt(j);
                    if (rowChild instanceof EditText && ((EditText) rowChild).length() == 0) {
                        // The message is the missing_info text followed by the empty field's hint;
                        // for an empty city, that is the city hint.
                        throw new Exception(ResourceUtil.getString2(R.string.missing_info) + ((EditText) rowChild).getHint());
                    }
                }
            } else if (child instanceof EditText && ((EditText) child).length() == 0) {
                // Single top-level fields, such as the street, email and personal number, are
                // checked here.
                throw new Exception(ResourceUtil.getString2(R.string.missing_info) + ((EditText) child).getHint());
            }
        }
        // The gender and consent rules compare the country field's text, ignoring case, rather
        // than using selectedCountry.
        String country = inputCountry.getText().toString();
        if ((country.equalsIgnoreCase("Germany") || country.equalsIgnoreCase("Netherlands"))
                && genderGroup.getCheckedRadioButtonId() == -1) {
            throw new Exception(ResourceUtil.getString2(R.string.missing_gender));
        }
        // Consent is required only for Germany, the same country for which updateConsentVisibility
        // shows the checkbox.
        if (country.equalsIgnoreCase("Germany") && !consentCheckBox.isChecked()) {
            throw new Exception(ResourceUtil.getString2(R.string.klarna_consent));
        }
    }
}
