/*
 * Static entry points shared with native code. The three native methods are implemented outside
 * Java. The getters return values that GameApplication stored in GlobalVariables, along with OS
 * build data and the memory size from MemoryHelper. Clipboard reads return the text cached at the
 * last refresh, which GameActivity.onStart performs. The two post methods pass messages to
 * JniBridgeThread queues, each guarded by its own lock.
 */
package com.renmetra.shared;

import android.app.ActivityManager;
import android.os.Build;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class JniBridge {

    public static native void handleGlMessage(String jsonMessage);
    public static native boolean getAppIsReady();
    public static native void sendWebViewCloseMsg();

    public static String getPackageName() {
        return GlobalVariables.packageName;
    }

    public static String getVersionName() {
        return GlobalVariables.versionName;
    }

    public static String getVersionCode() {
        return GlobalVariables.versionCode;
    }

    public static boolean isDebuggable() {
        if(GlobalVariables.debuggable) {
            return true;
        } else {
            return false;
        }
    }

    public static int getOsVersionInt() {
        return Build.VERSION.SDK_INT;
    }
    
    public static String getOsVersionString() {
        return Build.VERSION.RELEASE;
    }
    
    public static int getRamSize() {
        // Returns MemoryHelper's stored total-memory figure unchanged.
        return MemoryHelper.DEVICE_TOTAL_MEMORY;
    }
    
    public static String getTalkingDataDeviceId() {
        return GlobalVariables.talkingDataDeviceId;
    }
    
    public static boolean getIsAnEmulator() {
        // True if either the build-info emulator check or the platform's monkey-test flag reports
        // true.
        return (OsBuildInfo.isAnEmulator() || ActivityManager.isUserAMonkey());
    }

    public static String getTextFromPasteboard() {
        // Returns the cached text rather than reading the clipboard, so it may lag behind the
        // current contents.
        EasyClipboardManager.getInstance();
        return EasyClipboardManager.getText();
    }

    public static void writeTextToPasteboard(String pasteBoard){
        EasyClipboardManager.getInstance();
        EasyClipboardManager.setTextToPasteBoard(pasteBoard);
    }
    
    public static String getSystemLocale(){
        return GlobalVariables.defaultLocale;
    }
    
    public static void postUiMessage(String jsonMessage) {
        // The UI and GL posts use separate locks, so posting to one queue never waits on the
        // other.
        JniBridge.uilock.lock();
        JniBridgeThread.postUiMessage(new JniBridgeParameter(jsonMessage));
        JniBridge.uilock.unlock();
    }

    public static void postGlMessage(JniBridgeParameter jniBridgeParameter)
    {
        JniBridge.gllock.lock();
        JniBridgeThread.postGlMessage(jniBridgeParameter);
        JniBridge.gllock.unlock();
    }

    private static final String TAG = "JniBridge";
    private static final Lock uilock = new ReentrantLock();
    private static final Lock gllock = new ReentrantLock();
}
