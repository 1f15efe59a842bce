/*
 * Handles the next button on the card details screen. It first hides the keyboard. Then it either
 * keeps the screen open with an unsupported-card notice, a progress indicator or an error, or it
 * broadcasts the finished event and closes. The choice depends on the activity's entry mode,
 * remote connection state, backoffice result and pending error text, all read from the activity.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.util.log.AppLogger;
import com.ixrerex.netswipe.sdk.enums.BackofficeResult;
import com.ixrerex.netswipe.sdk.enums.ConnectionState;
import com.ixrerex.netswipe.sdk.enums.EntryMode;

class EnterCardDetailsNextListener
  implements View.OnClickListener
{
  final EnterCardDetailsActivity activity;
  
  EnterCardDetailsNextListener(EnterCardDetailsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    // This is set by every branch that keeps the screen open, and it is checked at the end to lock
    // the inputs.
    boolean staysOpen = false;
    AppLogger.debug(EnterCardDetailsActivity.TAG, "finish on click");
    ((InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.activity.cvvField.getWindowToken(), 0);
    // Manual entry with an unsupported card type stops here with a notice.
    if ((this.activity.scanStep == EntryMode.ENTER_CARD_DETAILS_MANUALLY) && (this.activity.cardInformation.isCardTypeUnsupported()))
    {
      staysOpen = true;
      this.activity.showUnsupportedCard();
    }
    else if ((this.activity.scanStep != EntryMode.ENTER_CARD_DETAILS_MANUALLY) && (this.activity.remoteState != ConnectionState.INITIATE_OCR_SCAN_CALL_FINISHED) && (this.activity.backofficeResult != BackofficeResult.OK))
    {
      // This branch covers a scan whose OCR call has not finished and whose result is not OK. If
      // the result is not NOT_READABLE, TIMEOUT or UNKNOWN and no error text is pending, the
      // result is treated as still coming. Otherwise an error is shown.
      if ((this.activity.backofficeResult != BackofficeResult.NOT_READABLE) && (this.activity.backofficeResult != BackofficeResult.TIMEOUT) && (this.activity.backofficeResult != BackofficeResult.UNKNOWN) && ((this.activity.pendingErrorText == null) || (this.activity.pendingErrorText.equals(""))))
      {
        // scan result still pending: show progress until it arrives
        staysOpen = true;
        this.activity.submitButton.setVisibility(View.GONE);
        this.activity.progressButton.setVisibility(View.VISIBLE);
        this.activity.progressButton.setShowPie(true);
      }
      else
      {
        staysOpen = true;
        // Pending error text takes priority, with its own retry setting. Without it, showError
        // gets null and allows retry.
        if ((this.activity.pendingErrorText != null) && (!this.activity.pendingErrorText.equals(""))) {
          this.activity.showError(this.activity.pendingErrorText, this.activity.pendingErrorAllowRetry);
        } else {
          this.activity.showError(null, true);
        }
      }
    }
    else
    {
      // This is reached for manual entry of a supported card, or for a scan whose OCR call
      // finished or whose result is OK.
      Intent intent = new Intent("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED");
      intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", this.activity.cardInformation);
      intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE", this.activity.scanReference);
      LocalBroadcastHelper.getInstance(this.activity).sendBroadcast(intent);
      this.activity.cleanImages = true;
      this.activity.finish();
    }
    // Every branch that keeps the screen open sets staysOpen. The expiry and CVV inputs are then
    // locked while the message or progress is shown.
    if (staysOpen)
    {
      this.activity.expiryDateField.setEnabled(false);
      this.activity.cvvField.getTextField().setEnabled(false);
    }
  }
}
