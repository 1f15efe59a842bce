/*
 * Each orientation carries a fixed angle that callers read with getDegrees.
 */
package com.ixrerex.netswipe.sdk.enums;

/**
 * The four ways the device can be held, with the rotation that keeps a view upright on a screen
 * fixed in landscape.
 */
public enum ScreenOrientation {
    LANDSCAPE(0), PORTRAIT(270), INVERTED_LANDSCAPE(180), INVERTED_PORTRAIT(90);

    /**
     * Always one of 0, 90, 180 or 270, fixed per constant when the enum is initialised.
     */
    private final int degrees;

    ScreenOrientation(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }
}
