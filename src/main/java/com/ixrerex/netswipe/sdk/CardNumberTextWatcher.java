/*
 * Keeps the card number field formatted while the user types. It remembers where the cursor should
 * go, rewrites the text through CardNumberFormatter, caps the field length and moves on to the
 * expiry field when the number is complete. beforeTextChanged clears the cursor record for each
 * edit. onTextChanged sets it, and afterTextChanged restores it after reformatting.
 */
package com.ixrerex.netswipe.sdk;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;

import com.ixrerex.netswipe.sdk.util.CardNumberFormatter;

class CardNumberTextWatcher
  implements TextWatcher
{
  /**
   * A value of -1 means there is no cursor position to restore, and the cursor stays wherever the
   * append leaves it.
   */
  private int cursorPosition;
  final EnterCardDetailsActivity activity;
  
  CardNumberTextWatcher(EnterCardDetailsActivity activity)
  {
    this.activity = activity;
    this.cursorPosition = -1;
  }
  
  /**
   * A deletion (before > count) puts the cursor at start. An insertion inside the text puts it
   * after the inserted characters. An insertion at the end leaves -1.
   */
  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
    if (before > count) {
      this.cursorPosition = start;
    } else if (start + count < text.length()) {
      this.cursorPosition = (start + count);
    }
  }
  
  public void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
    this.cursorPosition = -1;
  }
  
  public void afterTextChanged(Editable text)
  {
    int maxLength = CardNumberFormatter.getMaxLength(text.toString(), true);
    // The length cap is only recomputed while 7 or fewer characters are entered, so the limit
    // chosen from the number's start holds for the rest.
    if (text.length() <= 7) {
      this.activity.cardNumberField.getTextField().setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
    }
    // reformat without retriggering this watcher
    this.activity.cardNumberField.getTextField().removeTextChangedListener(this);
    String formatted = CardNumberFormatter.format(text.toString());
    text.clear();
    text.append(formatted);
    this.activity.cardNumberField.getTextField().addTextChangedListener(this);
    // A number that reaches the maximum length hands focus to the expiry field.
    if (text.length() == maxLength)
    {
      this.activity.expiryDateField.requestFieldFocus();
      this.activity.validateInputs();
    }
    // A position past the formatted text is ignored, since setSelection would be out of range.
    if ((this.cursorPosition != -1) && (this.cursorPosition < formatted.length()))
    {
      Selection.setSelection(text, this.cursorPosition);
      this.activity.validateInputs();
    }
  }
}
