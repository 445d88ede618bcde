/*
 * Two static queues are filled from any thread by postUiMessage and postGlMessage and drained by
 * one run loop. Each pass waits up to POLL_INTERVAL_MS for one UI message and posts it to the
 * activity's UI thread, then moves every pending GL message to the GL thread while JniBridge
 * reports the app ready. GlobalVariables.currentGameActivity and glSurfaceView have to be set
 * before messages flow, or the posting throws inside the loop.
 */
package com.renmetra.shared;

import android.util.Log;

import com.renmetra.targeted.GooglePlayBilling;
import com.renmetra.targeted.LuckyWings;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Carries the queued messages: each UI message to the parsers on the UI thread, and each GL
 * message to the game on the GL thread once the game is ready for it.
 */
public class JniBridgeThread extends Thread {

    public JniBridgeThread() {
        super(TAG);
        // As a daemon, the endless loop never keeps the process from exiting.
        setDaemon(true);
    }

    public static void postUiMessage(JniBridgeParameter jniBridgeParameter) {
        s_uiMessages.offer(jniBridgeParameter);
    }

    public static void postGlMessage(JniBridgeParameter jniBridgeParameter) {
        s_glMessages.offer(jniBridgeParameter);
    }

    @Override
    public void run() {
        while (true) {
            try {
                // The timeout bounds each wait, so GL messages are checked at least every 20 ms
                // even when no UI message arrives.
                final JniBridgeParameter uiMessage = s_uiMessages.poll(POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
                if (uiMessage != null) {
                    GlobalVariables.currentGameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Billing is asked first and LuckyWings only if billing declines; a
                            // message neither takes is logged only when GlobalVariables.debuggable
                            // is set.
                            if (!GooglePlayBilling.parse(uiMessage) && !LuckyWings.getInstance().parse(uiMessage) && GlobalVariables.debuggable) {
                                Log.w(TAG, "Message not taken: " + uiMessage);
                            }
                        }
                    });
                }
                // GL messages wait in their queue until the game is ready for them.
                while (!s_glMessages.isEmpty() && JniBridge.getAppIsReady()) {
                    final JniBridgeParameter glMessage = s_glMessages.poll();
                    if (glMessage == null) {
                        break;
                    }
                    GlobalVariables.glSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            JniBridge.handleGlMessage(glMessage.toString());
                        }
                    });
                }
            } catch (Throwable tr) {
                // Any throw is logged and the loop goes on, so the thread never ends; a message
                // polled before the throw is not put back.
                Log.e(TAG, "" + tr.getLocalizedMessage());
            }
        }
    }

    private static final String TAG = "JniBridgeThread";
    private static final long POLL_INTERVAL_MS = 20;
    private static final LinkedBlockingQueue<JniBridgeParameter> s_uiMessages = new LinkedBlockingQueue<JniBridgeParameter>();
    private static final LinkedBlockingQueue<JniBridgeParameter> s_glMessages = new LinkedBlockingQueue<JniBridgeParameter>();
}
