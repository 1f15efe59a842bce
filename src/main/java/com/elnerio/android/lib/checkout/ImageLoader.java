/*
 * Fetches provider logos through ServerClient and keeps them in a static map for the life of the
 * process. The first load turns a missing logo into an Exception whose message is meant for the
 * buyer; the second load fills an ImageView from the cache, or fetches the image again.
 */
package com.elnerio.android.lib.checkout;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads payment providers' logos from the payment server's image servlet.
 */
public final class ImageLoader {
	/**
	 * Static, so a logo loaded once is reused by every later screen; nothing removes entries.
	 */
	private static final Map<String, Bitmap> logos = new HashMap<String, Bitmap>();

	/**
	 * Loads the provider's logo. A provider whose logo the server can't give is not offered now;
	 * the message says so to the buyer.
	 */
	public static void load(String provider) throws Exception {
		Bitmap logo = ServerClient.getInstance().loadImage("/" + provider + ".png", 0);
		// loadImage gives null when the server has no image, and the provider is then refused with
		// this message.
		if (logo == null) {
			throw new Exception(provider + " is not available at the moment. Please choose another payment method.");
		}
		logos.put(provider, logo);
	}

	/** Puts the Klarna logo into the view. */
	public static void load(Context context, ImageView view) {
		Bitmap logo = logos.get("Klarna");
		// The fallback result is shown but not cached, so a later call fetches it again.
		view.setImageBitmap(logo != null ? logo : ServerClient.getInstance().loadImage("/Klarna.png", 0));
	}
}
