/*
 * Makes every image on demand. getBitmap looks up a row of the shapes table by key, draws that
 * shape into a bitmap sized for the current density and caches the result per key. rotateBitmap
 * stores into the same cache under keys the caller chooses, and setDensity empties the cache
 * whenever the density changes.
 */
package com.ixrerex.netswipe.sdk.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * The SDK's images. It carries no image files: each image is a placeholder drawn in code, one
 * solid shape in a colour of its own, sized for the screen density and kept once made.
 */
public class ImageUtils {
    /**
     * Each key is a row index into shapes. Row 0 is empty, so key 0 has no image.
     */
    public static final int CORNER_FRAME = 1;
    public static final int ALIGN_HINT_ICON = 2;
    public static final int VISA_LOGO = 3;
    public static final int MASTERCARD_LOGO = 4;
    public static final int AMEX_LOGO = 5;
    public static final int DINERS_LOGO = 6;
    public static final int DISCOVER_LOGO = 7;
    public static final int CARD_ICON = 8;
    public static final int KEY_IN_ICON = 9;
    public static final int FLASH_ON_ICON = 10;
    public static final int FLASH_OFF_ICON = 11;
    public static final int CAMERA_CHOOSER_ICON = 12;

    /**
     * Per key: width and height in dp, colour, and shape (0 rectangle, 1 rounded rectangle,
     * 2 oval).
     */
    private static final int[][] shapes = {
        {},
        {24, 24, Color.WHITE, 0},
        {32, 32, Color.YELLOW, 2},
        {56, 36, 0xff1a1f71, 1},
        {56, 36, 0xffeb001b, 1},
        {56, 36, 0xff2e77bc, 1},
        {56, 36, 0xff888888, 1},
        {56, 36, 0xffff6000, 1},
        {40, 26, 0xff2e7d32, 1},
        {32, 32, Color.MAGENTA, 1},
        {32, 32, 0xffffd54f, 2},
        {32, 32, 0xff5d4037, 2},
        {32, 32, Color.CYAN, 0},
    };

    /**
     * Starts at 1, so images come out with dp equal to px until setDensity is called.
     */
    private static float density = 1f;
    /**
     * Shared by getBitmap and rotateBitmap, so a cacheKey for a rotated image must not equal one
     * of the shape keys 1 to 12, or the two would collide.
     */
    private static final SparseArray<Bitmap> cache = new SparseArray<Bitmap>();

    public static void setDensity(float newDensity) {
        // Clears the cache only when the density actually changes, so repeated calls with the same
        // value keep the cached images.
        if (newDensity != density) {
            clearCache();
        }
        density = newDensity;
    }

    public static synchronized Bitmap getBitmap(int key) {
        // A cached bitmap is the same object on every call, so callers must not recycle it or draw
        // on it.
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            // A key outside 0 to 12 throws ArrayIndexOutOfBoundsException, and key 0 throws as
            // well because its row is empty.
            int[] shape = shapes[key];
            // Rounds dp to px; 56 × 36 dp at density 2.75 gives 154 × 99 px.
            bitmap = Bitmap.createBitmap((int) (shape[0] * density + 0.5f), (int) (shape[1] * density + 0.5f), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(shape[2]);
            RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Canvas canvas = new Canvas(bitmap);
            // shape[3] picks the shape, and any value other than 0 or 1 draws an oval.
            if (shape[3] == 0) {
                canvas.drawRect(bounds, paint);
            } else if (shape[3] == 1) {
                // The corner radius is 4 dp, for example 12 px at density 3.
                canvas.drawRoundRect(bounds, 4 * density, 4 * density, paint);
            } else {
                canvas.drawOval(bounds, paint);
            }
            cache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * The bitmap turned by the given degrees, kept under cacheKey.
     */
    public static synchronized Bitmap rotateBitmap(Bitmap source, float degrees, int cacheKey) {
        // Looks up by cacheKey alone, so a different source or angle under a key that is already
        // cached returns the old bitmap.
        Bitmap bitmap = cache.get(cacheKey);
        if (bitmap == null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // With the matrix, createBitmap sizes the result to hold the turned image, so a
            // 90-degree turn swaps width and height. Passing true smooths the result.
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            cache.put(cacheKey, bitmap);
        }
        return bitmap;
    }

    public static Drawable loadDrawable(Resources resources, int id) {
        // Returns a new drawable on each call, but all of them share the cached bitmap for that
        // key.
        return new BitmapDrawable(resources, getBitmap(id));
    }

    /**
     * Drops the kept images; views still showing one keep theirs.
     */
    public static synchronized void clearCache() {
        cache.clear();
    }
}
