package com.flurry.android;

import java.util.List;

/** Stand-in for a Flurry ad session as z reads it: its start time, id and events. */
abstract class bl {
	abstract long c();

	abstract String b();

	abstract List d();
}
