/*
 * Rotates the activity's rotatable views by the current orientation's degrees. It does this only
 * in PSEUDO scan mode, and in any other mode running it changes nothing.
 */
package com.ixrerex.netswipe.sdk;

import com.ixrerex.netswipe.sdk.util.ScanCardUtils;
import com.ixrerex.netswipe.sdk.enums.ScanMode;

class ScanCardRotationRunnable
  implements Runnable
{
  final ScanCardActivity activity;
  
  ScanCardRotationRunnable(ScanCardActivity activity)
  {
    this.activity = activity;
  }
  
  public void run()
  {
    if (this.activity.mRotationManager.isMode(ScanMode.PSEUDO)) {
      ScanCardUtils.applyRotation(this.activity.mRotationManager.getOrientation().getDegrees(), this.activity.rotatableViews);
    }
  }
}
