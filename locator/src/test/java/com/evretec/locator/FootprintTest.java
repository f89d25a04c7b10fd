/*
 * Checks that the footprint screen draws a tracker's reports for a chosen time range as map
 * markers joined by a polyline. The test files four reports three minutes apart. It then uses pick
 * to set start and end through the date dialog's five wheels. It checks the marker titles, the
 * snippet time, and the polyline's point count, which it reads by reflection from the private
 * polyline field. Narrowing the range, widening it and setting an end before the start show which
 * reports fall inside.
 */
package com.evretec.locator;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.evretec.locator.activity.FootprintActivity;
import com.evretec.locator.activity.MainActivity;
import com.evretec.locator.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

public class FootprintTest extends AppTestBase {

    /** Picks a time in the date picker the button opens, as a user turns its wheels, and confirms it. */
    private static void pick(FootprintActivity screen, int button, int... time) throws Exception {
        click(screen, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wheels are set in the order year, month, day, hour, minute. time must supply at
        // least five values, matched by position.
        int[] ids = {R.id.np_year, R.id.np_month, R.id.np_day, R.id.np_hour, R.id.np_minute};
        for (int i = 0; i < ids.length; i++) {
            ((NumberPicker) dialog.findViewById(ids[i])).setValue(time[i]);
        }
        dialog.findViewById(R.id.btn_date_ok).performClick();
        settle();
    }

    @Test
    public void drawsTheFootprintOfTheChosenRange() throws Exception {
        String mobile = newMobile();
        String imei = "86" + mobile + "1";
        server.bind(mobile, imei);
        // The four reports use GPS, WIFI, SITE and GPS. Latitude and longitude each step by 0.001
        // per report.
        String[] methods = {"GPS", "WIFI", "SITE", "GPS"};
        for (int i = 0; i < 4; i++) {
            // The times are 10:00, 10:03, 10:06 and 10:09, that is, minute i*3.
            server.report(imei, "T1", "1.0", 39.900 + i * 0.001, 116.400 + i * 0.001, methods[i],
                    Utils.getFormatTime("2024-05-01 10:0" + i * 3), 80, 20, true, 0, null);
        }
        MainActivity main = logIn(mobile, "secret1");
        click(main, R.id.rl_footprint);
        FootprintActivity screen = next(main, FootprintActivity.class);
        // It opens on today, which has no reports.
        assertEquals(screen.getString(R.string.tv_footprint_empty), ShadowToast.getTextOfLatestToast());

        // The range 10:01 to 10:08 holds only the 10:03 and 10:06 reports, hence two markers and a
        // two-point line.
        pick(screen, R.id.btn_start_time, 2024, 5, 1, 10, 1);
        pick(screen, R.id.btn_end_time, 2024, 5, 1, 10, 8);
        assertEquals("2024-05-01 10:01", ((TextView) screen.findViewById(R.id.tv_start_time)).getText().toString());
        List<Marker> markers = ((MapView) screen.findViewById(R.id.foot_map)).getMap().getMapScreenMarkers();
        assertEquals(2, markers.size());
        // Titles depend on the method: a WIFI report shows its method name before the location
        // text, and a SITE report uses the site-location text.
        assertEquals("WIFI" + screen.getString(R.string.tv_location), markers.get(0).getTitle());
        assertEquals(screen.getString(R.string.tv_site_location), markers.get(1).getTitle());
        assertEquals("2024-05-01 10:03", markers.get(0).getSnippet().split("\n")[0]);
        Field field = FootprintActivity.class.getDeclaredField("polyline");
        field.setAccessible(true);
        assertEquals(2, ((Polyline) field.get(screen)).getPoints().size());

        // Moving the start to 9:00, with the end still 10:08, brings in the 10:00 report, for
        // three.
        pick(screen, R.id.btn_start_time, 2024, 5, 1, 9, 0);
        assertEquals(3, ((Polyline) field.get(screen)).getPoints().size());
        assertEquals(3, ((MapView) screen.findViewById(R.id.foot_map)).getMap().getMapScreenMarkers().size());

        // An end before the start is refused and the footprint stays.
        pick(screen, R.id.btn_end_time, 2024, 5, 1, 8, 0);
        assertEquals(screen.getString(R.string.time_error), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((Polyline) field.get(screen)).getPoints().size());
    }
}
