/*
 * The constructor takes the ActivityManager from a Context, and getAllTask turns a given process
 * list into TaskInfo values in the same order, asking for memory one pid at a time. A memory read
 * failure is logged and never drops the process from the list; an empty input list gives an empty
 * result.
 */
package com.renmetra.shared.thirdparty;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes running processes as TaskInfo.
 */
public class TaskInfoProvider {

    public TaskInfoProvider(Context context) {
        m_activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * One TaskInfo per process; a process whose memory can't be read counts 0 KB.
     */
    public List<TaskInfo> getAllTask(List<ActivityManager.RunningAppProcessInfo> runningAppProcesses) {
        List<TaskInfo> taskInfos = new ArrayList<TaskInfo>();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            // Names the process by its first package, falling back to processName when pkgList is
            // null or empty.
            String packageName = (processInfo.pkgList != null && processInfo.pkgList.length > 0) ? processInfo.pkgList[0] : processInfo.processName;
            int memory = 0;
            try {
                // One pid per call, so a failure zeroes only this process; getTotalPss reports KB.
                Debug.MemoryInfo[] memoryInfos = m_activityManager.getProcessMemoryInfo(new int[] { processInfo.pid });
                memory = memoryInfos[0].getTotalPss();
            } catch (Exception Ex) {
                Log.w(TAG, "getProcessMemoryInfo " + packageName + ": " + Ex.getLocalizedMessage());
            }
            taskInfos.add(new TaskInfo(processInfo.pid, packageName, memory));
        }
        return taskInfos;
    }

    private static final String TAG = "TaskInfoProvider";
    private final ActivityManager m_activityManager;
}
