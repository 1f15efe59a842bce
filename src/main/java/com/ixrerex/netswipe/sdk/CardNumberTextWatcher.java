package com.ixrerex.netswipe.sdk;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;

import com.ixrerex.netswipe.sdk.util.CardNumberFormatter;

/**
 * Keeps the card number formatted as it is typed and keeps the cursor where the edit happened.
 */
class CardNumberTextWatcher
  implements TextWatcher
{
  private int cursorPosition;
  final EnterCardDetailsActivity activity;
  
  CardNumberTextWatcher(EnterCardDetailsActivity activity)
  {
    this.activity = activity;
    this.cursorPosition = -1;
  }
  
  /**
   * A deletion puts the cursor at the edit start. An insertion before the end puts it after the
   * inserted text. An insertion at the end leaves -1, so the cursor stays at the end.
   */
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    if (paramInt2 > paramInt3) {
      this.cursorPosition = paramInt1;
    } else if (paramInt1 + paramInt3 < paramCharSequence.length()) {
      this.cursorPosition = (paramInt1 + paramInt3);
    }
  }
  
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    // Resets the cursor on every edit, so a stale position is never restored.
    this.cursorPosition = -1;
  }
  
  public void afterTextChanged(Editable paramEditable)
  {
    int i = CardNumberFormatter.getMaxLength(paramEditable.toString(), true);
    // The length filter is recomputed only while the text is at most 7 characters long. After that
    // the last filter stays in place.
    if (paramEditable.length() <= 7) {
      this.activity.cardNumberField.getTextField().setFilters(new InputFilter[] { new InputFilter.LengthFilter(i) });
    }
    // reformat without retriggering this watcher
    this.activity.cardNumberField.getTextField().removeTextChangedListener(this);
    String str = CardNumberFormatter.format(paramEditable.toString());
    paramEditable.clear();
    paramEditable.append(str);
    this.activity.cardNumberField.getTextField().addTextChangedListener(this);
    // Reaching the maximum length moves focus to the expiry field.
    if (paramEditable.length() == i)
    {
      this.activity.expiryDateField.requestFieldFocus();
      this.activity.validateInputs();
    }
    // The cursor is restored only if it lies inside the formatted text.
    if ((this.cursorPosition != -1) && (this.cursorPosition < str.length()))
    {
      Selection.setSelection(paramEditable, this.cursorPosition);
      this.activity.validateInputs();
    }
  }
}
