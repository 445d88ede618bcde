/*
 * Stand-in for the engine's native-helper utility: it only keeps the activity it is given.
 */
package org.cocos2dx.utils;

import android.app.Activity;

public class PSNative {
    private static Activity s_activity = null;

    public static void init(Activity activity) {
        s_activity = activity;
    }
}
