/*
 * Builds and runs the bank account entry form. createContentView lays out a header, a scrolling
 * form (account holder, account number, bank number and a fixed country), a Next button and a
 * footer, with larger text and spacing on tablets. The constructor can then refill the fields,
 * first from the fund source stored in AppSession under "SELECTED_FUND_SOURCE" and then from the
 * static map written by saveState. BankAccountClickListener validates the fields and stores the
 * result when Next is pressed. BankAccountFocusListener keeps focus off the fixed country field.
 */
package com.elnerio.android.lib.dialog;

import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.ActivityUtils;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.model.Country;
import com.elnerio.android.lib.model.ElectronicCheckFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.ui.DividerView;
import com.elnerio.android.lib.ui.NextButton;

import java.util.HashMap;
import java.util.Map;

public final class BankAccountDialog extends BaseDialog {
    /**
     * These fields are package-private so that BankAccountClickListener and
     * BankAccountFocusListener can read the fields and the button directly. All of them are
     * assigned in createContentView.
     */
    EditText accountHolderField;
    EditText accountNumberField;
    EditText bankNumberField;
    EditText bankCountryField;
    NextButton nextButton;
    /**
     * Static, so the values saved by saveState outlive this instance and are read back by the next
     * dialog built while skipNextShow is set.
     */
    private static Map values;
    private static String accountHolderKey = "accountHolder";
    private static String accountNumberKey = "accountNumber";
    private static String bankNumberKey = "bankNumber";
    private static String bankCountryKey = "bankCountry";

    /**
     * Creates the dialog.
     *
     * @param fillFromSelected When set, the fields are filled from the selected bank account fund source.
     */
    public BankAccountDialog(boolean fillFromSelected) {
        super(CheckoutScreenManager.getInstance().getActivity());

        // The fields are used right after super returns, so they must already have been built by
        // createContentView at that point.
        if (fillFromSelected) {
            FundSource fundSource = (FundSource) AppSession.getInstance().get("SELECTED_FUND_SOURCE");

            // Only an electronic check source can fill the form; any other selected type leaves
            // the fields empty. The country is not copied, because the field always shows Germany.
            if ((fundSource != null) && (fundSource instanceof ElectronicCheckFundSource)) {
                ElectronicCheckFundSource fs = (ElectronicCheckFundSource) fundSource;

                accountHolderField.setText(fs.getAccountHolder());
                accountNumberField.setText(fs.getAccountNumber());
                bankNumberField.setText(fs.getBankNumber());
            }
        }

        // This runs after the fill from the selected source, so saved values win. For example, a
        // selected source with holder "A" and a saved holder "B" leaves "B" in the field. Unlike
        // the fill above, this also restores the country text.
        if (skipNextShow) {
            accountHolderField.setText((CharSequence) values.get(accountHolderKey));
            accountNumberField.setText((CharSequence) values.get(accountNumberKey));
            bankCountryField.setText((CharSequence) values.get(bankCountryKey));
            bankNumberField.setText((CharSequence) values.get(bankNumberKey));
        }
    }

    /**
     * Create the content of the bank account form
     */
    @Override
    protected final View createContentView() {
        // One session flag decides every size below. Tablets get 30dp side padding, 20sp/21sp text
        // and 15dp gaps between fields; phones get 10dp padding, 14sp/15sp text and 8dp gaps.
        boolean isTablet = AppSession.getInstance().getBoolean("IS_TABLET");
        RelativeLayout mainLayout = new RelativeLayout(getContext());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        mainLayout.setLayoutParams(lp);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setBackgroundColor(0xFFeeeeee);

        // Create the header linear layout
        HeaderView header = new HeaderView(getContext());
        // Ids 60, 61, 63 and 65 exist so the RelativeLayout rules below can place views relative
        // to each other. From top to bottom, the order is header, divider, form, Next button,
        // footer.
        header.setId(60);
        mainLayout.addView(header, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        int padding = ActivityUtils.dpToPx(10);

        DividerView div = new DividerView(getContext(), true);
        div.setId(61);
        // A height of 1 is in raw pixels, not dp, so the divider stays one pixel thick at any
        // screen density.
        RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
        lpp.setMargins(padding, 0, padding, 0);
        lpp.addRule(RelativeLayout.BELOW, header.getId());
        mainLayout.addView(div, lpp);

        // The button is created here, before it is added, because the scroll view's ABOVE rule
        // needs its id. RelativeLayout resolves the rule at layout time.
        nextButton = new NextButton(getContext());
        nextButton.setId(65);

        ScrollView formScroll = new ScrollView(getContext());
        formScroll.setVerticalScrollBarEnabled(true);
        formScroll.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);

        // The scroll view is held between the divider and the Next button, so a long form scrolls
        // while the button stays in view.
        lpp = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        lpp.addRule(RelativeLayout.BELOW, div.getId());
        lpp.addRule(RelativeLayout.ABOVE, nextButton.getId());
        mainLayout.addView(formScroll, lpp);

        // Create the main section layout.
        LinearLayout mainSection = new LinearLayout(getContext());
        LayoutParams mainSectionParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mainSection.setOrientation(LinearLayout.VERTICAL);

        if (isTablet) {
            mainSection.setPadding(ActivityUtils.dpToPx(30), ActivityUtils.dpToPx(30), ActivityUtils.dpToPx(30), 0);

            // In tablet landscape this overrides the call above: the top padding drops from 30dp
            // to the 10dp phone value, while the side padding stays at 30dp.
            if ( ! AppSession.getInstance().getBoolean("IS_PORTRAIT") ) {
                mainSection.setPadding(ActivityUtils.dpToPx(30), padding, ActivityUtils.dpToPx(30), 0);
            }
        } else {
            mainSection.setPadding(padding, padding, padding, 0);
        }

        formScroll.addView(mainSection, mainSectionParams);

        TextView instructions = new TextView(getContext());
        // In right-to-left sessions only the instructions are right-aligned; the edit fields keep
        // their default gravity.
        if (AppSession.getInstance().isRightToLeft()){
            instructions.setGravity(Gravity.RIGHT);
        }
        instructions.setText(ResourceUtil.getString(R.string.elv_instructions));
        instructions.setTextColor(0xFF221F1F);

        if (isTablet) {
            instructions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        } else {
            instructions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        }

        mainSection.addView(instructions, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        accountHolderField = new EditText(getContext());
        accountHolderField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        accountHolderField.setHint(ResourceUtil.getString(R.string.elv_account_holder));

        if (isTablet) {
            accountHolderField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f);
        } else {
            accountHolderField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        }

        accountHolderField.setInputType(InputType.TYPE_CLASS_TEXT);
        mainSection.addView(accountHolderField, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        // Create the account number widgets.
        accountNumberField = new EditText(getContext());
        accountNumberField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        accountNumberField.setHint(ResourceUtil.getString(R.string.elv_account_number));

        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        if (isTablet) {
            accountNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f);

            lp.topMargin = ActivityUtils.dpToPx(15);
        } else {
            accountNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
            lp.topMargin = ActivityUtils.dpToPx(8);
        }

        // Account and bank numbers open a numeric keyboard; the holder and country fields use
        // plain text.
        accountNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
        mainSection.addView(accountNumberField, lp);

        // Create the bank number widgets.
        bankNumberField = new EditText(getContext());
        // The bank number gets the DONE action because the country field that follows cannot be
        // edited.
        bankNumberField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        bankNumberField.setHint(ResourceUtil.getString(R.string.elv_bank_number));

        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        if (isTablet) {
            bankNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f);

            lp.topMargin = ActivityUtils.dpToPx(15);
        } else {
            bankNumberField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);

            lp.topMargin = ActivityUtils.dpToPx(8);
        }

        bankNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);

        mainSection.addView(bankNumberField, lp);

        // Create the bank country widgets.
        bankCountryField = new EditText(getContext());
        // Any focus the country field receives is handed straight on to the Next button.
        bankCountryField.setOnFocusChangeListener(new BankAccountFocusListener(this));
        bankCountryField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        bankCountryField.setHint(ResourceUtil.getString(R.string.elv_bank_country));

        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        if (isTablet) {
            bankCountryField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f);

            lp.topMargin = ActivityUtils.dpToPx(15);
        } else {
            bankCountryField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);

            lp.topMargin = ActivityUtils.dpToPx(8);
        }

        bankCountryField.setInputType(InputType.TYPE_CLASS_TEXT);
        mainSection.addView(bankCountryField, lp);

        Country germanyCountry = Country.Germany;
        bankCountryField.setText(germanyCountry.getName());
        // The country is fixed to Germany and disabled, matching the Germany code that
        // BankAccountClickListener always writes.
        bankCountryField.setEnabled(false);

        FooterView footerView = new FooterView(getContext());
        footerView.setId(63);

        nextButton.setText(ResourceUtil.getString(R.string.next_button));
        lpp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // The Next button sits directly above the footer, and the footer is pinned to the bottom
        // of the dialog.
        lpp.addRule(RelativeLayout.ABOVE, footerView.getId());

        if (isTablet) {
            lpp.setMargins(ActivityUtils.dpToPx(30), ActivityUtils.dpToPx(15), ActivityUtils.dpToPx(30), padding);
        } else {
            lpp.setMargins(padding, 0, padding, ActivityUtils.dpToPx(5));
        }

        // The listener reads the four fields through this dialog, and all of them exist by this
        // point.
        nextButton.setOnClickListener(new BankAccountClickListener(this));
        mainLayout.addView(nextButton, lpp);

        lpp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lpp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayout.addView(footerView, lpp);

        return mainLayout;
    }

    @Override
    protected final String getDialogName() {
        return "BankAccountDialog";
    }


    /**
     * Copies the current text of all four fields into a new static map, replacing anything saved
     * earlier. The constructor restores these values when skipNextShow is set.
     */
    public void saveState() {
        values = new HashMap<String, String>();

        values.put(accountNumberKey, accountNumberField.getText().toString());
        values.put(bankCountryKey, bankCountryField.getText().toString());
        values.put(bankNumberKey, bankNumberField.getText().toString());
        values.put(accountHolderKey, accountHolderField.getText().toString());
    }
}
