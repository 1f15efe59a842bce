package com.ixrerex.netswipe.sdk;

import android.view.View;

class ScanCardRetryListener
  implements View.OnClickListener
{
  final ScanCardActivity activity;
  
  ScanCardRetryListener(ScanCardActivity paramScanCardActivity)
  {
    this.activity = paramScanCardActivity;
  }
  
  /**
   * Passes true to handleRetryChoice, meaning the user chose to retry.
   */
  public void onClick(View paramView)
  {
    this.activity.handleRetryChoice(true);
  }
}
