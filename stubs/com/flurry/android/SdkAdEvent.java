package com.flurry.android;

import java.util.Map;

/** Stand-in for the Flurry ad event record that z fills. */
class SdkAdEvent {
	String name;
	Long time;
	Map params;

	void a(String name) {
		this.name = name;
	}

	void a(Long time) {
		this.time = time;
	}

	void a(Map params) {
		this.params = params;
	}
}
