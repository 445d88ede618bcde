/*
 * hostLaunchesTheGameFromTheManifest starts GameActivity from the package's launch intent and
 * checks what startup leaves behind: GlobalVariables filled, a live JniBridgeThread, Facebook
 * initialised and one new observer on each SDK subject. The second test checks that the immersive
 * flags come back after they are cleared and that an unconsumed back key finishes the activity.
 */
package com.renmetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.FacebookSdk;
import com.fan.sdk.util.LoginOberser;
import com.renmetra.shared.GameActivity;
import com.renmetra.shared.GameApplication;
import com.renmetra.shared.GlobalVariables;
import com.renmetra.shared.JniBridgeThread;

import mycard.fan.com.fanmycard.util.PaymentObserver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends GameTestCase {
    /**
     * The three flags the test expects the game to keep set; other visibility bits are masked off.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void hostLaunchesTheGameFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.renmetra.doomsday.luckywings");
        assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
        // Counts are taken before launch, so the checks below compare against +1 and hold whatever
        // earlier tests registered.
        int loginObservers = LoginOberser.LoginResultNotify.getInstance().countObservers();
        int paymentObservers = PaymentObserver.getInstance().countObservers();

        GameActivity activity = Robolectric.buildActivity(GameActivity.class, launch).setup().get();

        assertEquals("com.renmetra.doomsday.luckywings", GlobalVariables.packageName);
        assertEquals("1.0", GlobalVariables.versionName);
        assertEquals("1", GlobalVariables.versionCode);
        assertEquals("en_US", GlobalVariables.defaultLocale);
        assertNotNull(GlobalVariables.activityManager);
        assertNotNull(GlobalVariables.resources);
        assertSame(activity.glSurfaceView, GlobalVariables.glSurfaceView);
        boolean bridgeRunning = false;
        // Walks every thread known to the JVM, looking for a live JniBridgeThread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            bridgeRunning |= (thread instanceof JniBridgeThread && thread.isAlive());
        }
        assertTrue(bridgeRunning);
        // LuckyWings.doInit ran to its end: Facebook, then both observers.
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(loginObservers + 1, LoginOberser.LoginResultNotify.getInstance().countObservers());
        assertEquals(paymentObservers + 1, PaymentObserver.getInstance().countObservers());
    }

    @Test
    public void fullScreenComesBackAndKeysFallToDefaultDispatch() {
        startGame();
        View decorView = m_activity.getWindow().getDecorView();
        assertEquals(IMMERSIVE_FLAGS, decorView.getSystemUiVisibility() & IMMERSIVE_FLAGS);

        decorView.setSystemUiVisibility(0);
        // Clearing the flags and dispatching the change makes the activity set them again.
        decorView.dispatchSystemUiVisibilityChanged(0);
        assertEquals(IMMERSIVE_FLAGS, decorView.getSystemUiVisibility() & IMMERSIVE_FLAGS);

        // An unconsumed back press, down then up, finishes the activity through default handling.
        m_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        m_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(m_activity.isFinishing());
    }
}
