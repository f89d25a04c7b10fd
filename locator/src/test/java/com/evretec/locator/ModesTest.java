/*
 * Robolectric tests of the location-mode and fortify-mode screens opened from a tracker's details.
 * `details` seeds a bound, online W1 tracker and walks login, device list and details. The tests
 * then click a radio and check the server's "set" record, and the details text once a result is
 * delivered back. `withStatus` rebuilds the launching intent with chosen DevSetStatus bits, so a
 * second copy of a screen can be opened in its "setting under way" state beside the normal one. A
 * follower's changes are checked to be refused.
 */
package com.evretec.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.evretec.locator.activity.DeviceActivity;
import com.evretec.locator.activity.DeviceInfoActivity;
import com.evretec.locator.activity.FortifyModeActivity;
import com.evretec.locator.activity.LocationModeActivity;
import com.evretec.locator.activity.MainActivity;
import com.evretec.locator.bean.DevSetStatus;
import com.evretec.locator.utils.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ModesTest extends AppTestBase {
    /**
     * All six interval radios, checked together for clickability.
     */
    private static final int[] INTERVALS = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six};

    /** The user (the manager or a follower) logs in and opens the details of the manager's online "W" tracker. */
    static DeviceInfoActivity details(String manager, String user, String imei, int steps) throws Exception {
        // When manager and user are the same number, the same binding is made twice.
        server.bind(manager, imei);
        server.bind(user, imei);
        server.report(imei, "W1", "1.0", 22.54, 114.06, "GPS", System.currentTimeMillis(), 80, 20, true, steps, null);
        MainActivity main = logIn(user, "secret1");
        click(main, R.id.device_btn);
        DeviceActivity devices = next(main, DeviceActivity.class);
        ((ListView) devices.findViewById(R.id.sl_listview)).performItemClick(null, 0, 0);
        return next(devices, DeviceInfoActivity.class);
    }

    /** The intent the parent started, with the given state bits in the DevSetStatus it passes. */
    static Intent withStatus(Intent intent, int bits) {
        Gson gson = new Gson();
        // The JSON round trip gives a separate DevSetStatus, so changing its bits leaves the
        // original intent's extra as it was.
        DevSetStatus status = gson.fromJson(gson.toJson(intent.getSerializableExtra("DevSetStatus")), DevSetStatus.class);
        status.setSetStatus(bits);
        // A copy of the intent with the extra replaced, ready to pass to `open`.
        return new Intent(intent).putExtra("DevSetStatus", status);
    }

    static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static JsonObject set(String imei) {
        return server.device(imei).getAsJsonObject("set");
    }

    @Test
    public void choosesAnIntervalAndThePriority() throws Exception {
        String mobile = newMobile();
        String imei = "86" + mobile + "01";
        DeviceInfoActivity info = details(mobile, mobile, imei, 0);
        assertEquals(info.getString(R.string.tv_smart_mode), text(info, R.id.tv_location_mode));
        click(info, R.id.rl_location_mode);
        // Peeked rather than taken, so `next` still gets it and the same intent can later carry
        // the result back to the details screen.
        Intent started = shadowOf(info).peekNextStartedActivity();
        LocationModeActivity mode = next(info, LocationModeActivity.class);
        assertTrue(checked(mode, R.id.intelligent_mode));
        assertTrue(checked(mode, R.id.gps_type));
        assertEquals(View.VISIBLE, mode.findViewById(R.id.ll_priority).getVisibility());
        assertEquals(View.GONE, mode.findViewById(R.id.tv_mode_setting).getVisibility());

        // The third interval radio stands for 10 minutes and switches the mode to CUSTOM; the
        // screen closes after saving.
        click(mode, R.id.three);
        assertTrue(mode.isFinishing());
        assertEquals("CUSTOM", set(imei).get("locateMode").getAsString());
        assertEquals(10, set(imei).get("timeInterval").getAsInt());
        // Even a cancelled result makes the details screen reload, and it then shows "10" plus the
        // minutes suffix.
        shadowOf(info).receiveResult(started, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("10" + info.getString(R.string.tv_time_mode), text(info, R.id.tv_location_mode));

        click(info, R.id.rl_location_mode);
        mode = next(info, LocationModeActivity.class);
        assertTrue(checked(mode, R.id.three));
        // Choosing the WIFI priority saves and closes the screen as well.
        click(mode, R.id.wifi_type);
        assertTrue(mode.isFinishing());
        assertEquals("WIFI", set(imei).get("locatePriority").getAsString());
    }

    @Test
    public void fortifiesNowAndChoosesAnInterval() throws Exception {
        String mobile = newMobile();
        String imei = "86" + mobile + "01";
        DeviceInfoActivity info = details(mobile, mobile, imei, 0);
        assertEquals(info.getString(R.string.tv_fortify_auto_off), text(info, R.id.tv_fortify_mode));
        click(info, R.id.rl_device_fortify);
        Intent started = shadowOf(info).peekNextStartedActivity();
        FortifyModeActivity fortify = next(info, FortifyModeActivity.class);
        assertTrue(checked(fortify, R.id.close_fortify));
        // This row arms the tracker at once, without leaving the screen.
        click(fortify, R.id.rl_device_fortify);
        assertEquals(info.getString(R.string.tv_fortify_device), ShadowToast.getTextOfLatestToast());
        assertEquals("ARMED", server.device(imei).getAsJsonObject("info").get("fortifyStatus").getAsString());

        // The fourth interval radio stands for 15 minutes.
        click(fortify, R.id.four);
        assertTrue(fortify.isFinishing());
        assertEquals(15, set(imei).get("fortifyInterval").getAsInt());
        shadowOf(info).receiveResult(started, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("15" + info.getString(R.string.tv_time_min), text(info, R.id.tv_fortify_mode));

        // Offline, the tracker cannot be fortified: 304006 shows the server's own message.
        server.report(imei, "W1", "1.0", 22.54, 114.06, "GPS", System.currentTimeMillis(), 80, 20, false, 0, null);
        click(info, R.id.rl_device_fortify);
        fortify = next(info, FortifyModeActivity.class);
        assertTrue(checked(fortify, R.id.four));
        click(fortify, R.id.rl_device_fortify);
        // For error 304006 the toast shows the server's message text, not an app string.
        assertEquals("设备不在线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stateBitsLockTheSettingsAndAFollowerMayNotChangeThem() throws Exception {
        String manager = newMobile();
        String follower = newMobile();
        String imei = "86" + manager + "01";
        // The user here is a follower, so every change must be refused.
        DeviceInfoActivity info = details(manager, follower, imei, 0);

        // Location and priority settings under way lock their radios.
        click(info, R.id.rl_location_mode);
        Intent started = shadowOf(info).peekNextStartedActivity();
        LocationModeActivity mode = next(info, LocationModeActivity.class);
        // Both location bits are set, which locks both the interval radios and the priority
        // radios.
        LocationModeActivity locked = open(LocationModeActivity.class, withStatus(started, Constant.LOCATION_STATUS | Constant.LOCATION_PRIORITY_STATUS));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.tv_mode_setting).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.tv_priority_setting).getVisibility());
        // The locked copy disables each interval, while the normal screen leaves it clickable, so
        // the lock comes only from the bits.
        for (int id : INTERVALS) {
            assertFalse(locked.findViewById(id).isClickable());
            assertTrue(mode.findViewById(id).isClickable());
        }
        assertFalse(locked.findViewById(R.id.wifi_type).isClickable());
        assertEquals(View.GONE, mode.findViewById(R.id.tv_priority_setting).getVisibility());

        // A follower's click is refused: a toast appears, the screen stays open and the server
        // interval stays 0.
        click(mode, R.id.two);
        assertEquals(info.getString(R.string.tv_no_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(mode.isFinishing());
        assertEquals(0, set(imei).get("timeInterval").getAsInt());

        // Fortifying under way locks the intervals.
        click(info, R.id.rl_device_fortify);
        started = shadowOf(info).peekNextStartedActivity();
        FortifyModeActivity fortify = next(info, FortifyModeActivity.class);
        // The auto-fortify bit alone locks the fortify intervals.
        FortifyModeActivity fortifying = open(FortifyModeActivity.class, withStatus(started, Constant.AUTO_FORTIFY_STATUS));
        assertEquals(View.VISIBLE, fortifying.findViewById(R.id.tv_fortify_setting).getVisibility());
        assertEquals(View.GONE, fortify.findViewById(R.id.tv_fortify_setting).getVisibility());
        for (int id : INTERVALS) {
            assertFalse(fortifying.findViewById(id).isClickable());
        }

        click(fortify, R.id.five);
        assertEquals(info.getString(R.string.tv_no_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(fortify.isFinishing());
        // Cleared so the next assertion is proved by a toast from this click, not by the earlier
        // one.
        ShadowToast.reset();
        click(fortify, R.id.rl_device_fortify);
        assertEquals(info.getString(R.string.tv_no_permission), ShadowToast.getTextOfLatestToast());
        // Neither the interval nor the armed state changed for the follower.
        assertEquals(0, set(imei).get("fortifyInterval").getAsInt());
        assertEquals("DISARMED", server.device(imei).getAsJsonObject("info").get("fortifyStatus").getAsString());
    }
}
