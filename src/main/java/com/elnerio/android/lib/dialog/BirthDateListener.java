/*
 * Receives the birth date picked in the date dialog, stores day, zero-based month and year on the
 * KlarnaDialog, shows it in the personal number field through birthDateFormat, reports an age to
 * Flurry and focuses the next button.
 */
package com.elnerio.android.lib.dialog;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;

final class BirthDateListener implements DatePickerDialog.OnDateSetListener {
    final KlarnaDialog owner;

    BirthDateListener(KlarnaDialog dialog) {
        this.owner = dialog;
    }

    public final void onDateSet(DatePicker view, int year, int month, int day) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        owner.birthDay = day;
        owner.birthMonth = month;
        owner.birthYear = year;
        owner.inputPersonalNumber.setText(KlarnaDialog.birthDateFormat.format(calendar.getTime()));
        // Age is the current year minus the birth year only, so a birth year 30 years back gives
        // 30 whether or not the birthday has passed.
        FlurryAgent.setAge(Calendar.getInstance().get(Calendar.YEAR) - owner.birthYear);
        owner.nextButton.requestFocus();
    }
}
