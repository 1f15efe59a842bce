/*
 * Holds two constant version strings and nothing else. Because they are compile-time constants,
 * they are inlined into every class that reads them.
 */
package com.ixrerex.netswipe.sdk.ocr;

/**
 * The versions of the SDK and of its OCR parameters, which the back office receives with each
 * upload.
 */
public class BuildInfo {
    public static final String SDK_BUILD_VERSION = "1.4.4.2";
    public static final String OCR_BUILD_VERSION = "1";
}
