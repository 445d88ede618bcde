/*
 * Checks the shared classes through the bridge as the native game would: device and app facts,
 * clipboard round trips, message routing, and the background-process scan across activity
 * restarts. The scan test changes Build.VERSION.SDK_INT and restores it in a finally block, since
 * the field is static and would otherwise leak into later tests.
 */
package com.renmetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.renmetra.shared.GameApplication;
import com.renmetra.shared.GlobalVariables;
import com.renmetra.shared.JniBridge;
import com.renmetra.shared.JniBridgeParameter;
import com.renmetra.shared.ShadowJniBridge;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class SharedClassesTest extends GameTestCase {

    @Test
    public void gameReadsAppAndDeviceFacts() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 3L * 1024 * 1024 * 1024;
        memoryInfo.availMem = 512L * 1024 * 1024;
        // Set before the application's onCreate is run again, so the 3 GiB total reaches
        // getRamSize as 3072.
        shadowOf(GlobalVariables.activityManager).setMemoryInfo(memoryInfo);
        ((GameApplication) RuntimeEnvironment.getApplication()).onCreate();
        startGame();

        assertEquals("com.renmetra.doomsday.luckywings", JniBridge.getPackageName());
        assertEquals("1.0", JniBridge.getVersionName());
        assertEquals("1", JniBridge.getVersionCode());
        assertFalse(JniBridge.isDebuggable());
        assertEquals(35, JniBridge.getOsVersionInt());
        assertEquals(3072, JniBridge.getRamSize());
        // The device id read here is a launch time in milliseconds, checked to lie within the last
        // minute.
        long launchTime = Long.parseLong(JniBridge.getTalkingDataDeviceId());
        assertTrue(launchTime <= System.currentTimeMillis() && launchTime > System.currentTimeMillis() - 60000);
        assertEquals("en_US", JniBridge.getSystemLocale());
        assertFalse(JniBridge.getIsAnEmulator());
        // A fingerprint starting with "generic" meets the first emulator check, so the answer
        // flips to true.
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:15/AP3A/1:userdebug/test-keys");
        assertTrue(JniBridge.getIsAnEmulator());

        // 512 MiB available divided by 1 MiB logs as 512MB.
        RuntimeEnvironment.getApplication().onLowMemory();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MemoryHelper")) {
            logged |= item.msg.contains("available memory: 512MB");
        }
        assertTrue(logged);
    }

    @Test
    public void clipboardTextIsReadBackTrimmedAfterTheNextStart() {
        startGame();
        JniBridge.writeTextToPasteboard("  invite-code 42 \n");
        // Text written now isn't read back yet: the read gives "" until the activity restarts.
        assertEquals("", JniBridge.getTextFromPasteboard());

        m_controller.pause().stop().restart();
        // After pause, stop and restart, the text is read back with its surrounding spaces and
        // newline trimmed.
        assertEquals("invite-code 42", JniBridge.getTextFromPasteboard());
    }

    @Test
    public void uiMessagesReachTheirParserAndGlMessagesTheGame() throws Exception {
        startGame();
        // Malformed text, an unknown opr and a message with no opr must all be dropped without
        // reaching the game.
        JniBridge.postUiMessage("{not json");
        JniBridge.postUiMessage("{\"opr\":\"no_such_opr\"}");
        JniBridge.postUiMessage("{\"skus\":[\"a\"]}");
        JniBridge.postUiMessage("{\"opr\":\"luckywings_login\"}");
        // The dialog from the last message shows that the earlier ones were passed on first, since
        // the queue keeps order.
        awaitShownDialog();
        assertTrue(ShadowJniBridge.s_glMessages.isEmpty());

        JniBridgeParameter message = new JniBridgeParameter();
        message.setValueForKey("opr", "on_test");
        // An int value stays a JSON number, so the game reads count back as 2.
        message.setValueForKey("count", 2);
        JniBridge.postGlMessage(message);
        assertEquals(2, awaitGlMessage("on_test").getInt("count"));
    }

    @Test
    public void scanBelowLollipopKillsOutsideTheWhiteListAndStopsAtATrainer() throws Exception {
        startGame();
        shadowOf(GlobalVariables.activityManager).setProcesses(Arrays.asList(
                process(101, "com.other.app"), process(102, "com.google.android.gms")));
        // At the normal SDK level the restart's scan kills nothing and shows no dialog.
        m_controller.pause().stop().restart();
        // The sleep gives the scan's thread time to run before the looper is idled.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(GlobalVariables.activityManager).getBackgroundPackage());
        assertNull(ShadowDialog.getLatestDialog());

        // SDK_INT 19 is below Lollipop, where the scan does kill.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            scanBelowLollipop();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    private void scanBelowLollipop() throws Exception {
        m_controller.pause().stop().restart();
        assertEquals("com.other.app", await(new Callable<String>() {
            @Override
            public String call() {
                // The shadow records the package passed to a background-process kill:
                // com.other.app, while com.google.android.gms is spared.
                return shadowOf(GlobalVariables.activityManager).getBackgroundPackage();
            }
        }));
        assertNull(ShadowDialog.getLatestDialog());

        // A process list holding only this package makes the scan show the restart dialog instead.
        shadowOf(GlobalVariables.activityManager).setProcesses(Arrays.asList(process(103, "com.cyjh.mobileanjian")));
        m_controller.pause().stop().restart();
        AlertDialog dialog = (AlertDialog) awaitShownDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(com.renmetra.doomsday.luckywings.R.string.plug_in_restart),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Pressing OK finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(m_activity.isFinishing());
    }

    private static ActivityManager.RunningAppProcessInfo process(int pid, String packageName) {
        // pkgList holds just the one package, which is also used as the process name.
        return new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[] { packageName });
    }
}
