/*
 * On click, broadcasts that the error view is done. The activity serves only as the context for
 * LocalBroadcastHelper, and the screen is not closed here.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Intent;
import android.view.View;

import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;

class ErrorViewDoneListener
  implements View.OnClickListener
{
  final EnterCardDetailsActivity activity;
  
  ErrorViewDoneListener(EnterCardDetailsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    LocalBroadcastHelper.getInstance(this.activity).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_ERROR_VIEW_DONE"));
  }
}
