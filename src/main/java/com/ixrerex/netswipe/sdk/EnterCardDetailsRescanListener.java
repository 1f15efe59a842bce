/*
 * On click, asks for a new scan. It broadcasts a retry-count increase and then a rescan request,
 * then closes the card details screen without sending a finished event.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Intent;
import android.view.View;

import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;

class EnterCardDetailsRescanListener
  implements View.OnClickListener
{
  final EnterCardDetailsActivity activity;
  
  EnterCardDetailsRescanListener(EnterCardDetailsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    LocalBroadcastHelper.getInstance(this.activity).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_INCREASE_RETRY_COUNT"));
    LocalBroadcastHelper.getInstance(this.activity).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_ENTER_CARD_RESCAN"));
    // Closing here returns control to whatever handles the rescan broadcast.
    this.activity.finish();
  }
}
