/*
 * Reacts to every broadcast it receives, without checking the action. It calls startService with
 * ThreePlaysActivity, then starts the launch activity of the com.melrator.www package.
 */
package com.melrator.www.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrator.www.main.ThreePlaysActivity;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, ThreePlaysActivity.class));
        Intent intent2 = context.getPackageManager().getLaunchIntentForPackage("com.melrator.www");
        context.startActivity(intent2);
    }
}
