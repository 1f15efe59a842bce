/*
 * Flips the scan screen's bars between shown and hidden on each touch that the rotation manager
 * allows.
 */
package com.ixrerex.netswipe.sdk;

import android.view.MotionEvent;
import android.view.View;

class ScanCardToggleBarsListener
  implements View.OnTouchListener
{
  /**
   * Starts false and is tracked here rather than read back from the views.
   */
  private boolean barsVisible;
  final ScanCardActivity activity;
  
  ScanCardToggleBarsListener(ScanCardActivity activity)
  {
    this.activity = activity;
    this.barsVisible = false;
  }
  
  public boolean onTouch(View view, MotionEvent event)
  {
    if (this.activity.mRotationManager.canToggleBars())
    {
      this.barsVisible = (!this.barsVisible);
      this.activity.showBars(this.barsVisible);
    }
    // Returning false does not consume the event, so the view's own touch handling still runs.
    return false;
  }
}
