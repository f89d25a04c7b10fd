/*
 * Picks the screen to open when a broadcast arrives, using the intent's "type" extra and whether
 * Utils.isAppAlive reports the app as running. A running app opens AuthorizeActivity for ATTENTION
 * and MessagesActivity otherwise, while a stopped app is started through its launcher intent.
 */
package com.evretec.locator.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evretec.locator.activity.AuthorizeActivity;
import com.evretec.locator.activity.MessagesActivity;
import com.evretec.locator.utils.Utils;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        Intent mIntent;
        int isRun = Utils.isAppAlive(context, "com.evretec.locator");
        if (isRun != 0) {//app正在运行，打开授权或者消息界面
            // Comparing from the literal sends a missing extra (null) to the messages screen.
            if ("ATTENTION".equals(type)) {
                mIntent = new Intent(context, AuthorizeActivity.class);
            } else {
                mIntent = new Intent(context, MessagesActivity.class);
            }
            // A receiver's context is not an Activity, so starting from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        } else {//app未运行，启动主界面
            mIntent = context.getPackageManager().getLaunchIntentForPackage("com.evretec.locator");
            mIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mIntent);
        }
    }
}
