package com.ixrerex.netswipe.sdk.ocr;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the SDK's native library loader (the native OCR library can't be had). It keeps
 * the calls the SDK makes and answers them from the device: the processor count, family and
 * features, the device id and whether the device runs one of the library's platforms.
 */
public class LibLoader {
    private static final List<String> PLATFORMS = Arrays.asList("armeabi-v7a", "arm64-v8a", "x86", "x86_64");

    /**
     * True when the device runs one of the ABIs the native library is built for.
     */
    public static boolean isSupportedPlatform(Activity activity) {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (PLATFORMS.contains(abi)) {
                return true;
            }
        }
        return false;
    }

    public static int getCpuCount(Context context) {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The family of the device's first ABI: ARM, ARM64, X86 or X86_64.
     */
    public static String getCpuFamily(Context context) {
        String abi = Build.SUPPORTED_ABIS[0];
        if (abi.startsWith("arm64")) {
            return "ARM64";
        } else if (abi.startsWith("arm")) {
            return "ARM";
        }
        return abi.toUpperCase(java.util.Locale.ROOT);
    }

    /**
     * The processor features the kernel lists ("Features" on Arm, "flags" on x86), or "".
     */
    public static String getCpuFeatures(Context context) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Features") || line.startsWith("flags")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            // no cpuinfo to read
        }
        return "";
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
