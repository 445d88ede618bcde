/*
 * Application subclass that sets up shared state before any activity runs. The constructor
 * publishes the instance, and attachBaseContext installs MultiDex. onCreate registers lifecycle
 * callbacks that only log, then fills GlobalVariables with the pid, package info, activity
 * manager, metadata, preferences, resources, locale and build flags. After that it calls
 * MemoryHelper.init and the event handler's onCreate. BgProcessHelperThread, GameActivity and
 * JniBridge all read the values set here.
 */
package com.renmetra.shared;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.renmetra.targeted.GameApplicationEventHandler;

public class GameApplication extends Application {

    public GameApplication() {
        // Set in the constructor so GlobalVariables.application is available before onCreate and
        // before attachBaseContext runs.
        super();
        s_instance = this;
        GlobalVariables.application = this;
    }

    public static GameApplication getInstance() {
        return s_instance;
    }

    @Override
    public void onCreate() {
        Log.w(this.toString(), "onCreate");
        super.onCreate();

        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            
            @Override
            public void onActivityStopped(Activity activity) {
                Log.w(activity.toString(), "onActivityStopped");
            }
            
            @Override
            public void onActivityStarted(Activity activity) {
                Log.w(activity.toString(), "onActivityStarted");
            }
            
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.w(activity.toString(), "onActivitySaveInstanceState");
            }
            
            @Override
            public void onActivityResumed(Activity activity) {
                Log.w(activity.toString(), "onActivityResumed");
            }
            
            @Override
            public void onActivityPaused(Activity activity) {
                Log.w(activity.toString(), "onActivityPaused");
            }
            
            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.w(activity.toString(), "onActivityDestroyed");
            }
            
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.w(activity.toString(), "onActivityCreated");
            }
        });

        // GameActivity.onDestroy kills this pid, and BgProcessHelperThread skips it, so it must be
        // recorded before either runs.
        GlobalVariables.applicationPid = android.os.Process.myPid();
        Log.w(this.toString(), "Application PID: " + GlobalVariables.applicationPid);

        try {
            GlobalVariables.packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception Ex) {
            Log.w(this.toString(), Ex.getLocalizedMessage());
            Ex.printStackTrace();
        }

        try {
            GlobalVariables.activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        } catch (Exception Ex) {
            Log.w(this.toString(), Ex.getLocalizedMessage());
            Ex.printStackTrace();
        }

        try {
            GlobalVariables.applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }

        GlobalVariables.metaData = GlobalVariables.applicationInfo.metaData;
        GlobalVariables.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        GlobalVariables.resources = getResources();

        // Android N and later expose a list of locales, so the first entry is taken. Older
        // releases use the single locale field. Locale.toString gives forms like "en_US", which
        // replace the hyphenated default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            GlobalVariables.defaultLocale = GlobalVariables.resources.getConfiguration().getLocales().get(0).toString();
        } else{
            GlobalVariables.defaultLocale = GlobalVariables.resources.getConfiguration().locale.toString();
        }

        Log.w(this.toString(), "getSystemLocale: " + GlobalVariables.defaultLocale);

        // Set to true unconditionally at this point.
        GlobalVariables.soLoaded = true;
        try {
            // Derived from the manifest's debuggable flag; it gates most of the detailed logging
            // in the shared classes.
            GlobalVariables.debuggable = (0 != (GlobalVariables.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            // Must be set before any process scan, because the whitelist and blacklist checks
            // compare against it.
            GlobalVariables.packageName = GlobalVariables.application.getPackageName();
            GlobalVariables.versionName = GlobalVariables.packageInfo.versionName;
            // The integer version code is turned into a string by concatenation; for example, 42
            // becomes "42".
            GlobalVariables.versionCode = "" + GlobalVariables.packageInfo.versionCode;
            // A decimal millisecond timestamp taken at startup, so it differs on each launch.
            GlobalVariables.talkingDataDeviceId = "" + System.currentTimeMillis();
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs only after every global above has been filled.
        MemoryHelper.init();
        
        eventHandler.onCreate();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // Installed in attachBaseContext so that classes in secondary dex files can be loaded
            // before onCreate.
            MultiDex.install(this);
        } catch (Exception Ex) {
            Log.e(this.toString(), Ex.getLocalizedMessage());
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        
        MemoryHelper.onLowMemory();
    }

    private static GameApplication s_instance = null;

    /**
     * Created during construction, with this application passed in, before onCreate runs.
     */
    private GameApplicationEventHandler eventHandler = new GameApplicationEventHandler(this);
}
