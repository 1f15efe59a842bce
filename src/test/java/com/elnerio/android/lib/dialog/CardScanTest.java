/*
 * Checks that the card screen offers a scan button only when the launch asks for scanning, and
 * that a scan then fills in the number and expiry. The test starts a local BackOfficeServer and
 * points RemoteManager's static URL at it. It sets a permission, a camera and a device id in
 * Robolectric. It then drives ScanCardActivity by hand: surface created, focus achieved, one
 * preview frame delivered. Finally it runs the main looper until the card screen receives the
 * result.
 */
package com.elnerio.android.lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elnerio.android.lib.CheckoutActivity;
import com.ixrerex.netswipe.backoffice.BackOfficeServer;
import com.ixrerex.netswipe.sdk.ScanCardActivity;
import com.ixrerex.netswipe.sdk.remote.RemoteManager;
import com.ixrerex.netswipe.sdk.ui.CardLayouts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CardScanTest extends PayTestBase {
	@Test
	public void aScanFillsTheCardScreenWhenTheHostAsksForScanning() throws Exception {
		launch(intent());
		// Without the scan extras the card screen has no scan button, so the field is null.
		assertNull(cardScreen().scanButton);
		manager().closeCheckout();

		BackOfficeServer backOffice = new BackOfficeServer("scan-token", "scan-secret");
		// The back office is started before the checkout launches and stopped in the finally
		// whatever happens.
		RemoteManager.loadBalancerUrl = backOffice.start();
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric grants none of these by default, so the phone-state permission, the camera
		// feature, one camera and an ANDROID_ID are set before the scan starts.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		try {
			// The token and secret match those the BackOfficeServer was built with.
			CheckoutActivity activity = launch(intent().putExtra(CheckoutActivity.ZOOZ_IXREREX, true)
					.putExtra(CheckoutActivity.ZOOZ_IXREREX_API_TOKEN, "scan-token")
					.putExtra(CheckoutActivity.ZOOZ_IXREREX_API_SECRET, "scan-secret"));
			FundDialog card = cardScreen();
			card.scanButton.performClick();
			// The scan button only records a start with Robolectric, so the scanner is built and
			// set up here from that recorded intent.
			ScanCardActivity scanner = Robolectric.buildActivity(ScanCardActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
			SurfaceView preview = (SurfaceView) scanner.findViewById(CardLayouts.previewId);
			// A Robolectric surface never reports itself created, so each callback the scanner
			// registered is called by hand.
			for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(preview.getHolder());
			}
			// The back office is given the card to answer with before any frame is sent.
			backOffice.readCard("4111111111111111", "7", "2031");
			// The camera is held in a private static field, so it is read by reflection with a
			// null receiver.
			java.lang.reflect.Field field = ScanCardActivity.class.getDeclaredField("camera");
			field.setAccessible(true);
			Camera camera = (Camera) field.get(null);
			shadowOf(camera).invokeAutoFocusCallback(true, camera);
			Camera.Size size = camera.getParameters().getPreviewSize();
			// One frame of YUV 4:2:0 size, width times height times 3/2 bytes; a 640 by 480
			// preview gives 460800 bytes, all zero, since the answer comes from the back office.
			shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
			// Polls up to 300 times, each time with 100 ms of main-looper time and 10 ms of real
			// sleep, so both the background work and the posted result get to run; the loop stops
			// as soon as the number field fills.
			for (int i = 0; i < 300 && card.cardNumberField.length() == 0; i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(10);
			}

			assertEquals("4111111111111111", card.cardNumberField.getText().toString());
			// Month 7 comes back padded to 07, and year 2031 is cut to 31.
			assertEquals("07", card.expiryMonthField.getText().toString());
			assertEquals("31", card.expiryYearField.getText().toString());
			card.cvvField.setText("1234");
			assertEquals("the card screen's own rule: a Visa code has 3 digits", "123", card.cvvField.getText().toString());
		} finally {
			backOffice.stop();
		}
	}
}
