/*
 * Immutable holder for what TaskInfoProvider reads about one process; every field is final and set
 * only in the constructor.
 */
package com.renmetra.shared.thirdparty;

/**
 * One running process: its pid, its package and its memory in KB.
 */
public class TaskInfo {

    public TaskInfo(int id, String packageName, int memory) {
        m_id = id;
        m_packageName = packageName;
        m_memory = memory;
    }

    public int getId() {
        return m_id;
    }

    public String getPackageName() {
        return m_packageName;
    }

    public int getMemory() {
        return m_memory;
    }

    private final int m_id;
    private final String m_packageName;
    /**
     * Total PSS as read by TaskInfoProvider, 0 when it couldn't be read.
     */
    private final int m_memory;
}
