/*
 * Reads and writes string values in the app's private shared preferences and keeps every value it
 * has seen in a static cache keyed by file and key. Reads after the first one in a checkout come
 * from the cache until init clears it; writes go to the device first and then to the cache.
 */
package com.elnerio.android.lib.checkout;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept on the device between checkouts, in the app's shared preferences.
 */
public final class Storage {
	/** The preferences file of the checkout. */
	public static final String PREFS_NAME = "com.elnerio.android.lib.prefs";

	/** Values read or written in this checkout, by file and key. */
	private static final Map<String, String> cache = new HashMap<String, String>();

	/** Starts a checkout: values are read from the device again. */
	public static void init() {
		cache.clear();
	}

	/** The value, or null when none is stored. */
	public static String getString(Context context, String prefs, String key) {
		// The cache key joins file and key, as in "com.elnerio.android.lib.prefs/SYMMETRIC_KEY";
		// containsKey lets a missing value be cached as null, so the device is not read again
		// until init.
		if (!cache.containsKey(prefs + "/" + key)) {
			cache.put(prefs + "/" + key, context.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString(key, null));
		}
		return cache.get(prefs + "/" + key);
	}

	public static void putString(Context context, String prefs, String key, String value) {
		// commit() writes synchronously, so the value is on the device before the cache is
		// updated.
		context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString(key, value).commit();
		cache.put(prefs + "/" + key, value);
	}
}
