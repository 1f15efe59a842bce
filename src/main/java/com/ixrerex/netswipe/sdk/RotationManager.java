/*
 * Tracks how the device is held and which rotation model the scan screen uses. The mode is fixed
 * at construction from DisplayUtils.isTablet. The orientation starts from the current
 * configuration and then follows the sensor through updateOrientation. The other methods answer
 * questions about these two values.
 */
package com.ixrerex.netswipe.sdk;

import android.app.Activity;
import android.content.res.Configuration;

import com.ixrerex.netswipe.sdk.enums.ScanMode;
import com.ixrerex.netswipe.sdk.enums.ScreenOrientation;
import com.ixrerex.netswipe.sdk.util.DisplayUtils;

/**
 * Knows how the device is held. On phones the scan screen stays in landscape and turns its views
 * (ScanMode.PSEUDO); on tablets the screen rotates with the device (ScanMode.SYSTEM).
 */
class RotationManager {
  /**
   * Final: a screen keeps the same rotation model for its whole life.
   */
  private final ScanMode mode;
  private ScreenOrientation orientation;

  RotationManager(Activity activity) {
    mode = DisplayUtils.isTablet(activity) ? ScanMode.SYSTEM : ScanMode.PSEUDO;
    boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    // A phone always starts in LANDSCAPE, even when the device is held upright, because its screen
    // is locked to landscape.
    orientation = (portrait && mode == ScanMode.SYSTEM) ? ScreenOrientation.PORTRAIT : ScreenOrientation.LANDSCAPE;
  }

  /**
   * True when the screen is laid out in portrait, which only a rotating screen can be.
   */
  boolean isPortrait() {
    // Always false on phones, whatever the sensor reported.
    return supportsPortrait() && (orientation == ScreenOrientation.PORTRAIT || orientation == ScreenOrientation.INVERTED_PORTRAIT);
  }

  boolean supportsPortrait() {
    return mode == ScanMode.SYSTEM;
  }

  ScreenOrientation getOrientation() {
    return orientation;
  }

  /**
   * Takes the sensor's degrees (0 upright, 90 turned right) to the nearest of the four
   * orientations.
   */
  void updateOrientation(int degrees) {
    // Adding 45 rounds to the nearest quarter turn, and % 4 folds a full turn back to 0. For
    // example, 100 gives 145 / 90 = 1, so INVERTED_LANDSCAPE, and 350 gives 395 / 90 = 4 and 4 % 4
    // = 0, so PORTRAIT.
    switch (((degrees + 45) / 90) % 4) {
      case 0:
        orientation = ScreenOrientation.PORTRAIT;
        break;
      case 1:
        orientation = ScreenOrientation.INVERTED_LANDSCAPE;
        break;
      case 2:
        orientation = ScreenOrientation.INVERTED_PORTRAIT;
        break;
      // Case 3, around 270 degrees.
      default:
        orientation = ScreenOrientation.LANDSCAPE;
        break;
    }
  }

  boolean matchesOrientation(ScreenOrientation other) {
    return orientation == other;
  }

  boolean isMode(ScanMode other) {
    return mode == other;
  }

  /**
   * A rotating screen turns the preview with it, so the camera must be set up again.
   */
  boolean needsCameraRestart() {
    return mode == ScanMode.SYSTEM;
  }

  /**
   * On the fixed landscape screen the bars can be hidden to leave the preview free.
   */
  boolean canToggleBars() {
    return mode == ScanMode.PSEUDO;
  }
}
