/*
 * Restarts the scan activity's camera preview by stopping and then starting it. It is posted to
 * the UI handler after an orientation change.
 */
package com.ixrerex.netswipe.sdk;

class OrientationChangeRunnable
  implements Runnable
{
  final ScanCardOrientationListener listener;
  
  OrientationChangeRunnable(ScanCardOrientationListener listener)
  {
    this.listener = listener;
  }
  
  public void run()
  {
    this.listener.activity.stopPreview();
    this.listener.activity.startPreview();
  }
}
