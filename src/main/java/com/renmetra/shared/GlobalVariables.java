/*
 * Static holder for process-wide references and settings, most of them filled once in
 * GameApplication.onCreate. GameActivity sets the current activity and the GL view, and clears the
 * activity on destroy. Any field read before those points still holds its initial null, zero,
 * false or default value.
 */
package com.renmetra.shared;

import android.app.ActivityManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GlobalVariables {
    // references
    public static Application application = null;
    /**
     * Stays 0 until GameApplication.onCreate records the pid.
     */
    public static int applicationPid = 0;

    public static PackageInfo packageInfo = null;//NULLCHECK ALWAYS
    public static ActivityManager activityManager = null;

    // for application tag meta-data
    public static ApplicationInfo applicationInfo = null;

    public static Bundle metaData = null;
    public static SharedPreferences preferences = null;
    public static Resources resources = null;
    /**
     * The default uses a hyphen; the value set at startup comes from Locale.toString, which uses
     * an underscore.
     */
    public static String defaultLocale = "en-US";
    public static boolean soLoaded = false;
    public static boolean debuggable = false;
    public static String packageName = null;
    public static String versionName = null;
    public static String versionCode = null;
    public static String talkingDataDeviceId = null;
    
    /**
     * Set in GameActivity.onCreate and cleared in onDestroy only if it still refers to that
     * activity.
     */
    public static Cocos2dxActivity currentGameActivity = null;
    public static Cocos2dxGLSurfaceView glSurfaceView = null;
}
