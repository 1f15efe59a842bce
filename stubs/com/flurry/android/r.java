package com.flurry.android;

import android.content.Context;
import android.view.View;

/** Stand-in for the Flurry banner view that x looks for; the ad service is closed. */
abstract class r extends View {
	r(Context context) {
		super(context);
	}

	abstract boolean a();
}
