/*
 * Drives the background message poller under Robolectric. After logging in, the tests take the
 * service intent that MainActivity started and run that service. One test checks that a second
 * start does not add another poll. The other checks that pending server notifications become
 * system notifications, and that tapping them opens a different screen depending on whether an app
 * task is running. Both rely on AppTestBase's shared server and helpers, and on
 * MyApplication.token holding the manager's session when the service polls.
 */
package com.evretec.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evretec.locator.activity.AuthorizeActivity;
import com.evretec.locator.activity.DeviceActivity;
import com.evretec.locator.activity.LoginActivity;
import com.evretec.locator.activity.MainActivity;
import com.evretec.locator.activity.MessagesActivity;
import com.evretec.locator.activity.MyApplication;
import com.evretec.locator.service.MessageService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

public class BackgroundTest extends AppTestBase {

    /** Taps the notification: the screen it opens. */
    private static String tap(Notification notification) throws Exception {
        // Sending the PendingIntent only queues work on the main looper. Idling the looper lets
        // that work run, so getNextStartedActivity sees the start. Each call takes one recorded
        // start off the queue, so consecutive taps each read their own screen.
        Application app = RuntimeEnvironment.getApplication();
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aSecondStartAddsNoSecondPoll() throws Exception {
        MainActivity main = logIn(newMobile(), "secret1");
        // The service is started a second time, with start id 2. This start must not begin another
        // poll on the same service.
        startMessageService(shadowOf(main).getNextStartedService()).startCommand(0, 2);
        // The sleep leaves time for any poll to reach the server before settle drains what it
        // posted.
        Thread.sleep(200);
        settle();
        // Log lines under the Locator tag that begin with "{" are counted as poll answers. Exactly
        // one means only one poll ran in this window.
        int answers = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Locator")) {
            answers += item.msg.startsWith("{") ? 1 : 0;
        }
        assertEquals(1, answers);
    }

    @Test
    public void pollsForMessagesAndTheirNotificationsOpenTheirScreens() throws Exception {
        String manager = newMobile();
        String imei = "86" + manager + "01";
        server.bind(manager, imei);
        server.report(imei, "W1", "1.0", 22.54, 114.06, "GPS", System.currentTimeMillis(), 80, 20, true, 0, null);
        MainActivity main = logIn(manager, "secret1");
        // The second login below replaces the static token. The manager's token is kept here and
        // put back before the service runs, so the service polls as the manager.
        String token = MyApplication.token;
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(MessageService.class.getName(), started.getComponent().getClassName());

        // On another phone a user asks to follow the tracker; then the tracker raises an alarm.
        MainActivity other = logIn(newMobile(), "secret2");
        click(other, R.id.device_btn);
        DeviceActivity devices = next(other, DeviceActivity.class);
        click(devices, R.id.add_device_btn);
        answer(imei);
        server.report(imei, "W1", "1.0", 22.54, 114.06, "GPS", System.currentTimeMillis(), 80, 20, true, 0, "SOS");
        // The server now holds two notifications for the manager: the follow request and the SOS
        // alarm.
        assertEquals(2, server.notifys(manager).size());
        MyApplication.token = token;

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        startMessageService(started);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Checks up to 200 times, 20 ms apart (about 4 seconds), until both notifications are
        // shown. Each round settles so that posts made on the main thread land.
        for (int i = 0; i < 200 && shown.size() < 2; i++) {
            Thread.sleep(20);
            settle();
            shown = shadowOf(notifications).getAllNotifications();
        }
        assertEquals(2, shown.size());
        Notification attention = null;
        Notification alarm = null;
        // The two notifications are told apart by title. The authorize-notify title marks the
        // follow request, and any other title is taken as the alarm.
        for (Notification n : shown) {
            if (main.getString(R.string.tv_authorize_notify).equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                attention = n;
            } else {
                alarm = n;
            }
        }
        // The follow request's text carries the request wording. The alarm's text ends with a
        // colon and the alarm type it reported.
        assertTrue(attention.extras.getString(Notification.EXTRA_TEXT).contains("申请关注设备"));
        assertEquals(main.getString(R.string.tv_device_notify), alarm.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(alarm.extras.getString(Notification.EXTRA_TEXT).endsWith(": SOS"));

        // With no screen of the app running, a tap starts the app.
        assertEquals(LoginActivity.class.getName(), tap(alarm));
        // A running task whose base activity is MainActivity makes the app look alive. Later taps
        // then open the matching screen instead of the login screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(main, MainActivity.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertEquals(AuthorizeActivity.class.getName(), tap(attention));
        // The same alarm notification, tapped while a task is running, now opens the messages
        // screen.
        assertEquals(MessagesActivity.class.getName(), tap(alarm));
    }
}
