package com.ixrerex.netswipe.sdk;

import android.view.MotionEvent;
import android.view.View;

class ScanCardFocusTouchListener
  implements View.OnTouchListener
{
  final ScanCardActivity activity;
  
  ScanCardFocusTouchListener(ScanCardActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Autofocus runs only on ACTION_UP, with a camera, a running preview, and no focus already
   * in progress.
   */
  public boolean onTouch(View view, MotionEvent event)
  {
    if ((event.getAction() == MotionEvent.ACTION_UP) && (ScanCardActivity.camera != null) && (!this.activity.focusing) && (this.activity.previewRunning)) {
      ScanCardActivity.camera.autoFocus(this.activity.autoFocusCallback);
    }
    // Returning true for every event, including ACTION_DOWN, is what lets this listener receive
    // the later ACTION_UP.
    return true;
  }
}
