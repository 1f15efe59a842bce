package com.flurry.android;

import java.util.List;

/** Stand-in for the Flurry ad log record that z fills. */
class SdkAdLog {
	Long start;
	String id;
	List events;

	void a(Long start) {
		this.start = start;
	}

	void a(String id) {
		this.id = id;
	}

	void a(List events) {
		this.events = events;
	}
}
