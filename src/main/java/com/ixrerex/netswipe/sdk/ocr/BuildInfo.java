package com.ixrerex.netswipe.sdk.ocr;

/**
 * The versions of the SDK and of its OCR parameters, which the back office receives with each
 * upload. One set of values, under the names both readers use.
 */
public class BuildInfo {
    public static final String SDK_BUILD_VERSION = "1.4.4.2";
    public static final String OCR_BUILD_VERSION = "1";

    public static final String sdkVersion = SDK_BUILD_VERSION;
    public static final String ocrBuildNumber = OCR_BUILD_VERSION;
}
