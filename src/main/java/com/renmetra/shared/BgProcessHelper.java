/*
 * Starts one new BgProcessHelperThread per call and returns at once, handing it the two callbacks
 * for the not-found and found outcomes.
 */
package com.renmetra.shared;

/**
 * Starts the background-process scan; see BgProcessHelperThread.
 */
public class BgProcessHelper {

    public static void run(Runnable runningTrainerNotFound, Runnable runningTrainerFound) {
        new BgProcessHelperThread(runningTrainerNotFound, runningTrainerFound).start();
    }
}
