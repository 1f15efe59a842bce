package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/** Stand-in for the Flurry ad manager that x and z call; the ad service is closed. */
abstract class bo {
	abstract void a(Context context, String adSpaceName, FlurryAdSize size, ViewGroup parent, long delay);

	abstract void a(List sessions);
}
