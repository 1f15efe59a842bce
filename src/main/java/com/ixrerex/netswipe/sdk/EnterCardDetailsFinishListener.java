/*
 * On click, broadcasts the finished event with the activity's card information and scan reference,
 * flags the images for cleanup and closes the card details screen.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Intent;
import android.view.View;

import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;

class EnterCardDetailsFinishListener
  implements View.OnClickListener
{
  final EnterCardDetailsActivity activity;
  
  EnterCardDetailsFinishListener(EnterCardDetailsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    Intent intent = new Intent("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED");
    intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", this.activity.cardInformation);
    intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE", this.activity.scanReference);
    LocalBroadcastHelper.getInstance(this.activity).sendBroadcast(intent);
    // The flag is set before finish(), so it is already true while the activity shuts down.
    this.activity.cleanImages = true;
    this.activity.finish();
  }
}
