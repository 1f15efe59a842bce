/*
 * Static conversions based on the context's display metrics and configuration. Nothing is cached,
 * so each call reads the current values.
 */
package com.ixrerex.netswipe.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

/**
 * Screen measures for the views the SDK builds in code.
 */
public class DisplayUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(Context context, float dp) {
        // Multiplies dp by the density without rounding; 16 dp at density 2.5 gives 40.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Converts a dimension measured in px, such as the difference of two view sizes, to px on
     * this screen.
     */
    public static float convertDimension(Context context, int px) {
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the result equals
        // px as a float.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, px, context.getResources().getDisplayMetrics());
    }

    /**
     * True on large and extra-large screens.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Only SIZE_LARGE and SIZE_XLARGE are at or above this threshold. The answer depends on
        // the screen-size bucket, not on the density.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
