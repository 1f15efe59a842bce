package com.ixrerex.netswipe.sdk;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Validates the inputs on every change of the CVV.
 */
class CvvTextWatcher
  implements TextWatcher
{
  final EnterCardDetailsActivity activity;
  
  CvvTextWatcher(EnterCardDetailsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}
  
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}
  
  public void afterTextChanged(Editable paramEditable)
  {
    this.activity.validateInputs();
  }
}
