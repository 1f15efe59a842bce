/*
 * Converts dp to pixels with a density that must be read once from the activity, and decodes
 * Base64 images into bitmaps.
 */
package com.elnerio.android.lib.checkout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Screen helpers: dp to pixels for the checkout activity's display, and image decoding.
 */
public final class ActivityUtils {
	/**
	 * Starts at 1, so a conversion run before init returns the dp value unchanged.
	 */
	private static float density = 1;

	/** Reads the display density; must run before any conversion. */
	public static void init(Activity activity) {
		density = activity.getResources().getDisplayMetrics().density;
	}

	/** Pixels for the given dp, rounded. */
	public static int dpToPx(int dp) {
		// Example: with density 1.5, dpToPx(5) gives 7.5, which rounds to 8.
		return Math.round(dp * density);
	}

	/** Decodes a Base64 image, such as the merchant's logo; null when there is none. */
	public static Bitmap decodeBitmap(String base64) {
		if (FormatUtil.isEmpty(base64)) {
			return null;
		}
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		// An invalid Base64 string makes Base64.decode throw IllegalArgumentException; bytes that
		// are not an image make decodeByteArray return null.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
