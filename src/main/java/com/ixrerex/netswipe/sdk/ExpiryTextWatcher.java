/*
 * Revalidates the card inputs after every expiry edit and moves focus on to the CVV field when the
 * expiry text is complete.
 */
package com.ixrerex.netswipe.sdk;

import android.text.Editable;
import android.text.TextWatcher;

class ExpiryTextWatcher
  implements TextWatcher
{
  final EnterCardDetailsActivity activity;
  
  ExpiryTextWatcher(EnterCardDetailsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onTextChanged(CharSequence text, int start, int before, int count) {}
  
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
  
  public void afterTextChanged(Editable text)
  {
    this.activity.validateInputs();
    // Focus moves only at exactly 7 characters. Shorter text keeps focus on the expiry field.
    if (text.length() == 7) {
      this.activity.cvvField.requestFieldFocus();
    }
  }
}
