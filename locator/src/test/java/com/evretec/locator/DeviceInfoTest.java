/*
 * Exercises the tracker details screen and the rename-and-icon screen against the shared test
 * server. The report helper puts a tracker online with 80% battery. openInfo opens the details of
 * the first row in the device list. pull reproduces a swipe-to-refresh gesture and then fires the
 * refresh listener by hand. The first test sends find, fall-switch, upgrade and shutdown commands,
 * checks the locked rows and what the server stored, then refreshes to see the rows unlocked. The
 * second test renames the tracker, uploads a cropped picture as its icon, and checks that the
 * details screen shows the new name.
 */
package com.evretec.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evretec.locator.activity.ChangeDeviceInfoActivity;
import com.evretec.locator.activity.DeviceActivity;
import com.evretec.locator.activity.DeviceInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

public class DeviceInfoTest extends AppTestBase {

    @Test
    public void findsSwitchesUpgradesShutsDownAndRefreshes() throws Exception {
        // The model name includes the mobile number, so the firmware entry set below applies to
        // this tracker's model only. With 1.1 on the server and 1.0 reported, an upgrade is on
        // offer.
        String mobile = newMobile(), imei = "86" + mobile + "01", model = "W" + mobile;
        server.setFirmware(model, "1.1");
        server.bind(mobile, imei);
        report(imei, model);
        DeviceInfoActivity info = openInfo(DeviceTest.openDevices(mobile));
        assertEquals(imei, text(info, R.id.tv_imei));
        // The 80% comes from the battery value 80 that report passes.
        assertEquals("80%", text(info, R.id.tv_battery));
        assertEquals("1.0", text(info, R.id.tv_firmware_version));
        assertEquals(info.getString(R.string.tv_shut_down), text(info, R.id.shutDown));
        // A failed address lookup (an error code and no result) leaves the address as it was.
        String address = text(info, R.id.tv_address);
        info.onRegeocodeSearched(null, 1804);
        assertEquals(address, text(info, R.id.tv_address));

        click(info, R.id.rl_search_device);
        assertEquals(info.getString(R.string.tv_find_device), ShadowToast.getTextOfLatestToast());

        // A fall switch sent locks its row until the tracker answers.
        click(info, R.id.rl_tumble_setting);
        assertEquals(info.getString(R.string.tv_set_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_tumble).getVisibility());
        assertFalse(info.findViewById(R.id.rl_tumble_setting).isClickable());

        // The upgrade row asks for confirmation. Answering the dialog lets the upgrade go ahead,
        // after which the row is disabled and shows the upgrading label.
        click(info, R.id.rl_update_image);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(info.getString(R.string.tv_has_Upgrade), ((TextView) dialog.findViewById(R.id.dialog_content)).getText());
        answer(null);
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_updatting).getVisibility());
        assertFalse(info.findViewById(R.id.rl_update_image).isEnabled());

        click(info, R.id.shutDown);
        assertEquals(info.getString(R.string.tv_shut_down_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(info.getString(R.string.tv_shut_down_ing), text(info, R.id.shutDown));
        assertFalse(info.findViewById(R.id.shutDown).isEnabled());
        // The server's stored tracker shows what each command did: fall switch OPEN, firmware
        // raised to 1.1, and status OFFLINE after the shutdown.
        JsonObject tracker = server.device(imei);
        assertEquals("OPEN", tracker.getAsJsonObject("set").get("fallSwitch").getAsString());
        assertEquals("1.1", tracker.getAsJsonObject("info").get("firmwareEdition").getAsString());
        assertEquals("OFFLINE", tracker.getAsJsonObject("info").get("deviceStatus").getAsString());

        // Pulling down shows what the server now holds and unlocks the rows.
        pull((SwipeRefreshLayout) info.findViewById(R.id.swipeRefreshLayout));
        // Refreshing has already ended here, because pull settles after calling the listener.
        assertFalse(((SwipeRefreshLayout) info.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertEquals("1.1", text(info, R.id.tv_firmware_version));
        assertEquals(View.GONE, info.findViewById(R.id.tv_updatting).getVisibility());
        assertEquals(info.getString(R.string.tv_open), text(info, R.id.tv_tumble_mode));
        assertTrue(info.findViewById(R.id.rl_tumble_setting).isClickable());
        assertEquals(info.getString(R.string.tv_shut_down_ed), text(info, R.id.shutDown));
        // At 1.1 with nothing newer on the server, the upgrade row only reports that the firmware
        // is current.
        click(info, R.id.rl_update_image);
        assertEquals(info.getString(R.string.tv_better_new), ShadowToast.getTextOfLatestToast());

        // 304006: an offline tracker cannot beep; the screen shows the server's reason.
        click(info, R.id.rl_search_device);
        assertEquals("设备不在线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesNameAndIcon() throws Exception {
        String mobile = newMobile(), imei = "86" + mobile + "01";
        server.bind(mobile, imei);
        report(imei, "W1");
        DeviceInfoActivity info = openInfo(DeviceTest.openDevices(mobile));
        click(info, R.id.rl_icon_device);
        ChangeDeviceInfoActivity change = next(info, ChangeDeviceInfoActivity.class);
        // With no name set yet, the name row falls back to the IMEI.
        assertEquals(imei, text(change, R.id.tv_device_name));

        click(change, R.id.rl_device_name);
        // An empty name is refused with a toast. The answer after it renames the tracker.
        answer(null);
        assertEquals(change.getString(R.string.tv_name_empty), ShadowToast.getTextOfLatestToast());
        answer("Grandpa");
        assertEquals(change.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Grandpa", text(change, R.id.tv_device_name));

        // The gallery hands back a picture, the cropper writes it out, and the app uploads it.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        // Registers a gallery activity for ACTION_PICK of images, so the pick intent resolves
        // under Robolectric's package manager.
        shadowOf(change.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        ImageView icon = (ImageView) change.findViewById(R.id.device_icon);
        Drawable before = icon.getDrawable();
        click(change, R.id.device_icon);
        // Tapping the icon opens a popup, and its choose-photo entry starts the pick.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_choose_photo).performClick();
        Intent pick = shadowOf(change).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns a content URI as the gallery's result, which makes the screen start the crop
        // activity next.
        shadowOf(change).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(change).getNextStartedActivity();
        // The crop intent names its output file in EXTRA_OUTPUT. Acting as the cropper, the test
        // creates the parent folders, writes a 60x60 JPEG there, and returns RESULT_OK so the
        // screen uploads that file.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
        stream.close();
        shadowOf(change).receiveResult(crop, Activity.RESULT_OK, null);
        settle();
        JsonObject saved = server.device(imei).getAsJsonObject("info");
        assertEquals("Grandpa", saved.get("name").getAsString());
        // The server stores the uploaded picture under an img/ path.
        assertTrue(saved.get("headPic").getAsString().startsWith("img/"));
        // The image view now holds a different Drawable object from the one it had before the
        // upload.
        assertNotSame(before, icon.getDrawable());

        // A rename after the new icon keeps the icon.
        String headPic = saved.get("headPic").getAsString();
        click(change, R.id.rl_device_name);
        answer("Grandma");
        saved = server.device(imei).getAsJsonObject("info");
        assertEquals("Grandma", saved.get("name").getAsString());
        assertEquals(headPic, saved.get("headPic").getAsString());

        // Back on the details screen the new name shows.
        shadowOf(info).receiveResult(change.getIntent(), Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("Grandma", text(info, R.id.tv_name));
    }

    /** The tracker reports: online, a W model (which can be shut down), 80% battery. */
    static void report(String imei, String model) {
        // Reports a GPS position stamped with the current time, battery 80 and the online flag.
        // The final null carries no alarm, unlike the SOS report elsewhere.
        server.report(imei, model, "1.0", 22.54, 114.05, "GPS", System.currentTimeMillis(), 80, 22, true, 0, null);
    }

    /** The details of the tracker at the head of the list. */
    static DeviceInfoActivity openInfo(DeviceActivity devices) throws Exception {
        // Clicking child 0 relies on the list being laid out with the tracker as its first row.
        ListView list = (ListView) devices.findViewById(R.id.sl_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return next(devices, DeviceInfoActivity.class);
    }

    /** Drags the content down past the refresh distance and lets go. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // All events share the down time t, and each event time is offset by its y, so the whole
        // drag spans 700 ms.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves at y = 40, 140 and so on up to 640, seven steps in all, which drags 630 pixels
        // from the touch at y = 10.
        for (int y = 40; y <= 640; y += 100) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 640, 0));
        // The spinner's view animation, at whose end the refresh starts, does not run without drawing.
        assertTrue(layout.isRefreshing());
        // SwipeRefreshLayout keeps its listener in the private field mListener. Reading it by
        // reflection and calling onRefresh starts the refresh that the animation would have
        // started, and settle lets the reload finish.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        settle();
    }
}
