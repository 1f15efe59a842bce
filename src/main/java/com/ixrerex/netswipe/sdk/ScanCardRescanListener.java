/*
 * On click, increases the retry count by broadcast and restarts the scan screen. It relaunches the
 * screen's own intent and finishes the current instance.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Intent;
import android.view.View;

import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;

class ScanCardRescanListener
  implements View.OnClickListener
{
  final ScanCardActivity activity;
  
  ScanCardRescanListener(ScanCardActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    LocalBroadcastHelper.getInstance(this.activity).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_INCREASE_RETRY_COUNT"));
    // restart this activity without a transition animation
    Intent intent = this.activity.getIntent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    this.activity.startActivity(intent);
    this.activity.finish();
    // Calling this with 0, 0 after finish() also suppresses the closing animation, so the restart
    // shows no transition.
    this.activity.overridePendingTransition(0, 0);
  }
}
