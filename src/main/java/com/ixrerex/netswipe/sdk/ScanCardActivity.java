/*
 * The camera scan screen. surfaceCreated and onResume both call startPreview, which opens the
 * static camera once the surface exists, attaches frameCallback and starts a focus. A successful
 * autofocus sets frameWanted, and the next preview frame is compressed to JPEG and broadcast as
 * ACTION_SCANNING_STARTED. ScanController answers with local broadcasts: scannerReceiver shows the
 * success view or closes the screen, and handleError shows the error view. Its buttons lead to
 * handleRetryChoice, key-in or cancel. onPause releases the camera, and onDestroy removes the
 * pending success message and the receiver.
 */
package com.ixrerex.netswipe.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.ScanMode;
import com.ixrerex.netswipe.sdk.ui.CardFrameView;
import com.ixrerex.netswipe.sdk.ui.CardLayouts;
import com.ixrerex.netswipe.sdk.ui.FrameContainer;
import com.ixrerex.netswipe.sdk.ui.IconView;
import com.ixrerex.netswipe.sdk.ui.ImageUtils;
import com.ixrerex.netswipe.sdk.ui.StringResources;
import com.ixrerex.netswipe.sdk.ui.TitleBar;
import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.util.log.AppLogger;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * The scan screen. It shows the camera preview behind the card frame and, once the camera has
 * focused, hands the next preview frame to ScanController (ACTION_SCANNING_STARTED) for the back
 * office to read. It shows the success and error views ScanController asks for and offers key-in.
 */
public class ScanCardActivity extends BaseScanActivity implements SurfaceHolder.Callback {

  static String TAG = "ScanCardActivity";

  /**
   * The open camera; static, so a restarted scan screen finds it released.
   */
  static Camera camera;

  /**
   * Ensures only one autofocus request runs at a time. It is set in startFocus and cleared in
   * autoFocusCallback.
   */
  boolean focusing = false;
  boolean previewRunning = false;
  /**
   * Read from the camera in startPreview. sendFrame needs it to interpret the raw preview bytes.
   */
  Camera.Size previewSize;

  View previewLayout;
  View previewContainer;
  View cardFrame;
  FrameContainer overlayManager;
  Handler uiHandler = new Handler();
  /**
   * The hint box, key-in icon, flash button and camera chooser, filled at the end of onCreate.
   */
  View[] rotatableViews;

  /**
   * Index into the device's cameras, advanced by switchCamera.
   */
  private int cameraId = 0;
  /**
   * Set by surfaceCreated and cleared by surfaceDestroyed. startPreview does nothing without it.
   */
  private boolean surfaceReady = false;
  /**
   * Set by a successful focus; the next preview frame is then sent, once per screen.
   */
  private boolean frameWanted = false;
  /**
   * Private and never cleared, so a screen sends at most one frame. It also decides what Retry
   * does in handleRetryChoice.
   */
  private boolean frameSent = false;
  /**
   * Cleared in releaseCamera, since only setFlash turns the torch on and a reopened camera starts
   * without it.
   */
  private boolean flashOn = false;

  private boolean keyInEnabled;
  private boolean vibrate;
  /**
   * A sound resource to play on success. -1, the default, means silence.
   */
  private int sound;
  private int glowingFlashColor;
  private Bitmap flashOnIcon;
  private Bitmap flashOffIcon;

  private ScanCardOrientationListener orientationListener;
  private View footer;
  private IconView flashButton;
  LinearLayout messageView;
  TextView messageText;
  Button retryButton;
  Button doneButton;
  Button keyInButton;
  Button rescanButton;

  /**
   * A failed focus requests no frame. Another startFocus is needed before a frame can be sent.
   */
  Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
    public void onAutoFocus(boolean success, Camera focusedCamera) {
      focusing = false;
      frameWanted = success && !frameSent;
    }
  };

  /**
   * Runs for every preview frame, but only the first one after a successful focus is used.
   * frameWanted is cleared before sending, so later frames cannot send again.
   */
  private Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
      if (frameWanted) {
        frameWanted = false;
        frameSent = true;
        sendFrame(data);
      }
    }
  };

  /**
   * Shared by the key-in icon and the key-in button. It only broadcasts, leaving the next step to
   * ScanController.
   */
  private View.OnClickListener keyInListener = new View.OnClickListener() {
    public void onClick(View view) {
      LocalBroadcastHelper.getInstance(ScanCardActivity.this).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_SCANNING_KEY_IN_PRESSED"));
    }
  };

  /**
   * Posted by showSuccess and removed in onDestroy, so it never fires for a destroyed screen.
   */
  private Runnable successFinished = new Runnable() {
    public void run() {
      LocalBroadcastHelper.getInstance(ScanCardActivity.this).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_SCANNING_SHOW_SUCCESS_FINISHED"));
    }
  };

  /**
   * The filter has two actions, so the else branch is ACTION_SCANNING_FINISH_ACTIVITY. Its
   * cleanImages extra decides whether onDestroy drops the image cache.
   */
  private BroadcastReceiver scannerReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("com.ixrerex.sdk.ACTION_SCANNING_SHOW_SUCCESS_START")) {
        showSuccess(intent.getParcelableExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION"));
      } else {
        cleanImages = intent.getBooleanExtra("cleanImages", false);
        finish();
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Phones lock the screen to landscape before any layout is built, because views are turned in
    // place there.
    if (mRotationManager.isMode(ScanMode.PSEUDO)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    Intent intent = getIntent();
    // Key-in is on unless the host turns it off. Vibration is off, sound is off (-1) and the
    // success frame colour is white.
    keyInEnabled = intent.getBooleanExtra("com.ixrerex.sdk.EXTRA_KEY_IN_ENABLED", true);
    vibrate = intent.getBooleanExtra("com.ixrerex.sdk.EXTRA_CUSTOM_VIBRATE", false);
    sound = intent.getIntExtra("com.ixrerex.sdk.EXTRA_CUSTOM_PLAY_SOUND", -1);
    glowingFlashColor = intent.getIntExtra("com.ixrerex.sdk.EXTRA_CUSTOM_GLOWING_FLASH_COLOR", Color.WHITE);
    flashOnIcon = icon("com.ixrerex.sdk.EXTRA_CUSTOM_FLASH_ON_ICON", ImageUtils.FLASH_ON_ICON);
    flashOffIcon = icon("com.ixrerex.sdk.EXTRA_CUSTOM_FLASH_OFF_ICON", ImageUtils.FLASH_OFF_ICON);

    // CardLayouts builds the whole screen. The view ids looked up below come from it.
    RelativeLayout root = CardLayouts.createCardTypeScreen(this, supportedCreditCardTypes, keyInEnabled);
    setContentView(root);

    TitleBar titleBar = new TitleBar(root, CardLayouts.density);
    titleBar.setGradientColors(customActionBarGradientColors, GradientDrawable.Orientation.TOP_BOTTOM);
    titleBar.setBorderColor(customActionBarBorderColor);
    titleBar.setOverflowColor(customActionBarOverflowColor);
    titleBar.setIcon(customActionBarIcon);
    titleBar.setTextColor(customActionBarTextColor);
    titleBar.setTitle(StringResources.getString(this, "app_title"));

    previewContainer = root;
    previewLayout = findViewById(CardLayouts.previewId);
    cardFrame = findViewById(CardLayouts.frameViewId);
    overlayManager = (FrameContainer) findViewById(CardLayouts.frameContainerId);
    footer = findViewById(CardLayouts.footerViewId);

    ((SurfaceView) previewLayout).getHolder().addCallback(this);
    previewLayout.setOnTouchListener(new ScanCardFocusTouchListener(this));
    overlayManager.setOnTouchListener(new ScanCardToggleBarsListener(this));
    previewLayout.getViewTreeObserver().addOnPreDrawListener(new ScanCardLayoutListener(this));

    ImageView keyInIcon = (ImageView) findViewById(CardLayouts.menuIconId);
    keyInIcon.setImageBitmap(icon("com.ixrerex.sdk.EXTRA_CUSTOM_KEY_IN_ICON", ImageUtils.KEY_IN_ICON));
    keyInIcon.setVisibility(keyInEnabled ? View.VISIBLE : View.GONE);
    keyInIcon.setOnClickListener(keyInListener);

    // flash at the start of the bottom bar, the camera chooser at its end
    LinearLayout bottomBar = (LinearLayout) findViewById(CardLayouts.bottomBarId);
    // Converts 36 dp to pixels, rounded. At density 2.0 this is 36 × 2 + 0.5 = 72.5, truncated to
    // 72.
    int iconHeight = (int) (36 * CardLayouts.density + 0.5f);
    flashButton = new IconView(this);
    flashButton.setImageBitmap(flashOffIcon);
    // Hidden until startPreview finds that the open camera supports torch mode.
    flashButton.setVisibility(View.GONE);
    flashButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        setFlash(!flashOn);
      }
    });
    // Index 0 puts the flash first in the bar. The chooser below is appended at the end.
    bottomBar.addView(flashButton, 0, new LinearLayout.LayoutParams(iconHeight, iconHeight));
    IconView chooser = new IconView(this);
    chooser.setImageBitmap(icon("com.ixrerex.sdk.EXTRA_CUSTOM_CAMERA_CHOOSER_ICON", ImageUtils.CAMERA_CHOOSER_ICON));
    // Only offered when the device has more than one camera.
    chooser.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
    chooser.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        switchCamera();
      }
    });
    bottomBar.addView(chooser, new LinearLayout.LayoutParams(iconHeight, iconHeight));
    rotatableViews = new View[] {findViewById(CardLayouts.hintBoxId), keyInIcon, flashButton, chooser};

    buildMessageView(root);
    // On phones the bars start invisible, and showBars fades them in and out.
    if (mRotationManager.canToggleBars()) {
      findViewById(CardLayouts.headerId).setVisibility(View.INVISIBLE);
      bottomBar.setVisibility(View.INVISIBLE);
    }
    // Enabled in onResume and disabled in onPause, so the sensor is used only while the screen is
    // in front.
    orientationListener = new ScanCardOrientationListener(this, this, android.hardware.SensorManager.SENSOR_DELAY_NORMAL);

    IntentFilter filter = new IntentFilter("com.ixrerex.sdk.ACTION_SCANNING_SHOW_SUCCESS_START");
    filter.addAction("com.ixrerex.sdk.ACTION_SCANNING_FINISH_ACTIVITY");
    LocalBroadcastHelper.getInstance(this).registerReceiver(scannerReceiver, filter);

    // an error raised before this screen opened (such as a failed login) shows at once
    Intent preViewError = intent.getParcelableExtra("com.ixrerex.sdk.DATA_PRE_VIEW_ERROR_INTENT");
    // The extra is removed before the error is shown, so the same error is handled once.
    if (preViewError != null) {
      intent.removeExtra("com.ixrerex.sdk.DATA_PRE_VIEW_ERROR_INTENT");
      handleError(preViewError.getStringExtra("com.ixrerex.sdk.DATA_ERROR_MESSAGE"), preViewError.getBooleanExtra("com.ixrerex.sdk.DATA_ERROR_RETRY_ALLOWED", false));
    }
  }

  /**
   * Uses the host's bitmap for that extra when there is one, or else the SDK's built-in icon.
   */
  private Bitmap icon(String extra, int placeholder) {
    Bitmap custom = getIntent().getParcelableExtra(extra);
    return custom != null ? custom : ImageUtils.getBitmap(placeholder);
  }

  /**
   * The view over the preview that shows an error or the card read, with its buttons.
   */
  private void buildMessageView(RelativeLayout root) {
    messageView = new LinearLayout(this);
    messageView.setOrientation(LinearLayout.VERTICAL);
    messageView.setGravity(Gravity.CENTER);
    messageView.setBackgroundColor(0xc0000000);
    messageView.setVisibility(View.GONE);
    // Having a click listener makes the view clickable, so it takes the touches that would
    // otherwise reach the preview beneath.
    messageView.setOnClickListener(new NoOpClickListener(this));
    messageText = new TextView(this);
    messageText.setTextColor(Color.WHITE);
    messageText.setGravity(Gravity.CENTER);
    messageView.addView(messageText);
    // Retry and rescan share a label but differ in listener and use: retry appears with errors
    // that allow it, and rescan appears with a successful read.
    retryButton = addButton("enter_card_details_rescan", new ScanCardRetryListener(this));
    rescanButton = addButton("enter_card_details_rescan", new ScanCardRescanListener(this));
    keyInButton = addButton("enter_card_details_manual_entry", keyInListener);
    doneButton = addButton("done_button", new ScanCardCancelListener(this));
    root.addView(messageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
  }

  private Button addButton(String textKey, View.OnClickListener listener) {
    Button button = new Button(this);
    button.setText(StringResources.getString(this, textKey));
    button.setTypeface(CardLayouts.customTypeface);
    button.setOnClickListener(listener);
    messageView.addView(button);
    return button;
  }

  private void showMessage(String text, boolean retry, boolean rescan, boolean done) {
    footer.setVisibility(View.GONE);
    messageText.setText(text);
    retryButton.setVisibility(retry ? View.VISIBLE : View.GONE);
    rescanButton.setVisibility(rescan ? View.VISIBLE : View.GONE);
    // Key-in appears only next to Done and only when the host enabled it.
    keyInButton.setVisibility(done && keyInEnabled ? View.VISIBLE : View.GONE);
    doneButton.setVisibility(done ? View.VISIBLE : View.GONE);
    messageView.setVisibility(View.VISIBLE);
  }

  @Override
  protected void handleError(String errorText, boolean allowRetry) {
    // A null or "" message falls back to the scanning_error text. Errors never show rescan and
    // always show Done.
    showMessage(errorText == null || errorText.equals("") ? StringResources.getString(this, "scanning_error") : errorText, allowRetry, false, true);
  }

  /**
   * Shows the card read; after a moment ScanController is told, so it hands the card to the host.
   * Scanning again in that moment takes a new picture.
   */
  private void showSuccess(NetswipeCardInformation card) {
    ((CardFrameView) cardFrame).setFrameColor(glowingFlashColor);
    // Only the rescan button appears, so the buyer can take a new picture within the delay below.
    showMessage(card.getCardNumberGrouped(), false, true, false);
    if (vibrate) {
      ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
    }
    if (sound != -1) {
      MediaPlayer player = MediaPlayer.create(this, sound);
      // MediaPlayer.create returns null when the sound cannot be loaded, and then nothing plays.
      if (player != null) {
        player.start();
      }
    }
    // The card stays on screen for 1.5 s before ScanController is told.
    uiHandler.postDelayed(successFinished, 1500);
  }

  /**
   * Retry sends the same picture again while attempts remain: the retry is checked against the
   * attempts made so far, then counted. Before any picture was sent, scanning simply goes on.
   */
  void handleRetryChoice(boolean retry) {
    messageView.setVisibility(View.GONE);
    // Declining is the same as cancelling the scan.
    if (!retry) {
      cancel();
    } else if (frameSent) {
      footer.setVisibility(View.VISIBLE);
      LocalBroadcastHelper.getInstance(this).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_ERROR_VIEW_DONE"));
      LocalBroadcastHelper.getInstance(this).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_INCREASE_RETRY_COUNT"));
    } else {
      // Before any frame was sent, a new focus restarts the focus-then-frame cycle.
      startFocus();
    }
  }

  private void cancel() {
    LocalBroadcastHelper.getInstance(this).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_USER_CANCELED"));
    // The session is over, so the base class clears the image cache in onDestroy.
    cleanImages = true;
    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back cancels the scan and is consumed, so the default back handling never runs.
      cancel();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void sendFrame(byte[] data) {
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    // Wraps the raw preview bytes as NV21 at the preview size and compresses the whole frame to
    // JPEG at quality 90.
    new YuvImage(data, ImageFormat.NV21, previewSize.width, previewSize.height, null).compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 90, jpeg);
    // The footer comes back while the back office reads the picture.
    footer.setVisibility(View.VISIBLE);
    Intent intent = new Intent("com.ixrerex.sdk.ACTION_SCANNING_STARTED");
    intent.putExtra(EnterCardDetailsActivity.EXTRA_CARD_PREVIEW_IMAGE_DATA, jpeg.toByteArray());
    LocalBroadcastHelper.getInstance(this).sendBroadcast(intent);
  }

  /*
   * Camera
   */

  void startPreview() {
    // Called from both surfaceCreated and onResume. Only the later of the two, once the surface
    // exists, actually starts the preview, and a running preview is never started twice.
    if (!surfaceReady || previewRunning) {
      return;
    }
    try {
      // The static camera is reused if it is still open, and opened otherwise.
      if (camera == null) {
        camera = Camera.open(cameraId);
      }
      Camera.Parameters parameters = camera.getParameters();
      previewSize = parameters.getPreviewSize();
      List<String> flashModes = parameters.getSupportedFlashModes();
      flashButton.setVisibility(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) ? View.VISIBLE : View.GONE);
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(cameraId, info);
      // Display rotation constants run from 0 to 3, so multiplying by 90 gives degrees.
      int display = getWindowManager().getDefaultDisplay().getRotation() * 90;
      // For a back camera mounted at 90 on an unrotated display, (90 - 0 + 360) % 360 = 90. For a
      // front camera mounted at 270, (360 - (270 + 0) % 360) % 360 = 90.
      camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - (info.orientation + display) % 360) % 360 : (info.orientation - display + 360) % 360);
      camera.setPreviewDisplay(((SurfaceView) previewLayout).getHolder());
      camera.setPreviewCallback(frameCallback);
      camera.startPreview();
      // Set before startFocus, which needs a running preview.
      previewRunning = true;
      previewLayout.requestLayout();
      startFocus();
    } catch (Exception e) {
      // Any failure, such as a camera already in use, leaves the preview off. The next
      // surfaceCreated or onResume tries again.
      AppLogger.debug(TAG, "camera could not start: " + e);
    }
  }

  void stopPreview() {
    if (camera != null && previewRunning) {
      // The frame callback is detached first, so no frame arrives after the preview stops.
      camera.setPreviewCallback(null);
      camera.stopPreview();
    }
    previewRunning = false;
  }

  /**
   * Used by onPause and switchCamera. Setting the static field to null makes the next startPreview
   * open a fresh camera.
   */
  private void releaseCamera() {
    stopPreview();
    if (camera != null) {
      camera.release();
      camera = null;
    }
    flashOn = false;
  }

  private void startFocus() {
    if (camera != null && previewRunning && !focusing) {
      focusing = true;
      // Asynchronous: autoFocusCallback clears focusing and decides whether a frame is wanted.
      camera.autoFocus(autoFocusCallback);
    }
  }

  private void setFlash(boolean on) {
    // Needs an open camera. The flash button is visible only after startPreview opened one with
    // torch support.
    Camera.Parameters parameters = camera.getParameters();
    parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    camera.setParameters(parameters);
    flashOn = on;
    flashButton.setImageBitmap(on ? flashOnIcon : flashOffIcon);
  }

  private void switchCamera() {
    releaseCamera();
    // Cycles through the cameras: with two, 0 → 1 → 0.
    cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
    startPreview();
  }

  public void surfaceCreated(SurfaceHolder holder) {
    surfaceReady = true;
    startPreview();
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  /**
   * The preview stops, but the camera stays open until onPause releases it.
   */
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceReady = false;
    stopPreview();
  }

  /*
   * Orientation and bars
   */

  void rotateViews(com.ixrerex.netswipe.sdk.enums.ScreenOrientation oldOrientation) {
    AppLogger.debug(TAG, "turning views from " + oldOrientation + " to " + mRotationManager.getOrientation());
    // Posted so the rotation runs after the current orientation callback has returned.
    uiHandler.post(new ScanCardRotationRunnable(this));
  }

  /**
   * Fades the title and bottom bars in or out.
   */
  void showBars(boolean show) {
    View[] bars = {findViewById(CardLayouts.headerId), findViewById(CardLayouts.bottomBarId)};
    for (View bar : bars) {
      AlphaAnimation fade = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
      fade.setDuration(300);
      fade.setAnimationListener(new AnimationVisibilityListener(this, bar, show ? View.VISIBLE : View.INVISIBLE));
      // Each bar is made visible before it animates, so the fade-out can be seen. The visibility
      // it should end with goes to the listener.
      bar.setVisibility(View.VISIBLE);
      bar.startAnimation(fade);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    orientationListener.enable();
    // Starts the preview only if the surface already exists. Otherwise surfaceCreated starts it
    // later.
    startPreview();
  }

  @Override
  protected void onPause() {
    super.onPause();
    orientationListener.disable();
    // The camera is released on every pause, so it is never held while the screen is in the
    // background.
    releaseCamera();
  }

  @Override
  protected void onDestroy() {
    // Drops a pending successFinished, so no success broadcast is sent after the screen is gone.
    uiHandler.removeCallbacksAndMessages(null);
    LocalBroadcastHelper.getInstance(this).unregisterReceiver(scannerReceiver);
    super.onDestroy();
  }
}
