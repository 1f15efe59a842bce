/*
 * Turns orientation sensor readings into the activity's rotation state. Each reading updates
 * mRotationManager. In PSEUDO mode, a change of orientation rotates the views. When the manager
 * asks for a camera restart and the device has turned into one of the supported orientations, a
 * stop and start of the preview is posted to the UI handler.
 */
package com.ixrerex.netswipe.sdk;

import android.content.Context;
import android.view.OrientationEventListener;

import com.ixrerex.netswipe.sdk.enums.ScanMode;
import com.ixrerex.netswipe.sdk.enums.ScreenOrientation;

class ScanCardOrientationListener
  extends OrientationEventListener
{
  final ScanCardActivity activity;
  
  ScanCardOrientationListener(ScanCardActivity activity, Context context, int rate)
  {
    super(context, rate);
    this.activity = activity;
  }
  
  public void onOrientationChanged(int orientation)
  {
    // ORIENTATION_UNKNOWN readings, as when the device lies flat, are skipped and the stored
    // orientation is kept.
    if (orientation == ORIENTATION_UNKNOWN) {
      return;
    }
    // The old orientation is read before the update, so the change can be detected afterwards.
    ScreenOrientation oldOrientation = this.activity.mRotationManager.getOrientation();
    this.activity.mRotationManager.updateOrientation(orientation);
    if ((!this.activity.mRotationManager.matchesOrientation(oldOrientation)) && (this.activity.mRotationManager.isMode(ScanMode.PSEUDO))) {
      this.activity.rotateViews(oldOrientation);
    }
    // restart the camera preview when the device turned into another orientation
    if (this.activity.mRotationManager.needsCameraRestart()) {
      // This is true only when the orientation changed into one of the four states. The portrait
      // states count only when portrait is supported.
      if (((oldOrientation != ScreenOrientation.INVERTED_LANDSCAPE) && (this.activity.mRotationManager.getOrientation() == ScreenOrientation.INVERTED_LANDSCAPE)) || ((oldOrientation != ScreenOrientation.LANDSCAPE) && (this.activity.mRotationManager.getOrientation() == ScreenOrientation.LANDSCAPE)) || ((this.activity.mRotationManager.supportsPortrait()) && (oldOrientation != ScreenOrientation.INVERTED_PORTRAIT) && (this.activity.mRotationManager.getOrientation() == ScreenOrientation.INVERTED_PORTRAIT)) || ((this.activity.mRotationManager.supportsPortrait()) && (oldOrientation != ScreenOrientation.PORTRAIT) && (this.activity.mRotationManager.getOrientation() == ScreenOrientation.PORTRAIT)))
      {
        // Without a camera there is no preview to restart.
        if (ScanCardActivity.camera == null) {
          return;
        }
        this.activity.uiHandler.post(new OrientationChangeRunnable(this));
      }
    }
  }
}
