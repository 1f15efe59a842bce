package com.flurry.android;

import java.util.Map;

/** Stand-in for a Flurry ad event as z reads it: name, whether it is logged, time and parameters. */
abstract class at {
	abstract String a();

	abstract boolean b();

	abstract long c();

	abstract Map d();
}
