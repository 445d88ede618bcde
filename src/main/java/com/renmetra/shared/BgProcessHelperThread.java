/*
 * Runs trainer detection and background-process cleanup on its own thread, then reports the
 * outcome through one of two callbacks passed to the constructor. On Lollipop and later it does no
 * scan and goes straight to the not-found callback. On older releases it holds a static lock while
 * it walks the running processes. It kills the background processes of every package that is not
 * whitelisted, skipping this app's own pids. It stops at the first package that matches the
 * blacklist and runs the found callback instead. The package name, activity manager, application
 * and pid come from GlobalVariables, which GameApplication fills at startup.
 */
package com.renmetra.shared;

import android.app.ActivityManager;
import android.os.Build;
import android.util.Log;

import com.renmetra.shared.thirdparty.TaskInfo;
import com.renmetra.shared.thirdparty.TaskInfoProvider;
import com.renmetra.shared.thirdparty.TextFormater;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class BgProcessHelperThread extends Thread {

    /**
     * Runs when a blacklisted package is seen; checked for null before use.
     */
    private Runnable m_runningTrainerFound = null;
    /**
     * Runs when the scan ends without a blacklist hit, and also runs alone on Lollipop and later.
     */
    private Runnable m_runningTrainerNotFound = null;

    public BgProcessHelperThread (Runnable runningTrainerNotFound, Runnable runningTrainerFound)
    {
        m_runningTrainerNotFound = runningTrainerNotFound;
        m_runningTrainerFound = runningTrainerFound;
    }

    /**
     * A package whose lowercased name starts with GlobalVariables.packageName never counts. Any
     * other name counts if a blacklist entry appears anywhere in it. For example,
     * "com.example.gamehack.x" contains "gamehack", so this returns true.
     */
    private static boolean processIsInBlackList(String packageName) {
        boolean isInBlackList = false;
        String strCurrentPackageNameLower = packageName.toLowerCase();
        if (strCurrentPackageNameLower.indexOf(GlobalVariables.packageName) != 0) {
            for (String stringInBlackList : blackList) {
                if (strCurrentPackageNameLower.indexOf(stringInBlackList) >= 0) {
                    isInBlackList = true;
                    break;
                }
            }
        }
        return isInBlackList;
    }

    /**
     * The app's own package prefix is always whitelisted. Other names must start with a whitelist
     * entry, and both sides are lowercased first. For example, "com.google.android.gms" starts
     * with "com.google.", so it passes, while "org.example" matches no prefix and returns false.
     */
    private static boolean processIsInWhiteList(String packageName) {
        boolean isInWhiteList = false;
        String strCurrentPackageNameLower = packageName.toLowerCase();
        if (strCurrentPackageNameLower.indexOf(GlobalVariables.packageName.toLowerCase()) != 0) {
            for (String stringInWhiteList : whiteList) {
                if (strCurrentPackageNameLower.indexOf(stringInWhiteList.toLowerCase()) == 0) {
                    isInWhiteList = true;
                    break;
                }
            }
        } else {
            isInWhiteList = true;
        }
        return isInWhiteList;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void run() {
        super.run();
        // On these releases the not-found callback runs without a null check, and any exception it
        // throws is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                m_runningTrainerNotFound.run();
            } catch (Exception Ex) {
                Log.e(this.toString(), Ex.getLocalizedMessage());
            }
        } else {
            // The lock is static, so scans from separate thread instances never overlap; the
            // finally block below releases it on every path out of the try.
            BgProcessHelperThread.lock.lock();
            int count = 0;
            int memory = 0;
            try {
                List<ActivityManager.RunningAppProcessInfo> pids = GlobalVariables.activityManager.getRunningAppProcesses();
                TaskInfoProvider taskInfoProvider = new TaskInfoProvider(GlobalVariables.application);
                List<TaskInfo> taskInfos = taskInfoProvider.getAllTask(pids);
                
                // Both this process and the pid recorded by GameApplication are skipped, so the
                // game never kills itself.
                int myPid = android.os.Process.myPid();
                
                for (TaskInfo taskInfo : taskInfos) {
                    if (taskInfo.getId() != myPid && taskInfo.getId() != GlobalVariables.applicationPid) {
                        String strCurrentPackageName = taskInfo.getPackageName();
                        if (!processIsInWhiteList(strCurrentPackageName)) {
                            try{
                                // The count and the memory total grow only when the kill call
                                // returns without throwing, so failed kills are left out of the
                                // summary.
                                GlobalVariables.activityManager.killBackgroundProcesses(strCurrentPackageName);
                                count++;
                                memory += taskInfo.getMemory();
                                if (GlobalVariables.debuggable) {
                                    Log.w(this.toString(), "Kill process: " + strCurrentPackageName);
                                }
                            } catch (Exception Ex){
                                if (GlobalVariables.debuggable) {
                                    Log.e(this.toString(), "Kill process failed: " + strCurrentPackageName + " " + Ex.getMessage());
                                }
                            }
                        } else {
                            if (GlobalVariables.debuggable) {
                                Log.w(this.toString(), "App in whitelist: " + strCurrentPackageName);
                            }
                        }

                        // This check is independent of the whitelist branch, so a blacklisted
                        // package that is not whitelisted has already had its kill attempted
                        // before the callback runs.
                        if (processIsInBlackList(strCurrentPackageName)) {
                            Log.e(this.toString(), "Trainer: " + strCurrentPackageName);

                            try {
                                if (m_runningTrainerFound != null) {
                                    m_runningTrainerFound.run();
                                }
                            } catch (Exception Ex) {
                                if (GlobalVariables.debuggable) {
                                    Log.w(this.toString(), Ex.getMessage());
                                }
                            }
                            // Returning here still releases the lock through finally, but it skips
                            // the not-found callback below, so exactly one of the two callbacks
                            // runs.
                            return;
                        }                          
                    }
                }


                if (GlobalVariables.debuggable) {
                    // Debug-only summary: the summed getMemory values are passed to getSizeFromKB
                    // for display.
                    String strResult = "已经杀死了" + count + "个进程，释放了" + TextFormater.getSizeFromKB(memory) + "空间。";
                    Log.e(this.toString(), strResult);
                }
            } catch (Exception Ex) {
                if (GlobalVariables.debuggable) {
                    Log.w(this.toString(), Ex.getMessage());
                }
            } finally {
                Log.w(this.toString(), "run unlock");
                BgProcessHelperThread.lock.unlock();
            }
            // Reached after the lock is released, when no blacklisted package was found or when
            // the scan threw.
            try {
                if (m_runningTrainerNotFound != null) {
                    m_runningTrainerNotFound.run();
                }
            } catch (Exception Ex) {
                if (GlobalVariables.debuggable) {
                    Log.w(this.toString(), Ex.getMessage());
                }
            }
        }
    }

    /**
     * Lowercase fragments matched anywhere inside a lowercased package name, not only as prefixes.
     */
    private final static String blackList[] = {
        "shaobing",
        "sbtools",
        "gamehack",
        "cn.lm.sq",
        "paojiao",
        "youxia",
        "huluxia",
        "gametools",
        "org.h1.",
        "mobileanjian",
        "com.cyjh.",
    };

    //
    // 白名单列表：
    // 包名以这些前缀开头的进程不会被杀死
    //

    private final static String whiteList[] = {
        "com.renmetra.",
        "com.amazon.",
        "com.facebook.",
        "com.google.",
        "com.udfun",
        "soft_world.mycard",
        "com.google",
        "tw.com.mycard",
        "com.xmobilepay",
        "com.fet",
        "com.cht",
        "com.softmobile",
        "com.payeasenet"
    };

    /**
     * Shared by all instances so that only one pre-Lollipop scan runs at a time.
     */
    private final static Lock lock = new ReentrantLock();
}
