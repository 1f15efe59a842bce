/*
 * Sets a view to a fixed visibility once an animation finishes. This lets the view stay visible
 * while it animates and only switch to the final state at the end.
 */
package com.ixrerex.netswipe.sdk;

import android.view.View;
import android.view.animation.Animation;

class AnimationVisibilityListener
  implements Animation.AnimationListener
{
  final View view;
  final int visibility;
  final ScanCardActivity activity;
  
  AnimationVisibilityListener(ScanCardActivity activity, View view, int visibility)
  {
    this.activity = activity;
    this.view = view;
    this.visibility = visibility;
  }
  
  public void onAnimationStart(Animation animation) {}
  
  public void onAnimationRepeat(Animation animation) {}
  
  /**
   * The visibility is applied only here, so a cancelled or still-running animation leaves the view
   * as it was.
   */
  public void onAnimationEnd(Animation animation)
  {
    this.view.setVisibility(this.visibility);
  }
}
