package com.elnerio.android.lib.dialog;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.CardValidator;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.model.CardType;

/**
 * Keeps the CVV length limit in line with the detected card type, auto-advances focus, and shows
 * errors for rejected or invalid numbers.
 */
final class CardNumberWatcher implements TextWatcher {

    final FundDialog activity;
    
    CardNumberWatcher(FundDialog dialog) {
	this.activity = dialog;
    }
    
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    public void onTextChanged(CharSequence s, int start, int before, int count) {
	// The return value is discarded. afterTextChanged detects the type again from the field.
	activity.detectCardType(s.toString());
    }

    public void afterTextChanged(Editable s) {
        InputFilter[] FilterArray = null;
        CardType cardType = activity.detectCardType(activity.cardNumberField.getText().toString());
        
        FilterArray = new InputFilter[1];
        activity.errorMessage = null;
        
        if (CardValidator.isValidNumber(activity.cardNumberField.getText().toString(), cardType)) {
            // A valid number of a type that is not accepted returns before the CVV filter is
            // changed, so the old limit stays.
            if (!AppSession.getInstance().isCardTypeAccepted(cardType)) {
                activity.inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                
                activity.errorMessage = cardType.name() + " " + ResourceUtil.getString(R.string.not_accepted);
                activity.errorDialog = new MessageDialog(activity.getContext(), ResourceUtil.getString(R.string.error), activity.errorMessage, false, null, true);
                activity.errorDialog.setOnDismissListener(new CardRejectedDismissListener(this));
                
                activity.errorDialog.show();
                return;
            }
            
            // CVV limit: 4 for AmericanExpress, 3 for every other valid type.
            if (cardType.equals(CardType.AmericanExpress)) {
                FilterArray[0] = new InputFilter.LengthFilter(4); 
            } else {
                FilterArray[0] = new InputFilter.LengthFilter(3); 
            }
            activity.cvvField.setFilters(FilterArray);  
            // These types advance only at 16 digits. Other valid types advance as soon as the
            // number validates.
            if (cardType.equals(CardType.VISA) || cardType.equals(CardType.MasterCard) || cardType.equals(CardType.Other)) {
                if (activity.cardNumberField.length() == 16) {
                    activity.fieldAfterCardNumber.requestFocus();
                }
                
            } else {
                activity.fieldAfterCardNumber.requestFocus();
            }
        } else {
            // A zero length filter blocks new CVV input. Filters do not trim text already in the
            // field.
            FilterArray[0] = new InputFilter.LengthFilter(0);
            activity.cvvField.setFilters(FilterArray);
            
            // The invalid-number error is shown only at 16 digits, so shorter partial numbers
            // raise nothing.
            if (activity.cardNumberField.length() == 16) {
                activity.inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                
                activity.errorMessage = null;
                activity.errorMessage = ResourceUtil.getString(R.string.invalid_credit_card);
                activity.errorDialog = new MessageDialog(activity.getContext(), ResourceUtil.getString(R.string.error), activity.errorMessage, false, null, true);
                activity.errorDialog.setOnDismissListener(new InvalidCardDismissListener(this));
                
                activity.errorDialog.show();
            } 
        }
    }
}
