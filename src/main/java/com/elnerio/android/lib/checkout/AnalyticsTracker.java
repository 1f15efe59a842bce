/*
 * Sends page views and button-click events to Google Analytics only when the ServerClient
 * singleton's host is the production address. For any other host, including a null host before
 * ServerClient.init runs, every method here does nothing. start stores the tracker in a static
 * field that stop, trackPage and trackClick then use, so start must come first.
 */
package com.elnerio.android.lib.checkout;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public final class AnalyticsTracker {
	private static GoogleAnalyticsTracker tracker;

	public static void start(Context context) {
		if ("https://app.payments.example".equals(ServerClient.getInstance().getHost())) {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-XXXXXXXX-X", 10, context);
		}
	}

	public static void stop() {
		if ("https://app.payments.example".equals(ServerClient.getInstance().getHost())) {
			tracker.stopSession();
		}
	}

	public static void trackPage(String pageName) {
		if ("https://app.payments.example".equals(ServerClient.getInstance().getHost())) {
			// A leading slash is added, so the page "checkout" is tracked as "/checkout".
			tracker.trackPageView("/" + pageName);
		}
	}

	public static void trackClick(String screenName, String buttonName) {
		if ("https://app.payments.example".equals(ServerClient.getInstance().getHost())) {
			tracker.trackEvent("ButtonClick", screenName, buttonName, 1);
		}
	}
}
