/*
 * Stand-in for FanSDK's account: the platform id, how the user signed in and the id there.
 */
package com.fan.sdk.util;

public class Account {
    public enum Source { GUEST }

    public Account(String PUID, Source src, String srcUID) {
        m_PUID = PUID;
        m_src = src;
        m_srcUID = srcUID;
    }

    public String getPUID() {
        return m_PUID;
    }

    public Source getSrc() {
        return m_src;
    }

    public String getSrcUID() {
        return m_srcUID;
    }

    private final String m_PUID;
    private final Source m_src;
    private final String m_srcUID;
}
