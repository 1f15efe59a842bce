/*
 * Shared setup for the checkout tests. Each test clears the screen manager singleton and the
 * session, starts a new PaymentServer and points the library at it through a system property.
 * launch builds CheckoutActivity through Robolectric, and waitFor then polls until the first
 * screen or an error box is up. waitFor is how every test waits: it keeps running the main looper
 * while giving other threads time to post their results.
 */
package com.elnerio.android.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.dialog.MessageDialog;

import example.payments.PaymentServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Starts the payment server stand-in and launches the checkout as a host app does. */
public abstract class CheckoutTestBase {
	protected static final String APP_KEY = "test-app-key";
	protected PaymentServer server;
	protected ActivityController<CheckoutActivity> controller;

	@Before
	public void startServer() throws Exception {
		// Nulling the private static field drops the manager an earlier test left, so its screen
		// ids and stack are not seen here.
		Field instance = CheckoutScreenManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		AppSession.getInstance().clear();
		server = new PaymentServer(0, APP_KEY);
		server.start();
		// This is set before any test body runs, so every launch in the test already has the
		// server's address.
		System.setProperty("com.elnerio.android.lib.host", server.getUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The launch intent with an app key, a currency and an amount. */
	protected static Intent intent() {
		return new Intent().putExtra(CheckoutActivity.ZOOZ_APP_KEY, APP_KEY)
				.putExtra(CheckoutActivity.ZOOZ_CURRENCY_CODE, "USD").putExtra(CheckoutActivity.ZOOZ_AMOUNT, 9.99);
	}

	/** Starts the checkout and waits for its first screen, or for it to end. */
	protected CheckoutActivity launch(Intent intent) {
		// setup drives the activity through create, start and resume, so the checkout has begun
		// its start-up before the wait.
		controller = Robolectric.buildActivity(CheckoutActivity.class, intent).setup();
		// -1 is the manager's id while no screen is shown. A failure at start shows a
		// MessageDialog instead of a screen, so either outcome ends the wait.
		waitFor(() -> manager().getScreenId() != -1 || ShadowDialog.getLatestDialog() instanceof MessageDialog);
		return controller.get();
	}

	protected static CheckoutScreenManager manager() {
		return CheckoutScreenManager.getInstance();
	}

	/** Runs the main looper, and waits for background calls, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten seconds of real time bound the wait, so a screen that never comes fails with "timed
		// out" instead of hanging the run.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each pass runs what is queued on the main looper, then sleeps 5 ms so other threads
			// can post their results.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle runs whatever the condition's final change posted, so callers see the
		// settled state and not just the moment the condition turned true. Tests use waitFor(() ->
		// true) just for this idle.
		ShadowLooper.idleMainLooper();
	}
}
