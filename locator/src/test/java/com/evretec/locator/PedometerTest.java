/*
 * Tests the step-count screen opened from a tracker's details screen. It drives the screen by
 * clicks and dialog answers, and checks both the views and the device record the test server
 * keeps. The first test runs a full cycle: it turns the switch on, reopens the screen to show a
 * week's chart, sets a target after two refused inputs, then turns the switch off. The second test
 * opens a second copy of the screen carrying the pedometer status bit and checks its locked
 * button. It then checks that a switch request from the first copy is refused with a no-permission
 * toast while the server's switch stays CLOSE.
 */
package com.evretec.locator;

import static com.evretec.locator.ModesTest.details;
import static com.evretec.locator.ModesTest.withStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;

import com.evretec.locator.activity.DeviceInfoActivity;
import com.evretec.locator.activity.PedometerActivity;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.view.MyColumnView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class PedometerTest extends AppTestBase {

    /**
     * Reads a field declared in MyColumnView itself by reflection, from the view with id column,
     * so the test can inspect chart data and layout values; a renamed field fails with
     * NoSuchFieldException.
     */
    private static Object chart(Activity activity, String name) throws Exception {
        Field field = MyColumnView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity.findViewById(R.id.column));
    }

    /**
     * The device's switch state lives on the server record under set.stepSwitch; the tests expect
     * "OPEN" or "CLOSE".
     */
    private static String stepSwitch(String imei) {
        return server.device(imei).getAsJsonObject("set").get("stepSwitch").getAsString();
    }

    @Test
    public void showsTheWeekSetsTheTargetAndSwitches() throws Exception {
        String mobile = newMobile();
        // Building the IMEI from the fresh mobile number gives each run its own device on the
        // server.
        String imei = "86" + mobile + "01";
        long now = System.currentTimeMillis();
        // The report is dated one day back and carries 3000. With the 5000 passed to details for
        // today, the week totals 8000, and the chart's last two bars read 3000 and 5000.
        server.report(imei, "W1", "1.0", 22.54, 114.06, "GPS", now - DateUtils.DAY_IN_MILLIS, 80, 20, true, 3000, null);
        DeviceInfoActivity info = details(mobile, mobile, imei, 5000);
        click(info, R.id.rl_pedometer);
        // The intent is peeked before next() takes the activity, so receiveResult below can answer
        // that same request.
        Intent started = shadowOf(info).peekNextStartedActivity();
        PedometerActivity steps = next(info, PedometerActivity.class);
        assertEquals(View.GONE, steps.findViewById(R.id.rl_lineChartView).getVisibility());
        assertEquals(View.VISIBLE, steps.findViewById(R.id.tv_switch_prompt).getVisibility());
        assertEquals(steps.getString(R.string.tv_open_step), text(steps, R.id.tv_open_close));
        click(steps, R.id.tv_open_close);
        // Confirms the switch dialog, which needs no typed text.
        answer(null);
        assertEquals(steps.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        // A successful switch closes the screen, so the chart can only be seen after the details
        // screen is given a result and the pedometer is reopened.
        assertTrue(steps.isFinishing());
        assertEquals("OPEN", stepSwitch(imei));

        // Returning RESULT_CANCELED and settling lets the details screen finish handling the
        // result before the second click.
        shadowOf(info).receiveResult(started, Activity.RESULT_CANCELED, null);
        settle();
        click(info, R.id.rl_pedometer);
        steps = next(info, PedometerActivity.class);
        assertEquals(View.VISIBLE, steps.findViewById(R.id.rl_lineChartView).getVisibility());
        assertEquals(steps.getString(R.string.tv_off_step), text(steps, R.id.tv_open_close));
        assertEquals(steps.getString(R.string.tv_week_step) + 8000, text(steps, R.id.total_step));
        // The average is the week total over seven in integer division: 8000 / 7 = 1142, appended
        // to the label.
        assertEquals(steps.getString(R.string.average_step) + 8000 / 7, text(steps, R.id.tv_average_step));
        // Seven bars, oldest first. Index 6 is today with 5000, index 5 is yesterday with 3000,
        // and the five earlier days are zero.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 3000, 5000), chart(steps, "mData"));
        List<?> days = (List<?>) chart(steps, "xAxisList");
        assertEquals(PedometerActivity.getFormatTime(now), days.get(6));
        assertEquals(PedometerActivity.getFormatTime(now - DateUtils.DAY_IN_MILLIS), days.get(5));
        // The chart fits the screen, with room for its bars between the row of values and the row of dates.
        int labels = (int) chart(steps, "mTextSize") + (int) chart(steps, "keduTextSpace");
        int height = steps.findViewById(R.id.column).getHeight();
        assertTrue(height > 3 * labels);
        assertTrue(height < steps.getWindow().getDecorView().getHeight());
        // The week came after the chart was laid out: its bars spread over the width, under a top tick above them.
        assertEquals(steps.findViewById(R.id.column).getWidth() / 9, (int) chart(steps, "itemSpace"));
        List<?> ticks = (List<?>) chart(steps, "yAxisList");
        // The highest y-axis tick must reach the largest bar, 5000, so no bar rises above the
        // scale.
        assertTrue((int) ticks.get(ticks.size() - 1) >= 5000);

        click(steps, R.id.tv_set_target);
        answer(null);
        // Confirming the target dialog with no text gives the empty-input toast.
        assertEquals(steps.getString(R.string.tv_input_no_empty), ShadowToast.getTextOfLatestToast());
        // A target too long for a number is asked for again.
        answer("99999999999");
        assertEquals(steps.getString(R.string.step_number_hint), ShadowToast.getTextOfLatestToast());
        // answer returns the dialog, so the test can check that a valid target closes it.
        Dialog dialog = answer("8000");
        assertFalse(dialog.isShowing());
        assertEquals(steps.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        // The target is stored on the server's device record under objective.
        assertEquals(8000, server.device(imei).get("objective").getAsInt());

        // With the switch open, the same button now turns it off after a confirm.
        click(steps, R.id.tv_open_close);
        answer(null);
        assertEquals("CLOSE", stepSwitch(imei));
    }

    @Test
    public void aSwitchUnderWayLocksItAndAFollowerMayNotSwitch() throws Exception {
        String manager = newMobile();
        String imei = "86" + manager + "01";
        DeviceInfoActivity info = details(manager, newMobile(), imei, 0);
        click(info, R.id.rl_pedometer);
        Intent started = shadowOf(info).peekNextStartedActivity();
        PedometerActivity steps = next(info, PedometerActivity.class);
        // This copy is opened from the started intent passed through withStatus with
        // PEDOMETER_STATUS. It shows the switch as under way with an unclickable button, while the
        // first copy, opened without it, stays clickable.
        PedometerActivity opening = open(PedometerActivity.class, withStatus(started, Constant.PEDOMETER_STATUS));
        assertEquals(opening.getString(R.string.tv_opening_pedometer), text(opening, R.id.tv_open_close));
        assertEquals(opening.getString(R.string.tv_opening_pedometer_prompt), text(opening, R.id.tv_switch_prompt));
        assertFalse(opening.findViewById(R.id.tv_open_close).isClickable());
        assertTrue(steps.findViewById(R.id.tv_open_close).isClickable());

        // The first copy's button still responds, but the server refuses this user. The toast
        // reports no permission, the screen stays open and the switch remains CLOSE.
        click(steps, R.id.tv_open_close);
        answer(null);
        assertEquals(steps.getString(R.string.tv_no_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(steps.isFinishing());
        assertEquals("CLOSE", stepSwitch(imei));
    }
}
