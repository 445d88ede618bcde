/*
 * Stand-in for the publisher's FanSDK login SDK (a sign-in service no registry serves). Its login
 * dialog offers only this device's guest account; cancelling it reports a failed login.
 */
package com.fan.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Observer;
import java.util.UUID;

/**
 * Builds a login dialog whose outcome reaches the observers added through registerOnLoginNotify,
 * by way of the shared LoginResultNotify instance. Each getStartDialog call first dismisses the
 * dialog it last built, and the guest ids are made once and kept in the fan_sdk_guest preferences.
 */
public class FanSDK {
    private static Activity s_activity = null;
    private static Dialog s_dialog = null;

    public static void init(Activity activity) {
        s_activity = activity;
    }

    public static void registerOnLoginNotify(Observer observer) {
        LoginOberser.LoginResultNotify.getInstance().addObserver(observer);
    }

    public static Dialog getStartDialog(final Activity activity) {
        cleanUp();
        s_dialog = new AlertDialog.Builder(activity)
                .setTitle("FanSDK")
                .setPositiveButton("Guest", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences preferences = activity.getSharedPreferences("fan_sdk_guest", Context.MODE_PRIVATE);
                        Account account = new Account(idOnce(preferences, "PUID"), Account.Source.GUEST, idOnce(preferences, "srcUID"));
                        LoginOberser.LoginResultNotify.getInstance().notifyResult(new LoginOberser.LoginResult(account, ""));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LoginOberser.LoginResultNotify.getInstance().notifyResult(new LoginOberser.LoginResult(null, "Login cancelled."));
                    }
                })
                .create();
        return s_dialog;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no login screen of another app answers here
    }

    public static void cleanUp() {
        if (s_dialog != null && s_dialog.isShowing()) {
            s_dialog.dismiss();
        }
        s_dialog = null;
    }

    /**
     * Made on first use and kept for the install.
     */
    private static String idOnce(SharedPreferences preferences, String key) {
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }
}
