/*
 * Tests the android.os.Build fields against known emulator markers.
 */
package com.renmetra.shared;

import android.os.Build;

/**
 * Facts about the OS build.
 */
public class OsBuildInfo {

    /**
     * True when android.os.Build shows an emulator image.
     */
    public static boolean isAnEmulator() {
        // Any one match is enough, except brand and device, which must both start with "generic";
        // a fingerprint such as "generic/sdk_phone/..." is true through the first check alone.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("sdk")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu");
    }
}
