/*
 * Subclasses call startGame to build GameActivity through create, start and resume, then poll with
 * await, which idles the main looper between probes so that work posted there from other threads
 * runs. awaitShownDialog and awaitGlMessage are the two probes most tests need: the newest showing
 * dialog and the newest recorded native message with a given opr.
 */
package com.renmetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.renmetra.shared.GameActivity;
import com.renmetra.shared.ShadowJniBridge;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game as the host does and waits on what reaches the UI thread and the native game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    protected ActivityController<GameActivity> m_controller = null;
    protected GameActivity m_activity = null;

    protected void startGame() {
        // Recorded messages from a previous test would otherwise satisfy awaitGlMessage at once.
        ShadowJniBridge.s_glMessages.clear();
        m_controller = Robolectric.buildActivity(GameActivity.class).setup();
        m_activity = m_controller.get();
    }

    /**
     * Runs the UI thread until the probe answers something, for five seconds at most.
     */
    protected static <T> T await(Callable<T> probe) throws Exception {
        for (int i = 0; i < 250; i++) {
            // Runs tasks already posted to the main looper, such as those from runOnUiThread.
            shadowOf(Looper.getMainLooper()).idle();
            T answer = probe.call();
            if (answer != null) {
                return answer;
            }
            // 250 rounds of 20 ms give the five-second limit; the sleep leaves time for other
            // threads to post.
            Thread.sleep(20);
        }
        throw new AssertionError("Nothing came: " + probe);
    }

    /**
     * The dialog the UI thread shows.
     */
    protected static Dialog awaitShownDialog() throws Exception {
        return await(new Callable<Dialog>() {
            @Override
            public Dialog call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return (dialog != null && dialog.isShowing()) ? dialog : null;
            }
        });
    }

    /**
     * The newest message with that opr that the native game got.
     */
    protected static JSONObject awaitGlMessage(final String opr) throws Exception {
        return await(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                synchronized (ShadowJniBridge.s_glMessages) {
                    // Scans from the end so the newest match wins, for example the second of two
                    // init answers.
                    for (int i = ShadowJniBridge.s_glMessages.size() - 1; i >= 0; i--) {
                        JSONObject message = new JSONObject(ShadowJniBridge.s_glMessages.get(i));
                        if (opr.equals(message.optString("opr"))) {
                            return message;
                        }
                    }
                }
                return null;
            }

            @Override
            public String toString() {
                // Names the opr in the "Nothing came" failure.
                return opr;
            }
        });
    }
}
