package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the retired Google Analytics v1 tracker. It keeps the calls the checkout makes and
 * writes the page views and events to the Android log instead of sending them.
 */
public final class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * dispatchPeriod is ignored here. The v1 tracker used it as the number of seconds between
	 * automatic dispatches of stored hits.
	 */
	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.d(TAG, "session started: " + accountId);
	}

	public void stopSession() {
		Log.d(TAG, "session stopped");
	}

	public void trackPageView(String page) {
		Log.d(TAG, "page: " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d(TAG, "event: " + category + "/" + action + "/" + label + "/" + value);
	}
}
