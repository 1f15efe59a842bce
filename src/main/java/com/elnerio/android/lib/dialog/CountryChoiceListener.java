/*
 * Handles a pick in the country chooser: records the chosen Country on the KlarnaDialog, fills the
 * country and phone-prefix fields, updates the gender, extra, birth-field and consent sections for
 * that country, focuses the personal number field and closes the chooser.
 */
package com.elnerio.android.lib.dialog;

import android.content.DialogInterface;

import com.elnerio.android.lib.model.Country;

final class CountryChoiceListener implements DialogInterface.OnClickListener {
    final KlarnaDialog owner;
    final CharSequence[] displayNames;
    final CharSequence[] countryValues;

    CountryChoiceListener(KlarnaDialog dialog, CharSequence[] displayNames, CharSequence[] countryValues) {
        this.owner = dialog;
        this.displayNames = displayNames;
        this.countryValues = countryValues;
    }

    public final void onClick(DialogInterface dialog, int which) {
        final CharSequence country = displayNames[which];
        // The picked index doubles as the Country ordinal, so both arrays must list countries in
        // Country.values() order.
        final Country selectedCountry = Country.values()[which];
        owner.selectedCountry = selectedCountry;
        owner.inputCountry.setText(country);
        owner.updateGenderVisibility(selectedCountry);
        owner.inputPhoneCountry.setText(countryValues[which]);
        owner.updateExtraFields(selectedCountry);
        owner.updateBirthFieldMode(selectedCountry);
        owner.updateConsentVisibility(selectedCountry);
        owner.inputPersonalNumber.requestFocus();
        dialog.dismiss();
    }
}
