/*
 * Holds the app key that identifies the host app; the key is set once, at construction.
 */
package com.elnerio.android.lib.model;

/**
 * The host app as the payment server knows it.
 */
public final class AppInfo {
	private final String appKey;

	public AppInfo(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}
}
