/*
 * Writes the message to the debug log under the EasyToast tag; nothing appears on screen.
 */
package com.renmetra.shared;

import android.util.Log;

public final class EasyToast {
    public static void show(String toastMessage) {
        Log.d(TAG, toastMessage);
    }
    
    private static final String TAG = "EasyToast";
}
