package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent (the service is closed). It keeps the calls the checkout
 * makes and writes the events to the Android log instead of sending them.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean logEvents;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session started: " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session ended");
	}

	public static void setLogEnabled(boolean enabled) {
	}

	public static void setLogEvents(boolean enabled) {
		logEvents = enabled;
	}

	public static void setLogLevel(int level) {
	}

	public static void setReportLocation(boolean report) {
	}

	/**
	 * setUserId, setAge and setGender keep nothing here, whereas the Flurry agent attaches them to
	 * the session data it reports.
	 */
	public static void setUserId(String userId) {
	}

	public static void setAge(int age) {
	}

	public static void setGender(byte gender) {
	}

	public static void logEvent(String event, Map params) {
		logEvent(event, params, false);
	}

	public static void logEvent(String event, Map params, boolean timed) {
		if (logEvents) {
			Log.d(TAG, (timed ? "timed event: " : "event: ") + event + " " + params);
		}
	}

	public static void endTimedEvent(String event) {
	}
}
