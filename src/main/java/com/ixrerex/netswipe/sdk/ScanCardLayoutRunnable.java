package com.ixrerex.netswipe.sdk;

import com.ixrerex.netswipe.sdk.ui.CardLayouts;

class ScanCardLayoutRunnable
  implements Runnable
{
  final ScanCardLayoutListener listener;
  
  ScanCardLayoutRunnable(ScanCardLayoutListener paramScanCardLayoutListener)
  {
    this.listener = paramScanCardLayoutListener;
  }
  
  public void run()
  {
    // Aligns the overlay to the card frame, using CardLayouts.density.
    this.listener.activity.overlayManager.alignTo(this.listener.activity.cardFrame, CardLayouts.density);
  }
}
