/*
 * Starts the app's launch activity when a close-system-dialogs broadcast carries reason "homekey";
 * other actions and reasons are ignored.
 */
package com.melrator.www.util.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Brings the player back when the home key closes the system dialogs.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    /**
     * The extra key and value that the home-key check compares against.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        }
    }
}
