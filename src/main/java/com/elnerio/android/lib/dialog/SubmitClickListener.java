/*
 * Handles the KlarnaDialog submit button: after validateForm passes, it copies the form fields
 * into the session's ExtrasHolder under billing, shipping and contact keys, stores the dialog's
 * KlarnaPayment as the selected fund source with its personal number set, and closes the dialog
 * with code 1.
 */
package com.elnerio.android.lib.dialog;

import android.view.View;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.model.ExtrasHolder;

final class SubmitClickListener implements View.OnClickListener {
    final KlarnaDialog owner;

    SubmitClickListener(KlarnaDialog dialog) {
        this.owner = dialog;
    }

    /**
     * The first validateForm exception shows its message and returns. Nothing is stored and the
     * dialog stays open.
     */
    public final void onClick(View view) {
        try {
        	owner.validateForm();
        }
        catch (final Exception e) {
            CheckoutScreenManager.getInstance().showError(e.getMessage());
            return;
        }

        // The same personalInfo object is stored here and at the end, so the number set below is
        // visible through either put.
        AppSession.getInstance().put("SELECTED_FUND_SOURCE", owner.personalInfo);
        ExtrasHolder holder = AppSession.getInstance().getExtras();
        // If the session has no holder, a new one is built with the dialog's context and stored.
        if (holder == null) AppSession.getInstance().setExtras(holder = new ExtrasHolder(owner.getContext()));
        holder.put("firstName", owner.inputFirstName.getText().toString());
        holder.put("lastName", owner.inputLastName.getText().toString());
        String gender = null;
        // ids of the male and female radio buttons
        switch (owner.genderGroup.getCheckedRadioButtonId()) {
            case 104:
                gender = "Male";
                break;
            case 105:
                gender = "Female";
                break;
        }
        // With neither button checked no gender key is written, and a value already in a reused
        // holder stays.
        if (gender != null) {
            holder.put("gender", gender);
        }
        // reset runs before the personal number is set, so the number written next is kept.
        owner.personalInfo.reset();

        owner.personalInfo.setPersonalNumber(owner.inputPersonalNumber.getText().toString());
        // selectedCountry must be set before submit; its enum name is stored for both billing and
        // shipping.
        holder.put("billing.country", owner.selectedCountry.name());
        holder.put("billing.city", owner.inputCity.getText().toString());
        holder.put("billing.street", owner.inputStreet.getText().toString());
        holder.put("billing.house", owner.inputHouseNumber.getText().toString());

        // The zip code is written under both addressZip and billing.zip.
        holder.put("addressZip", owner.inputZipCode.getText().toString());

        holder.put("billing.zip", owner.inputZipCode.getText().toString());

        holder.put("countryCode", owner.inputPhoneCountry.getText().toString());
        holder.put("phoneNumber", owner.inputPhoneNumber.getText().toString());
        holder.put("email", owner.inputEmail.getText().toString());

        holder.put("shipping.country", owner.selectedCountry.name());
        holder.put("shipping.city", owner.inputCity.getText().toString());
        holder.put("shipping.street", owner.inputStreet.getText().toString());
        // shipping.house is written only when non-empty, while billing.house is always written,
        // even as an empty string.
        if (owner.inputHouseNumber.getText().length() > 0) {
            holder.put("shipping.house", owner.inputHouseNumber.getText().toString());
        }
        holder.put("shipping.zip", owner.inputZipCode.getText().toString());

        AppSession.getInstance().put("SELECTED_FUND_SOURCE", owner.personalInfo);
        owner.dismissWithCode(1);
    }
}
