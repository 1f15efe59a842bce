/*
 * Passes a cancel click to the scan activity as handleRetryChoice(false), the counterpart of
 * ScanCardRetryListener.
 */
package com.ixrerex.netswipe.sdk;

import android.view.View;

class ScanCardCancelListener
  implements View.OnClickListener
{
  final ScanCardActivity activity;
  
  ScanCardCancelListener(ScanCardActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    this.activity.handleRetryChoice(false);
  }
}
