/*
 * Robolectric tests of the "My" page and the screens under it: editing the nickname and head
 * photo, accepting a follow request, deleting messages, changing the password, and the manual,
 * share, offline-map and logout entries. Each test logs in a fresh user, and `myPage` opens the
 * page from the main screen. Results are checked on screen and in the test server's user, device
 * and notification records.
 */
package com.evretec.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.ListView;

import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.evretec.locator.activity.AuthorizeActivity;
import com.evretec.locator.activity.ChangeMyInfoActivity;
import com.evretec.locator.activity.DeviceActivity;
import com.evretec.locator.activity.LoginActivity;
import com.evretec.locator.activity.MainActivity;
import com.evretec.locator.activity.MessagesActivity;
import com.evretec.locator.activity.ModifyPwdActivity;
import com.evretec.locator.activity.MyActivity;
import com.evretec.locator.activity.MyApplication;
import com.evretec.locator.activity.OperationManualActivity;
import com.evretec.locator.activity.ShareActivity;
import com.evretec.locator.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

public class MyPageTest extends AppTestBase {

    private static MyActivity myPage(MainActivity main) throws Exception {
        click(main, R.id.my_btn);
        return next(main, MyActivity.class);
    }

    private static void assertToast(Activity activity, int id) {
        assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesNameAndPhoto() throws Exception {
        String mobile = newMobile();
        MyActivity my = myPage(logIn(mobile, "secret12"));
        assertEquals(mobile, text(my, R.id.tv_name));
        click(my, R.id.rl_icon_user);
        ChangeMyInfoActivity info = next(my, ChangeMyInfoActivity.class);
        click(info, R.id.rl_user_name);
        // Types the new nickname into the dialog, and it is saved to the server at once.
        answer("小明");
        assertEquals("小明", text(info, R.id.tv_user_name));
        assertEquals("小明", server.user(mobile).get("nickName").getAsString());

        // The phone has a gallery; the user picks a photo and crops it.
        ShadowToast.reset();
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        // Registers a gallery, so the image pick intent resolves to an activity.
        shadowOf(info.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        click(info, R.id.user_icon);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_choose_photo).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // The returned content URI stands for the picked image and leads the screen to start a
        // crop.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // No cropper runs, so the test writes a 300×300 JPEG to the crop output path itself before
        // returning the crop result.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream file = new FileOutputStream(out.getPath());
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        file.close();
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        settle();
        assertToast(info, R.string.modify_success);
        // The uploaded photo is stored under an "img/" path, and the nickname is left as it was.
        assertTrue(server.user(mobile).get("headPic").getAsString().startsWith("img/"));
        assertEquals("小明", server.user(mobile).get("nickName").getAsString());
    }

    @Test
    public void acceptsARequestAndDeletesAMessage() throws Exception {
        String manager = newMobile();
        String imei = "86" + manager + "12";
        server.bind(manager, imei);
        String[] askers = {newMobile(), newMobile()};
        // Each asker adds the manager's tracker by IMEI, which sends a follow request instead of
        // binding at once.
        for (String asker : askers) {
            MainActivity main = logIn(asker, "secret12");
            click(main, R.id.device_btn);
            DeviceActivity devices = next(main, DeviceActivity.class);
            click(devices, R.id.add_device_btn);
            answer(imei);
            assertToast(devices, R.string.bund_authorize);
        }
        // The alarm text in this report adds a device message beside the two requests.
        server.report(imei, "T1", "V1.0", 31.2, 121.5, "GPS", System.currentTimeMillis(), 80, 20, true, 100, "低电量");

        MyActivity my = myPage(logIn(manager, "secret12"));
        click(my, R.id.rl_authorization);
        AuthorizeActivity authorize = next(my, AuthorizeActivity.class);
        ListView list = (ListView) authorize.findViewById(R.id.listView);
        assertEquals(2, list.getChildCount());
        // Row 0 holds askers[0]'s request and row 1 holds askers[1]'s, so accepting row 0 makes
        // askers[0] the only follower.
        assertTrue(text(list, 1, R.id.tv_content).contains(askers[1]));
        list.getChildAt(0).findViewById(R.id.yes).performClick();
        settle();
        assertToast(authorize, R.string.operate_success);
        // The adapter count drops to 1 once the accepted request leaves the list.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("[\"" + askers[0] + "\"]", server.device(imei).get("followers").toString());

        // Messages: the alarm and the two requests, newest first; the user swipes the alarm away.
        click(my, R.id.rl_message_manage);
        MessagesActivity messages = next(my, MessagesActivity.class);
        list = (ListView) messages.findViewById(R.id.listView);
        // Three messages: the alarm in row 0, then the requests.
        assertEquals(3, list.getChildCount());
        assertEquals(my.getString(R.string.tv_device_notify), text(list, 0, R.id.tv_title));
        assertEquals(my.getString(R.string.tv_authorize_notify), text(list, 1, R.id.tv_title));
        DeviceTest.swipe(list, 0).findViewById(R.id.btn_delete).performClick();
        answer(null);
        assertToast(messages, R.string.delete_success);
        assertEquals(2, list.getAdapter().getCount());
        // The server keeps the two requests, and the first is of type ATTENTION.
        assertEquals(2, server.notifys(manager).size());
        assertEquals("ATTENTION", server.notifys(manager).get(0).get("notifyType").getAsString());

        // Deleted on another phone, the messages are gone here too at the next refresh.
        ListView there = (ListView) open(MessagesActivity.class, null).findViewById(R.id.listView);
        settle();
        for (int i = 0; i < 2; i++) {
            DeviceTest.swipe(there, 0).findViewById(R.id.btn_delete).performClick();
            answer(null);
        }
        // Pulling to refresh on the first screen reloads it from the server and empties it.
        DeviceInfoTest.pull((SwipeRefreshLayout) messages.findViewById(R.id.refreshLayout));
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void changesThePasswordAfterAMismatch() throws Exception {
        String mobile = newMobile();
        MyActivity my = myPage(logIn(mobile, "oldpass12"));
        click(my, R.id.rl_modify_password);
        ModifyPwdActivity modify = next(my, ModifyPwdActivity.class);
        assertEquals(mobile, text(modify, R.id.mobile_number));
        // The new password and its confirmation differ, and that is caught before the old password
        // is checked.
        type(modify, R.id.password_old_number, "wrongpass");
        type(modify, R.id.password_number, "newpass12");
        type(modify, R.id.password_confirm_number, "newpass21");
        click(modify, R.id.sumbit);
        assertToast(modify, R.string.password_eq_confirm);
        type(modify, R.id.password_confirm_number, "newpass12");
        click(modify, R.id.sumbit);
        // Once the confirmation matches, the wrong old password is refused and the stored hash
        // stays unchanged.
        assertToast(modify, R.string.password_error);
        assertEquals(Utils.signPassword("oldpass12"), server.user(mobile).get("userPwd").getAsString());
        type(modify, R.id.password_old_number, "oldpass12");
        click(modify, R.id.sumbit);
        assertToast(modify, R.string.modify_success);
        assertTrue(modify.isFinishing());
        assertEquals(Utils.signPassword("newpass12"), server.user(mobile).get("userPwd").getAsString());
    }

    @Test
    public void opensManualShareOfflineMapAndLogsOut() throws Exception {
        MainActivity main = logIn(newMobile(), "secret12");
        MyActivity my = myPage(main);
        click(my, R.id.rl_operation_manual);
        OperationManualActivity manual = next(my, OperationManualActivity.class);
        // The manual screen loads a fixed guide URL into its WebView.
        assertEquals("http://www.service.example/page/guide",
                shadowOf((WebView) manual.findViewById(R.id.myWebView)).getLastLoadedUrl());

        click(my, R.id.rl_share);
        ShareActivity share = next(my, ShareActivity.class);
        // The share screen starts a chooser wrapping an ACTION_SEND whose text includes the app
        // version, then finishes itself.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(BuildConfig.VERSION_NAME));
        assertTrue(share.isFinishing());

        click(my, R.id.rl_offline_map);
        next(my, OfflineMapActivity.class);

        // Confirming logout opens the login screen, finishes both the main and My screens, and
        // clears the token.
        click(my, R.id.rl_logout);
        answer(null);
        next(my, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(my.isFinishing());
        assertNull(MyApplication.token);
    }
}
