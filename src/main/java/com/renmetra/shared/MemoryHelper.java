/*
 * init stores the total memory once in DEVICE_TOTAL_MEMORY and onLowMemory only logs the current
 * figures. Both read through readMemoryInfo, so GlobalVariables.activityManager must be set before
 * either is called.
 */
package com.renmetra.shared;

import android.app.ActivityManager;
import android.util.Log;

/**
 * Reads the device's memory through GlobalVariables.activityManager.
 */
public class MemoryHelper {
    /**
     * The device's total memory in MB; zero until init.
     */
    public static int DEVICE_TOTAL_MEMORY = 0;

    public static void init() {
        try {
            ActivityManager.MemoryInfo memoryInfo = readMemoryInfo();
            // Integer division by 1 MiB truncates: a totalMem of 3 GiB, 3221225472 bytes, gives
            // 3072.
            DEVICE_TOTAL_MEMORY = (int) (memoryInfo.totalMem / BYTES_PER_MB);
            Log.w(TAG, "Total memory: " + DEVICE_TOTAL_MEMORY + "MB");
        } catch (Throwable tr) {
            // A failure such as an unset activityManager is only logged, leaving
            // DEVICE_TOTAL_MEMORY at 0.
            Log.e(TAG, "init: " + tr.getLocalizedMessage());
        }
    }

    public static void onLowMemory() {
        try {
            ActivityManager.MemoryInfo memoryInfo = readMemoryInfo();
            Log.w(TAG, "onLowMemory, available memory: " + (memoryInfo.availMem / BYTES_PER_MB) + "MB, low: " + memoryInfo.lowMemory);
        } catch (Throwable tr) {
            Log.e(TAG, "onLowMemory: " + tr.getLocalizedMessage());
        }
    }

    private static ActivityManager.MemoryInfo readMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        GlobalVariables.activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    private static final String TAG = "MemoryHelper";
    private static final long BYTES_PER_MB = 1024L * 1024L;
}
