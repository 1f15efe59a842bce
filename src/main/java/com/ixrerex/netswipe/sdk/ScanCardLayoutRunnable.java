/*
 * Aligns the scan activity's overlay to the card frame using CardLayouts.density.
 * ScanCardLayoutListener posts it once the frame size is set.
 */
package com.ixrerex.netswipe.sdk;

import com.ixrerex.netswipe.sdk.ui.CardLayouts;

class ScanCardLayoutRunnable
  implements Runnable
{
  final ScanCardLayoutListener listener;
  
  ScanCardLayoutRunnable(ScanCardLayoutListener listener)
  {
    this.listener = listener;
  }
  
  public void run()
  {
    this.listener.activity.overlayManager.alignTo(this.listener.activity.cardFrame, CardLayouts.density);
  }
}
