/*
 * Passes a retry click to the scan activity as handleRetryChoice(true), the counterpart of
 * ScanCardCancelListener.
 */
package com.ixrerex.netswipe.sdk;

import android.view.View;

class ScanCardRetryListener
  implements View.OnClickListener
{
  final ScanCardActivity activity;
  
  ScanCardRetryListener(ScanCardActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    this.activity.handleRetryChoice(true);
  }
}
