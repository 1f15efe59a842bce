/*
 * Turns the back office's poll broadcasts into changes on the card details screen. onReceive reads
 * the progress count, the result state and, on OK, the card and scan reference from the intent. It
 * then applies them to the activity's fields and progress button inside runOnUiThread.
 */
package com.ixrerex.netswipe.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrerex.netswipe.sdk.enums.BackofficeResult;

/**
 * Takes the back office's poll results (ACTION_BACKOFFICE_UPDATE) to the card details screen. They
 * may come on the polling thread, so the screen is changed on the UI thread.
 */
class BackofficeReceiver
  extends BroadcastReceiver
{
  final EnterCardDetailsActivity activity;
  
  BackofficeReceiver(EnterCardDetailsActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Progress moves the pie; OK keeps the card read and lets the pie finish; the other results
   * show the scanning error, with retry.
   */
  public void onReceive(Context context, final Intent intent)
  {
    // A missing count reads as 0.
    final int progress = intent.getIntExtra("com.ixrerex.sdk.DATA_BACKOFFICE_PROGRESS_COUNT", 0);
    // A missing or unknown state is neither OK nor PENDING, so it lands in the error branch below.
    final BackofficeResult state = (BackofficeResult) intent.getSerializableExtra("com.ixrerex.sdk.DATA_BACKOFFICE_STATE");
    this.activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // The result is stored before branching, so the activity sees it for every outcome, errors
        // included.
        BackofficeReceiver.this.activity.backofficeResult = state;
        if (state == BackofficeResult.OK)
        {
          BackofficeReceiver.this.activity.cardInformation = intent.getParcelableExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION");
          BackofficeReceiver.this.activity.scanReference = intent.getStringExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE");
          // The pie is set full before its closing animation, so it ends at 100 even if the last
          // progress was lower.
          BackofficeReceiver.this.activity.progressButton.setPercentage(100);
          BackofficeReceiver.this.activity.progressButton.finishAnimation();
        }
        else if (state == BackofficeResult.PENDING)
        {
          // Caps the shown value at 100: a count of 130 shows as 100.
          BackofficeReceiver.this.activity.progressButton.setPercentage(Math.min(progress, 100));
        }
        else
        {
          BackofficeReceiver.this.activity.handleError(null, true);
        }
      }
    });
  }
}
