/*
 * Tests the fence list and the fence editing screen reached from the main screen. It drives them
 * with synthetic touch events, typed text and dialog answers, then checks the toasts and the
 * fences the test server stores under the device's rails. The shadow MainMapTest.Places is
 * installed and given one address through its found field, and the first saved fence carries that
 * address. Each test binds a fresh mobile to a fresh IMEI. The tests cover adding, editing and
 * deleting, centring a fence by a tap when the tracker has no location, and a refusal for a second
 * bound user.
 */
package com.evretec.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.evretec.locator.activity.MainActivity;
import com.evretec.locator.activity.RailActivity;
import com.evretec.locator.activity.RailManagerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

@Config(shadows = MainMapTest.Places.class)
public class RailTest extends AppTestBase {

    /**
     * Builds one MotionEvent at view-local coordinates, with down and event time both now, and
     * dispatches it straight to the view, so the view's own touch handling runs.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A down and an up at the same point with no move between, which views treat as a tap rather
     * than a drag.
     */
    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Fills the fence screen in as a user, submits it and returns to the list. */
    private static void save(RailManagerActivity list, RailActivity rail, String name, int toast) throws Exception {
        type(rail, R.id.et_rail_name, name);
        SeekBar seek = (SeekBar) rail.findViewById(R.id.progress_seekbar);
        // A tap a quarter of the way along the seek bar sets the radius; the first test expects
        // the stored radius to be above 200.
        tap(seek, seek.getWidth() / 4f, seek.getHeight() / 2f);
        click(rail, R.id.tv_submit_btn);
        assertEquals(rail.getString(toast), ShadowToast.getTextOfLatestToast());
        assertTrue(rail.isFinishing());
        // The list started the fence screen for a result. Handing it RESULT_CANCELED for that
        // intent and settling runs the list's result handling, after which the tests read its
        // rows.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        settle();
    }

    /** The user's fences, opened from the main screen. */
    private static RailManagerActivity fences(String mobile) throws Exception {
        MainActivity main = logIn(mobile, "secret1");
        click(main, R.id.rl_rail);
        return next(main, RailManagerActivity.class);
    }

    private static JsonArray rails(String imei) {
        // The fences sit on the server's device record as a JSON array; the tests rely on index 0
        // being the first one added.
        return server.device(imei).getAsJsonArray("rails");
    }

    @Test
    public void addsEditsAndDeletesFences() throws Exception {
        String mobile = newMobile();
        String imei = "86" + mobile + "1";
        server.bind(mobile, imei);
        // A fresh GPS report at 39.90, 116.40 gives the fence screen a tracker position; the
        // second test shows what happens without one.
        server.report(imei, "T1", "1.0", 39.90, 116.40, "GPS", System.currentTimeMillis(), 80, 20, true, 0, null);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市西城区西长安街2号");
        MainMapTest.Places.found = Collections.singletonList(address);
        RailManagerActivity list = fences(mobile);
        // Opening the list with no fences shows the no-fence toast.
        assertEquals(list.getString(R.string.tv_no_rail), ShadowToast.getTextOfLatestToast());

        // Two fences: the first moved by a tap on the map, east of the tracker.
        click(list, R.id.tv_add_btn);
        RailActivity rail = next(list, RailActivity.class);
        MapView map = (MapView) rail.findViewById(R.id.rail_map);
        // Taps 100 pixels right of the map's centre. settle() lets the tap's posted work finish
        // before the first screen marker, the fence centre, is read.
        tap(map, map.getWidth() / 2f + 100, map.getHeight() / 2f);
        settle();
        LatLng centre = map.getMap().getMapScreenMarkers().get(0).getPosition();
        assertTrue(centre.longitude > 116.40);
        save(list, rail, "家", R.string.add_success);
        click(list, R.id.tv_add_btn);
        // The second fence is saved without touching the map, keeping its starting centre.
        save(list, next(list, RailActivity.class), "公司", R.string.add_success);
        ListView rows = (ListView) list.findViewById(R.id.sl_listview);
        assertEquals(2, rows.getAdapter().getCount());
        JsonObject home = rails(imei).get(0).getAsJsonObject();
        assertEquals("家", home.get("railName").getAsString());
        assertEquals("北京市西城区西长安街2号", home.get("address").getAsString());
        assertTrue(home.get("radius").getAsInt() > 200);
        // The stored centre must match the tapped marker's longitude to within 0.01 degrees.
        assertEquals(centre.longitude, home.get("longitude").getAsDouble(), 0.01);

        // Edit the first: an empty name is refused, then it is renamed.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        rail = next(list, RailActivity.class);
        assertEquals("家", text(rail, R.id.et_rail_name));
        // A name of a single space is refused as empty and the screen stays open.
        type(rail, R.id.et_rail_name, " ");
        click(rail, R.id.tv_submit_btn);
        assertEquals(rail.getString(R.string.tv_name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(rail.isFinishing());
        Thread.sleep(2100); // the screen ignores a second submit within 2 s
        save(list, rail, "老家", R.string.modify_success);
        assertEquals("老家", rails(imei).get(0).getAsJsonObject().get("railName").getAsString());

        // Removing row 1, "公司", leaves "老家" at index 0 in both the list and the server record.
        delete(list, rows, 1, "公司");
        assertEquals(list.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, rails(imei).size());
        assertEquals("老家", rails(imei).get(0).getAsJsonObject().get("railName").getAsString());

        // Delete the last: the list empties.
        delete(list, rows, 0, "老家");
        // After the last delete the list shows the no-fence toast again, as it did when opened
        // empty.
        assertEquals(list.getString(R.string.tv_no_rail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, rails(imei).size());
    }

    @Test
    public void aNewFenceForATrackerWithoutALocationIsCentredByATap() throws Exception {
        String mobile = newMobile();
        String imei = "86" + mobile + "1";
        server.bind(mobile, imei);
        RailManagerActivity list = fences(mobile);
        click(list, R.id.tv_add_btn);
        RailActivity rail = next(list, RailActivity.class);
        // Without a centre the radius waits for one, and a submit asks for a tap on the map.
        SeekBar seek = (SeekBar) rail.findViewById(R.id.progress_seekbar);
        tap(seek, seek.getWidth() / 2f, seek.getHeight() / 2f);
        type(rail, R.id.et_rail_name, "家");
        click(rail, R.id.tv_submit_btn);
        assertEquals(rail.getString(R.string.tv_rail_center_empty), ShadowToast.getTextOfLatestToast());
        // The refused submit stores nothing on the server.
        assertEquals(0, rails(imei).size());

        MapView map = (MapView) rail.findViewById(R.id.rail_map);
        // Tapping the map's centre places exactly one marker, the fence centre, which the later
        // save then accepts.
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        settle();
        assertEquals(1, map.getMap().getMapScreenMarkers().size());
        Thread.sleep(2100); // the screen ignores a second submit within 2 s
        save(list, rail, "家", R.string.add_success);
        assertEquals(1, rails(imei).size());
    }

    /** Swipes the row left, presses delete and confirms. */
    private static void delete(RailManagerActivity list, ListView rows, int index, String name) throws Exception {
        View row = rows.getChildAt(index);
        float y = row.getTop() + row.getHeight() / 2f;
        // Drags from 10 px inside the right edge to 200 px inside it at the row's vertical middle,
        // a 190 px swipe left, which brings up the row's popup with the delete button.
        touch(rows, MotionEvent.ACTION_DOWN, rows.getWidth() - 10, y);
        touch(rows, MotionEvent.ACTION_MOVE, rows.getWidth() - 200, y);
        touch(rows, MotionEvent.ACTION_UP, rows.getWidth() - 200, y);
        // The delete button lives in a PopupWindow outside the list, so it is reached through the
        // application's latest popup.
        shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_delete).performClick();
        // The confirm text is the prompt followed by the fence name, which proves the intended row
        // was swiped.
        assertEquals(list.getString(R.string.tv_is_delect_rail) + name,
                text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)));
        // Confirms the delete dialog.
        answer(null);
    }

    @Test
    public void aFollowerMayNotAddAFence() throws Exception {
        String imei = "86" + newMobile() + "1";
        server.bind(newMobile(), imei);
        server.report(imei, "T1", "1.0", 39.90, 116.40, "GPS", System.currentTimeMillis(), 80, 20, true, 0, null);
        String follower = newMobile();
        // The follower is bound to the device after the first number, and this is the user whose
        // add is refused.
        server.bind(follower, imei);
        RailManagerActivity list = fences(follower);
        click(list, R.id.tv_add_btn);
        RailActivity rail = next(list, RailActivity.class);
        type(rail, R.id.et_rail_name, "学校");
        click(rail, R.id.tv_submit_btn);
        assertEquals(rail.getString(R.string.tv_no_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(rail.isFinishing());
        // The refused submit leaves the device with no fences.
        assertEquals(0, rails(imei).size());
    }
}
