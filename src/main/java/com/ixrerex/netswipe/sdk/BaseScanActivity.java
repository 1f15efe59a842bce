/*
 * Holds the setup every scanner screen shares. onCreate reads the host's extras: the supported
 * card types, which are never null afterwards, and the title bar colours and icon, with fixed
 * defaults. It builds the RotationManager that subclasses use after super.onCreate, and registers
 * one local receiver for the error and finish-all broadcasts. onDestroy unregisters it and drops
 * the SDK's image cache when cleanImages was set.
 */
package com.ixrerex.netswipe.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;

import com.ixrerex.netswipe.sdk.ui.ImageUtils;
import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;

import java.util.ArrayList;

/**
 * Base of the scanner's screens. It reads the title bar look and the supported card types that
 * ScanController sends, follows the device orientation, shows the errors ScanController
 * broadcasts and closes when the host closes the scanner.
 */
public abstract class BaseScanActivity extends Activity {

  /**
   * Raw list, copied from the intent or left empty, never null after onCreate.
   */
  ArrayList supportedCreditCardTypes;
  RotationManager mRotationManager;

  /**
   * Null when the host sent no gradient; it is passed on to the title bar as it is.
   */
  int[] customActionBarGradientColors;
  int customActionBarBorderColor;
  int customActionBarOverflowColor;
  int customActionBarTextColor;
  Bitmap customActionBarIcon;

  /**
   * Set when the session is over; the SDK's kept images are then dropped in onDestroy.
   */
  boolean cleanImages = false;

  /**
   * An error that came while it could not be shown; "" or null when none is pending.
   */
  String pendingErrorText;
  boolean pendingErrorAllowRetry;

  /**
   * Registered for two actions only, so anything but the error action is the finish-all action,
   * which closes every screen built on this class.
   */
  private BroadcastReceiver baseReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("com.ixrerex.sdk.ACTION_SHOW_ERROR_VIEW")) {
        handleError(intent.getStringExtra("com.ixrerex.sdk.DATA_ERROR_MESSAGE"), intent.getBooleanExtra("com.ixrerex.sdk.DATA_ERROR_RETRY_ALLOWED", false));
      } else {
        finish();
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before any setContentView, which is why subclasses call super.onCreate first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    Intent intent = getIntent();
    supportedCreditCardTypes = (ArrayList) intent.getSerializableExtra("com.ixrerex.sdk.EXTRA_SUPPORTED_CREDIT_CARD_TYPES");
    if (supportedCreditCardTypes == null) {
      supportedCreditCardTypes = new ArrayList();
    }
    customActionBarGradientColors = intent.getIntArrayExtra("com.ixrerex.sdk.EXTRA_CUSTOM_GRADIENT_COLORS");
    // Each colour falls back to the SDK's own default when the host left the extra out.
    customActionBarBorderColor = intent.getIntExtra("com.ixrerex.sdk.EXTRA_CUSTOM_BORDER_COLOR", 0xff707070);
    customActionBarOverflowColor = intent.getIntExtra("com.ixrerex.sdk.EXTRA_CUSTOM_OVERFLOW_COLOR", 0xffdedede);
    customActionBarTextColor = intent.getIntExtra("com.ixrerex.sdk.EXTRA_CUSTOM_TEXT_COLOR", 0xff000000);
    customActionBarIcon = intent.getParcelableExtra("com.ixrerex.sdk.EXTRA_CUSTOM_ICON");
    // Created here so subclasses can ask for the mode right after super.onCreate.
    mRotationManager = new RotationManager(this);

    IntentFilter filter = new IntentFilter("com.ixrerex.sdk.ACTION_SHOW_ERROR_VIEW");
    filter.addAction("com.ixrerex.sdk.ACTION_FINISH_ALL_ACTIVITIES");
    LocalBroadcastHelper.getInstance(this).registerReceiver(baseReceiver, filter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistered before the cache is cleared, so no error or finish broadcast reaches a
    // destroyed screen.
    LocalBroadcastHelper.getInstance(this).unregisterReceiver(baseReceiver);
    if (cleanImages) {
      ImageUtils.clearCache();
    }
  }

  /**
   * Shows an error ScanController sent; allowRetry tells whether a retry may be offered.
   */
  protected abstract void handleError(String errorText, boolean allowRetry);
}
