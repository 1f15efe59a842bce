/*
 * Checks the card number after each edit, sets the CVV field's maximum length from the detected
 * type, and moves focus on once the number is complete. A rejected or invalid card gets an error
 * dialog, and that dialog's dismiss listener reopens the keyboard this watcher hides first.
 */
package com.elnerio.android.lib.dialog;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.CardValidator;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.model.CardType;

final class CardNumberWatcher implements TextWatcher {

    final FundDialog dialog;
    
    CardNumberWatcher(FundDialog dialog) {
	this.dialog = dialog;
    }
    
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    public void onTextChanged(CharSequence s, int start, int before, int count) {
	// The returned type is discarded; afterTextChanged detects it again from the field itself.
	dialog.detectCardType(s.toString());
    }

    public void afterTextChanged(Editable s) {
        InputFilter[] FilterArray = null;
        CardType cardType = dialog.detectCardType(dialog.cardNumberField.getText().toString());
        
        FilterArray = new InputFilter[1];
        // Reset on every edit; only the branches below that show a dialog set it again.
        dialog.errorMessage = null;
        
        if (CardValidator.isValidNumber(dialog.cardNumberField.getText().toString(), cardType)) {
            // A valid number of a type the session does not accept shows an error and returns
            // before the CVV filter is set, so the earlier filter stays.
            if (!AppSession.getInstance().isCardTypeAccepted(cardType)) {
                dialog.inputMethodManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
                
                dialog.errorMessage = cardType.name() + " " + ResourceUtil.getString(R.string.not_accepted);
                dialog.errorDialog = new MessageDialog(dialog.getContext(), ResourceUtil.getString(R.string.error), dialog.errorMessage, false, null, true);
                dialog.errorDialog.setOnDismissListener(new CardRejectedDismissListener(this));
                
                dialog.errorDialog.show();
                return;
            }
            
            // CVV limit: 4 characters for American Express, 3 for every other valid type.
            if (cardType.equals(CardType.AmericanExpress)) {
                FilterArray[0] = new InputFilter.LengthFilter(4); 
            } else {
                FilterArray[0] = new InputFilter.LengthFilter(3); 
            }
            dialog.cvvField.setFilters(FilterArray);  
            // These types advance only at 16 digits; for example, a valid 13-digit VISA keeps
            // focus. Any other valid type advances at once.
            if (cardType.equals(CardType.VISA) || cardType.equals(CardType.MasterCard) || cardType.equals(CardType.Other)) {
                if (dialog.cardNumberField.length() == 16) {
                    dialog.fieldAfterCardNumber.requestFocus();
                }
                
            } else {
                dialog.fieldAfterCardNumber.requestFocus();
            }
        } else {
            // A LengthFilter of 0 rejects new CVV input until the number becomes valid.
            FilterArray[0] = new InputFilter.LengthFilter(0);
            dialog.cvvField.setFilters(FilterArray);
            
            // The invalid-number error waits for 16 digits, so a partly typed number raises
            // nothing.
            if (dialog.cardNumberField.length() == 16) {
                dialog.inputMethodManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
                
                dialog.errorMessage = null;
                dialog.errorMessage = ResourceUtil.getString(R.string.invalid_credit_card);
                dialog.errorDialog = new MessageDialog(dialog.getContext(), ResourceUtil.getString(R.string.error), dialog.errorMessage, false, null, true);
                dialog.errorDialog.setOnDismissListener(new InvalidCardDismissListener(this));
                
                dialog.errorDialog.show();
            } 
        }
    }
}
