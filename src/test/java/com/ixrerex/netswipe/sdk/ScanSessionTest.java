/*
 * Runs the scan SDK end to end under Robolectric. Each test creates the SDK against a
 * BackOfficeServer listening on loopback, opens the scanner, builds the ScanCardActivity the host
 * was asked to start, and feeds it camera events through ShadowCamera. The callback records every
 * host notification as a string in events, so a test can assert the whole sequence and its order
 * in one comparison. setUp clears the static SDK state so no test receives an instance left over
 * from an earlier one, then points RemoteManager at the fresh server. Work that goes to the back
 * office finishes asynchronously, so tests wait for it with waitFor, which advances the main
 * looper's clock in steps.
 */
package com.ixrerex.netswipe.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixrerex.netswipe.backoffice.BackOfficeServer;
import com.ixrerex.netswipe.sdk.core.INetswipeScannerCallback;
import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.core.NetswipeScanSDK;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.remote.RemoteManager;
import com.ixrerex.netswipe.sdk.ui.CardLayouts;
import com.ixrerex.netswipe.sdk.ui.StringResources;
import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/**
 * A host's scan sessions against the back-office stand-in, with Robolectric's camera as the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanSessionTest {
  /**
   * Each callback adds one entry: "attempt <ref>", "finish <grouped number> <ref>", "cancel" or
   * "unsupported". Tests compare the whole list, so an extra or missing notification fails them as
   * surely as a wrong one.
   */
  final List<String> events = new ArrayList<String>();
  /**
   * The only credentials the server accepts. create("secret") matches them, while create("wrong")
   * makes every POST answer Bad credentials.
   */
  BackOfficeServer backOffice = new BackOfficeServer("token", "secret");
  Activity host;

  final INetswipeScannerCallback callback = new INetswipeScannerCallback() {
    public void netswipeScannerDidFinishWithCardInfo(NetswipeCardInformation card, String scanReference) {
      // Concatenation turns a null reference into the text "null", which is what a card typed in
      // by hand yields in keyInHandsTheTypedCardToTheHost.
      events.add("finish " + card.getCardNumberGrouped() + " " + scanReference);
    }

    public void netswipeScanAttempt(String scanReference) {
      events.add("attempt " + scanReference);
    }

    public void netswipeScannerDidCancel() {
      events.add("cancel");
    }

    public void platformNotSupported() {
      events.add("unsupported");
    }
  };

  @Before
  public void setUp() throws Exception {
    // Reflection empties the private static instance fields, so each test builds a new SDK and
    // broadcast helper instead of getting back the ones an earlier test created.
    for (Class<?> type : new Class<?>[] {NetswipeScanSDK.class, LocalBroadcastHelper.class}) {
      Field instance = type.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
    }
    // Cleared so that capture() can only reach a camera opened by the scan screen built in this
    // test.
    ScanCardActivity.camera = null;
    // Registers camera 0 with ShadowCamera so the emulated device reports a camera for the scan
    // screen to open.
    ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    // A new free port for every test. The static URL is set before create(), so the SDK's first
    // request already goes to this server.
    RemoteManager.loadBalancerUrl = backOffice.start();
    host = Robolectric.buildActivity(Activity.class).setup().get();
    // This is the device id that LibLoader.getDeviceId reads back from Settings.Secure.
    Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
  }

  @After
  public void tearDown() {
    // stop(0) ends the server at once, even if a test left a scan polling it.
    backOffice.stop();
  }

  /** Idles the main looper, its clock running, until the condition holds (background work included). */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // The loop runs at most 300 rounds. Each round moves the looper clock by 100 ms and sleeps 10
    // ms of real time so background threads, such as HTTP calls to the back office, can progress.
    // That allows about 30 s of looper time and at least 3 s of wall time before giving up.
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(10);
    }
    // The condition is checked again here, so a timeout fails the test at this point rather than
    // in a later, less telling assertion.
    assertTrue(condition.getAsBoolean());
  }

  /**
   * VISA and MASTER_CARD are passed as the accepted card types. The secret decides whether the
   * back office accepts the credentials.
   */
  NetswipeScanSDK create(String secret) {
    return NetswipeScanSDK.createNetswipeScanner(host, "token", secret, callback,
        new ArrayList<CreditCardType>(Arrays.asList(CreditCardType.VISA, CreditCardType.MASTER_CARD)));
  }

  /** Opens the scanner and builds the scan screen it starts, its preview surface ready. */
  ScanCardActivity open(NetswipeScanSDK sdk) {
    sdk.openNetswipeScanner();
    return scanner();
  }

  /** Builds the scan screen the host was last asked to start, its preview surface ready. */
  ScanCardActivity scanner() {
    // Takes the next Intent from the host's queue of started activities, so each call consumes one
    // start. A second call for the same open gets null and fails on getComponent.
    Intent started = shadowOf(host).getNextStartedActivity();
    assertEquals(ScanCardActivity.class.getName(), started.getComponent().getClassName());
    // setup() drives the activity through create, start, resume and visible, as Robolectric's
    // ActivityController does.
    ScanCardActivity scanner = Robolectric.buildActivity(ScanCardActivity.class, started).setup().get();
    SurfaceView preview = (SurfaceView) scanner.findViewById(CardLayouts.previewId);
    SurfaceHolder holder = preview.getHolder();
    // Robolectric creates no real surface. The callbacks the activity registered on the preview
    // are therefore sent surfaceCreated here, as a device would do when the preview appears.
    for (SurfaceHolder.Callback surfaceCallback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
      surfaceCallback.surfaceCreated(holder);
    }
    return scanner;
  }

  /** The camera focuses and delivers a preview frame. */
  static void capture() {
    // Uses the static camera the current scan screen opened. Called before a screen is built, the
    // field is still null from setUp and the call fails, at the latest on getParameters.
    ShadowCamera camera = shadowOf(ScanCardActivity.camera);
    camera.invokeAutoFocusCallback(true, ScanCardActivity.camera);
    Camera.Size size = ScanCardActivity.camera.getParameters().getPreviewSize();
    // The frame size is 12 bits per pixel, the YUV 4:2:0 layout of Android's default NV21 preview
    // format. A 640x480 preview, for example, gives 640*480*3/2 = 460800 bytes. The bytes are all
    // zero, since only readCard on the server decides what gets read.
    camera.invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
  }

  static String message(ScanCardActivity scanner) {
    // Returns null while the message overlay is hidden, so waiting for a non-null message waits
    // for the overlay to appear.
    return scanner.messageView.getVisibility() == View.VISIBLE ? scanner.messageText.getText().toString() : null;
  }

  @Test
  public void createLogsInAndBadCredentialsShowOnTheScanner() throws Exception {
    final ScanCardActivity scanner = open(create("wrong"));

    // The login runs off the main thread, so the test waits for the authentication error to appear
    // on the screen instead of asserting at once.
    waitFor(() -> message(scanner) != null);
    assertEquals(StringResources.getString(scanner, "error_message_authentication"), message(scanner));
  }

  @Test
  public void scanUploadsTheFrameAndHandsTheReadCardToTheHost() throws Exception {
    final ScanCardActivity scanner = open(create("secret"));
    // Set before capture(), so the first poll already answers with this number rather than
    // NOT_READABLE.
    backOffice.readCard("4111111111111111");
    capture();

    waitFor(() -> scanner.isFinishing());
    // ref-1 is the reference the server gives the first upload ("ref-" + uploads.size()). The
    // attempt must come before the finish, and the number arrives grouped in fours.
    assertEquals(Arrays.asList("attempt ref-1", "finish 4111 1111 1111 1111 ref-1"), events);
    assertEquals(1, backOffice.getUploads().size());
  }

  @Test
  public void unreadableCardShowsTheErrorWhoseRetryScansAgainWithinMaxAttempts() throws Exception {
    NetswipeScanSDK sdk = create("secret");
    // Two attempts are allowed. The first failure offers a retry, and the second (upload 2) ends
    // on the done message with the retry button gone.
    sdk.setMaxScanAttempts(2);
    final ScanCardActivity scanner = open(sdk);
    // readCard was never called, so every poll answers NOT_READABLE and each scan fails.
    capture();

    waitFor(() -> message(scanner) != null);
    assertEquals(StringResources.getString(scanner, "error_message_retry"), message(scanner));
    assertEquals(View.VISIBLE, scanner.retryButton.getVisibility());
    scanner.retryButton.performClick();

    // The upload count is part of the condition, so the wait cannot end on the message left from
    // the first failure before the retry has uploaded.
    waitFor(() -> backOffice.getUploads().size() == 2 && message(scanner) != null);
    assertEquals(StringResources.getString(scanner, "error_message_done"), message(scanner));
    assertEquals(View.GONE, scanner.retryButton.getVisibility());
  }

  @Test
  public void keyInHandsTheTypedCardToTheHost() throws Exception {
    ScanCardActivity scanner = open(create("secret"));
    // The menu icon leaves scanning for manual entry. The asserts show that the scan screen
    // finishes and the host is asked to start EnterCardDetailsActivity.
    scanner.findViewById(CardLayouts.menuIconId).performClick();
    // idle() runs the tasks already posted to the main looper without advancing its clock.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(scanner.isFinishing());

    EnterCardDetailsActivity details = Robolectric.buildActivity(EnterCardDetailsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    details.cardNumberField.getTextField().setText("5555555555554444");
    // Typing the number brings up an alert dialog. The test confirms it with its positive button
    // before filling in the CVV.
    ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    details.cvvField.getTextField().setText("123");
    assertTrue(details.submitButton.isEnabled());
    details.submitButton.performClick();
    shadowOf(Looper.getMainLooper()).idle();

    // A typed card reaches the host with a null reference and no preceding attempt entry, and
    // nothing was uploaded.
    assertEquals(Arrays.asList("finish 5555 5555 5555 4444 null"), events);
    assertTrue(details.isFinishing());
  }

  @Test
  public void scanAgainFromTheDetailsScreenScansAgainAndHandsTheNewCardToTheHost() throws Exception {
    open(create("secret")).findViewById(CardLayouts.menuIconId).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    EnterCardDetailsActivity details = Robolectric.buildActivity(EnterCardDetailsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    details.cardNumberField.getTextField().setText("6011111111111117");
    ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    details.cvvField.getTextField().setText("123");
    details.submitButton.performClick();
    // Done is pressed right after submit. The details screen finishes, and the later scanner()
    // call shows that the host is asked to start the scan screen again.
    details.findViewById(CardLayouts.doneButtonId).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(details.isFinishing());

    // This is ref-1 again, because this test's server is new and manual entry uploaded nothing to
    // it.
    backOffice.readCard("4111111111111111");
    ScanCardActivity scanner = scanner();
    capture();
    waitFor(() -> scanner.isFinishing());
    // The list holds no finish for the typed 6011 number; only the scanned card reaches the host.
    assertEquals(Arrays.asList("attempt ref-1", "finish 4111 1111 1111 1111 ref-1"), events);
  }

  @Test
  public void backCancelsCloseFinishesTheScreensAndIsRootedAnswers() throws Exception {
    NetswipeScanSDK sdk = create("secret");
    ScanCardActivity scanner = open(sdk);
    // The back key on the scan screen cancels, and the host receives "cancel" and nothing else.
    scanner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("cancel"), events);

    // The same SDK opens a second scan screen, and closeNetswipeScanner finishes it from the
    // host's side.
    scanner = open(sdk);
    sdk.closeNetswipeScanner();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(scanner.isFinishing());

    boolean setUserIdSu = false;
    // Computes on this machine what isRooted is expected to report: true when some PATH directory
    // holds an su file with the set-user-ID bit (04000) in its mode. For example, mode 0104755 has
    // the bit and 0100755 does not.
    for (String dir : System.getenv("PATH").split(":")) {
      File su = new File(dir, "su");
      setUserIdSu |= su.exists() && ((Integer) Files.getAttribute(su.toPath(), "unix:mode") & 04000) != 0;
    }
    assertEquals(setUserIdSu, sdk.isRooted());
  }
}
