/*
 * Holds only two constants, and neither carries any data or behaviour of its own.
 */
package com.ixrerex.netswipe.sdk.enums;

/**
 * How the scan screen follows the device: PSEUDO keeps the screen in landscape and turns its views,
 * SYSTEM lets the screen itself rotate.
 */
public enum ScanMode {
    PSEUDO, SYSTEM
}
