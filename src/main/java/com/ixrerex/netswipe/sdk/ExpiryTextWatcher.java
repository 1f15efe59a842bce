package com.ixrerex.netswipe.sdk;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Validates the expiry field on every change.
 */
class ExpiryTextWatcher
  implements TextWatcher
{
  final EnterCardDetailsActivity activity;
  
  ExpiryTextWatcher(EnterCardDetailsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}
  
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}
  
  public void afterTextChanged(Editable paramEditable)
  {
    this.activity.validateInputs();
    // Once the text is 7 characters long, focus moves on to the CVV field.
    if (paramEditable.length() == 7) {
      this.activity.cvvField.requestFieldFocus();
    }
  }
}
