/*
 * Forwards activity events to the LuckyWings singleton and to GooglePlayBilling. onCreate
 * initialises LuckyWings with the held activity and onDestroy tears it down, while the other
 * lifecycle hooks do nothing.
 */
package com.renmetra.targeted;

import android.content.Intent;
import android.view.KeyEvent;

import com.renmetra.shared.GameActivity;

import java.util.Observable;

/**
 * This target's work for GameActivity's events: the LuckyWings SDKs and Google Play billing.
 */
public class GameActivityEventHandler {

    public GameActivityEventHandler(GameActivity gameActivity) {
        m_gameActivity = gameActivity;
    }

    public void onCreate() {
        LuckyWings.getInstance().doInit(m_gameActivity);
    }

    public void onStart() {
    }

    public void onStop(boolean isAboutToExit) {
    }

    public void onPause(boolean isAboutToExit) {
    }

    public void onResume() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
        LuckyWings.getInstance().onDestroy();
    }

    /**
     * Google Play billing takes its purchase results; the rest go to LuckyWings.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result was billing's, so each result reaches
        // at most one of the two.
        if (!GooglePlayBilling.handleActivityResult(requestCode, resultCode, data)) {
            LuckyWings.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This target consumes no key, so default dispatch runs.
     */
    public boolean onKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * Passes Observable updates straight to LuckyWings, with no filtering here.
     */
    public void update(Observable observable, Object data) {
        LuckyWings.getInstance().update(observable, data);
    }

    private final GameActivity m_gameActivity;
}
