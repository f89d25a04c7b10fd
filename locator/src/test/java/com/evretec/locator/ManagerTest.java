/*
 * Robolectric tests of a tracker's user-management list, reached through the device list and the
 * details screen. `bind` registers each user with the password "secret1" and binds them in order;
 * the first becomes the manager. Each action clicks a row button, confirms the dialog by its
 * prompt, and checks both the list and the tracker's server record. The first test unbinds a
 * follower, hands over management, then leaves as a follower. The second has a follower refused on
 * delete and shutdown, then lets the manager delete the tracker.
 */
package com.evretec.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.evretec.locator.activity.DeviceActivity;
import com.evretec.locator.activity.DeviceInfoActivity;
import com.evretec.locator.activity.ManagerActivity;
import com.evretec.locator.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ManagerTest extends AppTestBase {

    @Test
    public void managerUnbindsAFollowerTransfersAndLeaves() throws Exception {
        // The IMEI is derived from the manager's fresh number, so each run gets a tracker of its
        // own.
        String manager = newMobile(), first = newMobile(), second = newMobile(), imei = "86" + manager + "01";
        bind(imei, manager, first, second);
        ManagerActivity managers = openManagers(manager);
        ListView list = (ListView) managers.findViewById(R.id.listView);
        assertUsers(list, manager, first, second);
        assertEquals(managers.getString(R.string.tv_user_manager), text(list, 0, R.id.head_title));
        assertEquals(managers.getString(R.string.tv_user_atten), text(list, 2, R.id.head_title));
        // Row 1 is the manager, who has no transfer button; row 3, a follower, has both buttons
        // when the manager is viewing.
        assertButtons(list, 1, View.GONE, View.VISIBLE);
        assertButtons(list, 3, View.VISIBLE, View.VISIBLE);

        // Row 4 is the second follower; after removal the server keeps one follower.
        press(list, 4, R.id.unbind, managers.getString(R.string.tv_dialog_prompt2));
        assertUsers(list, manager, first);
        assertEquals(1, server.device(imei).getAsJsonArray("followers").size());

        // Handing over to the follower in row 3 swaps roles: that user becomes manager and the old
        // manager becomes the only follower.
        press(list, 3, R.id.change_manage, managers.getString(R.string.tv_dialog_prompt));
        assertUsers(list, first, manager);
        JsonObject tracker = server.device(imei);
        assertEquals(first, tracker.get("manager").getAsString());
        assertEquals(manager, tracker.getAsJsonArray("followers").get(0).getAsString());
        // The user is now a follower: the manager's row offers nothing, and their own row offers
        // only unbind.
        assertButtons(list, 1, View.GONE, View.GONE);
        assertButtons(list, 3, View.GONE, View.VISIBLE);

        // Now a follower, the user leaves the tracker and the screens above close.
        press(list, 3, R.id.unbind, managers.getString(R.string.tv_dialog_prompt3));
        assertTrue(managers.isFinishing());
        // Result code 2 is what tells the screens above to close as well.
        assertEquals(2, shadowOf(managers).getResultCode());
        assertEquals(0, server.device(imei).getAsJsonArray("followers").size());
        // Leaving clears the current device id.
        assertNull(Utils.getApplyDeviceId());
    }

    @Test
    public void aFollowerIsRefusedAndTheManagerDeletes() throws Exception {
        String manager = newMobile(), follower = newMobile(), imei = "86" + manager + "01";
        bind(imei, manager, follower);

        // 106004: a follower may neither delete the tracker nor shut it down.
        DeviceActivity devices = DeviceTest.openDevices(follower);
        ListView rows = (ListView) devices.findViewById(R.id.sl_listview);
        // For a follower, the device row shows the "attention" marker instead of a manager marker.
        assertEquals(devices.getString(R.string.tv_has_attention), text(rows, 0, R.id.tv_bund));
        DeviceTest.swipe(rows, 0).findViewById(R.id.btn_delete).performClick();
        confirm(devices.getString(R.string.tv_delete_prompt));
        assertEquals(devices.getString(R.string.no_delete_permission), ShadowToast.getTextOfLatestToast());
        // The refused delete leaves the row in place.
        DeviceTest.assertRows(rows, imei);
        DeviceInfoActivity info = DeviceInfoTest.openInfo(devices);
        click(info, R.id.shutDown);
        assertEquals(info.getString(R.string.tv_no_permission), ShadowToast.getTextOfLatestToast());
        // The refused shutdown leaves the tracker ONLINE on the server.
        assertEquals("ONLINE", server.device(imei).getAsJsonObject("info").get("deviceStatus").getAsString());
        click(info, R.id.rl_manager);
        ListView list = (ListView) next(info, ManagerActivity.class).findViewById(R.id.listView);
        assertUsers(list, manager, follower);
        // Same rule as for a follower in the first test: no transfer on the manager's row, unbind
        // only on the user's own row.
        assertButtons(list, 1, View.GONE, View.GONE);
        assertButtons(list, 3, View.GONE, View.VISIBLE);

        // The manager deletes the tracker, which drops its followers too.
        ManagerActivity managers = openManagers(manager);
        // Unbind on the manager's own row (row 1) deletes the tracker, with a different prompt
        // from the follower case.
        press((ListView) managers.findViewById(R.id.listView), 1, R.id.unbind, managers.getString(R.string.tv_dialog_prompt1));
        assertEquals(managers.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(managers.isFinishing());
        assertEquals(2, shadowOf(managers).getResultCode());
        JsonObject tracker = server.device(imei);
        // After the delete the server record has a JSON null manager and an empty follower array.
        assertTrue(tracker.get("manager").isJsonNull());
        assertEquals(new JsonArray(), tracker.getAsJsonArray("followers"));
    }

    /**
     * Users are bound in argument order, so the first one becomes the manager.
     */
    private static void bind(String imei, String... users) {
        for (String user : users) {
            server.addUser(user, Utils.signPassword("secret1"));
            server.bind(user, imei);
        }
        // A W1 report is posted once, after all users are bound.
        DeviceInfoTest.report(imei, "W1");
    }

    /**
     * Walks the device list to the details screen and then opens the manager row.
     */
    private static ManagerActivity openManagers(String mobile) throws Exception {
        DeviceInfoActivity info = DeviceInfoTest.openInfo(DeviceTest.openDevices(mobile));
        click(info, R.id.rl_manager);
        return next(info, ManagerActivity.class);
    }

    /** Header, manager, header, followers: the names the list shows. */
    private static void assertUsers(ListView list, String manager, String... followers) throws Exception {
        // Settles first so a reload started by the previous action shows in the list.
        settle();
        // The list holds two header rows plus the manager row, so two followers give 5 children.
        assertEquals(3 + followers.length, list.getChildCount());
        assertEquals(manager, text(list, 1, R.id.user_name));
        for (int i = 0; i < followers.length; i++) {
            assertEquals(followers[i], text(list, 3 + i, R.id.user_name));
        }
    }

    /**
     * `transfer` and `unbind` are View visibility constants, such as View.GONE or View.VISIBLE.
     */
    private static void assertButtons(ListView list, int row, int transfer, int unbind) {
        assertEquals(transfer, list.getChildAt(row).findViewById(R.id.change_manage).getVisibility());
        assertEquals(unbind, list.getChildAt(row).findViewById(R.id.unbind).getVisibility());
    }

    private static void press(ListView list, int row, int button, String prompt) throws Exception {
        list.getChildAt(row).findViewById(button).performClick();
        confirm(prompt);
    }

    private static void confirm(String prompt) throws Exception {
        // Only the prompt's start is compared, so text after it does not matter; the dialog is
        // then answered.
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).startsWith(prompt));
        answer(null);
    }
}
