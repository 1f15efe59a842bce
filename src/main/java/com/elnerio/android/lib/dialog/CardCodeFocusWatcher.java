package com.elnerio.android.lib.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import com.elnerio.android.lib.model.CardType;

final class CardCodeFocusWatcher implements TextWatcher {

    final FundDialog activity;
    
    CardCodeFocusWatcher(FundDialog dialog) {
	this.activity = dialog;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    /**
     * AmericanExpress advances at 4 digits and other known types at 3. CardType.Other never
     * auto-advances.
     */
    public void afterTextChanged(Editable s) {
        if (activity.detectCardType(activity.cardNumberField.getText().toString()) == CardType.AmericanExpress) {
            if (activity.cvvField.length() == 4) {
                activity.fieldAfterCvv.requestFocus();
            }
        } else if (activity.detectCardType(activity.cardNumberField.getText().toString()) != CardType.Other) {
            if (activity.cvvField.length() == 3) {
                activity.fieldAfterCvv.requestFocus();
            }
        }
    }

}
