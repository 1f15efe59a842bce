/*
 * Wraps FlurryAgent. start opens a session with a key chosen by the session's sandbox flag, turns
 * on logging and location reporting, sets the user id, and begins a timed "Using app" event that
 * carries the app key. Parameters added with putParam collect in one static map; the next logEvent
 * or logTimedEvent sends that map and then replaces it with an empty one. start creates the map,
 * so it must run before putParam.
 */
package com.elnerio.android.lib.checkout;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.elnerio.android.lib.AppSession;

import java.util.HashMap;
import java.util.Map;

public final class FlurryTracker {
	private static Map eventParams;
	private static String sessionKey;

	public static void start(Context context, String appKey) {
		if (AppSession.getInstance().getBoolean("IS_SANDBOX")) {
			sessionKey =  "FLURRY_SANDBOX_API_KEY";
		} else {
			sessionKey = "FLURRY_LIVE_API_KEY";
		}

		FlurryAgent.onStartSession(context, sessionKey);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(2);
		FlurryAgent.setReportLocation(true);
		FlurryAgent.setUserId(AppSession.getInstance().getUserId(context));
		eventParams = new HashMap();
		putParam("app key", appKey);
		logTimedEvent("Using app");
	}

	public static void logEvent(String event) {
		FlurryAgent.logEvent(event, eventParams);
		eventParams = new HashMap();
	}

	public static void logTimedEvent(String event) {
		FlurryAgent.logEvent(event, eventParams, true);
		eventParams = new HashMap();
	}

	public static void putParam(String param, String value) {
		eventParams.put(param, value);
	}
}
