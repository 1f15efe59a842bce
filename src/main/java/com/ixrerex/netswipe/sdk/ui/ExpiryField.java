/*
 * Turns the field into a picker-driven input. requestFieldFocus builds two NumberPickers inside a
 * dialog, OK writes the chosen values through setDate, and setValid recolours the text. The
 * field's own text colours are captured at construction, so setValid can switch back to them after
 * showing red.
 */
package com.ixrerex.netswipe.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The expiry input. Its text field takes no typing: a tap on it, or moving the focus to it, opens
 * a month and year picker that writes "MM / YY".
 */
public class ExpiryField extends FormattedField {
    private final ColorStateList defaultColors;

    public ExpiryField(Activity activity, EditText field, TextView label) {
        super(activity, field, label);
        // Captured before any setValid call, so this holds the field's original colours and never
        // red.
        defaultColors = field.getTextColors();
        // A tap goes through the overridden requestFieldFocus, so it opens the picker instead of
        // only moving the focus.
        field.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                requestFieldFocus();
            }
        });
    }

    /**
     * Opens the picker, set to the date in the field or to this month.
     */
    @Override
    public void requestFieldFocus() {
        // A disabled field opens no picker, so a locked form cannot be changed this way.
        if (!getTextField().isEnabled()) {
            return;
        }
        final NumberPicker month = new NumberPicker(getContext());
        final NumberPicker year = new NumberPicker(getContext());
        // The year is taken modulo 100. The picker spans from this two-digit year to twenty years
        // on, so near a century boundary the maximum exceeds 99, for example 95 to 115.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR) % 100;
        month.setMinValue(1);
        month.setMaxValue(12);
        // Defaults to the current month. Calendar counts months from 0, hence the +1.
        month.setValue(Calendar.getInstance().get(Calendar.MONTH) + 1);
        year.setMinValue(thisYear);
        year.setMaxValue(thisYear + 20);
        String text = getTextField().getText().toString();
        // Only text in the exact "MM / YY" form seeds the pickers; any other text keeps the
        // defaults.
        if (text.matches("\\d\\d / \\d\\d")) {
            month.setValue(Integer.parseInt(text.substring(0, 2)));
            // substring(5) skips the "MM / " prefix and takes the two year digits.
            year.setValue(Integer.parseInt(text.substring(5)));
        }
        LinearLayout pickers = new LinearLayout(getContext());
        pickers.addView(month);
        pickers.addView(year);
        new AlertDialog.Builder(getContext()).setView(pickers).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The % 100 brings a picked value above 99 back to two digits, so 105 is written
                // as "05".
                setDate(String.valueOf(month.getValue()), String.valueOf(year.getValue() % 100));
            }
        }).show();
    }

    /**
     * Shows the date as "MM / YY"; a four-digit year keeps its last two digits.
     */
    public void setDate(String month, String year) {
        // Left-pads with a zero and keeps the last two characters, so "5" becomes "05" and "123"
        // becomes "23".
        String yy = "0" + year;
        // The padded month is one character longer than the month, so slicing from month.length()
        // - 1 always leaves two characters: "3" gives "03" and "11" stays "11".
        getTextField().setText(("0" + month).substring(month.length() - 1) + " / " + yy.substring(yy.length() - 2));
    }

    /**
     * An invalid date is shown in red.
     */
    public void setValid(boolean valid) {
        if (valid) {
            // Restores the captured ColorStateList, including its state variants such as the
            // disabled colour.
            getTextField().setTextColor(defaultColors);
        } else {
            getTextField().setTextColor(Color.RED);
        }
    }

    /**
     * Empties the field and shows it as valid.
     */
    public void reset() {
        // Resetting the colour as well keeps red left over from an earlier invalid date off the
        // empty field.
        clear();
        setValid(true);
    }
}
