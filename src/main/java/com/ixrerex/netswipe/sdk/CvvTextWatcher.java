/*
 * Reruns the activity's input validation after every edit of the CVV field, and does nothing
 * before or during an edit.
 */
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
  
  public void onTextChanged(CharSequence text, int start, int before, int count) {}
  
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
  
  public void afterTextChanged(Editable text)
  {
    // Called after the text is final, so validateInputs sees the new CVV.
    this.activity.validateInputs();
  }
}
