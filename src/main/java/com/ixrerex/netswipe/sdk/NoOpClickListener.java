/*
 * A click listener whose onClick does nothing, so clicks on its view have no effect.
 */
package com.ixrerex.netswipe.sdk;

import android.view.View;

class NoOpClickListener
  implements View.OnClickListener
{
  final ScanCardActivity activity;
  
  NoOpClickListener(ScanCardActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view) {}
}
