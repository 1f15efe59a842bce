/*
 * Moves focus past the CVV field once it holds a full code for the card type detected from the
 * current number. That is four characters for American Express and three for any other detected
 * type. For Other it never moves focus.
 */
package com.elnerio.android.lib.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import com.elnerio.android.lib.model.CardType;

final class CardCodeFocusWatcher implements TextWatcher {

    final FundDialog dialog;
    
    CardCodeFocusWatcher(FundDialog dialog) {
	this.dialog = dialog;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    public void afterTextChanged(Editable s) {
        if (dialog.detectCardType(dialog.cardNumberField.getText().toString()) == CardType.AmericanExpress) {
            // The check is for an exact length, so the focus jump fires on the keystroke that
            // reaches it.
            if (dialog.cvvField.length() == 4) {
                dialog.fieldAfterCvv.requestFocus();
            }
        } else if (dialog.detectCardType(dialog.cardNumberField.getText().toString()) != CardType.Other) {
            if (dialog.cvvField.length() == 3) {
                dialog.fieldAfterCvv.requestFocus();
            }
        }
    }

}
