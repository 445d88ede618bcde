/*
 * Stand-in for the game's native library behind JniBridge's native methods: a Robolectric shadow.
 * The game is always ready; each GL message is printed and kept for tests to read.
 */
package com.renmetra.shared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniBridge.class)
public class ShadowJniBridge {
    public static final List<String> s_glMessages = Collections.synchronizedList(new ArrayList<String>());
    public static volatile int s_webViewCloseCount = 0;

    @Implementation
    protected static void handleGlMessage(String jsonMessage) {
        System.out.println("native game <- " + jsonMessage);
        s_glMessages.add(jsonMessage);
    }

    @Implementation
    protected static boolean getAppIsReady() {
        return true;
    }

    @Implementation
    protected static void sendWebViewCloseMsg() {
        s_webViewCloseCount++;
    }
}
