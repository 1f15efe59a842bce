/*
 * Sets one absolute rotation on a group of views and skips null entries, so callers can pass views
 * that were never created.
 */
package com.ixrerex.netswipe.sdk.util;

import android.view.View;

/**
 * Helpers for the scan screen.
 */
public class ScanCardUtils {

    /**
     * Turns each view about its centre to the given angle, so it reads upright on a screen that
     * stays in landscape.
     */
    public static void applyRotation(int degrees, View[] views) {
        for (View view : views) {
            if (view != null) {
                // setRotation replaces the current angle rather than adding to it.
                view.setRotation(degrees);
            }
        }
    }
}
