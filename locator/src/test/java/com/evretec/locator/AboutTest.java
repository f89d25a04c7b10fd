/*
 * Checks the app's update flow end to end against the server. It covers the version shown on the
 * About screen, the prompt and browser hand-off when an update is offered from About, and the
 * error toast with no leftover notification when a download fails. It also checks that
 * installation happens only for a package signed like the app. Each test sets the version the
 * server advertises before logging in or clicking, and the @After method resets it so other tests
 * are offered nothing.
 */
package com.evretec.locator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import com.evretec.locator.activity.AboutActivity;
import com.evretec.locator.activity.MainActivity;
import com.evretec.locator.activity.MyActivity;
import com.evretec.locator.utils.ConnectUrl;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class AboutTest extends AppTestBase {

    /**
     * Body served as the package; the download test compares the saved file with it byte for byte.
     */
    private static final byte[] APK = new byte[100000];

    /** The update question of the latest dialog, answered yes. */
    private static String acceptUpdate() {
        // The question is read before pressing yes, so callers can check which prompt they
        // answered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String question = ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
        dialog.findViewById(R.id.dialog_yes).performClick();
        return question;
    }

    private static AboutActivity about(MainActivity main) throws Exception {
        // Walks from main to My to About as a user does, each click and next settling the app's
        // server calls.
        click(main, R.id.my_btn);
        MyActivity my = next(main, MyActivity.class);
        click(my, R.id.rl_about);
        return next(my, AboutActivity.class);
    }

    @After
    public void noNewerVersion() {
        // Advertises the build's own version code and name, so later tests are not offered an
        // update.
        server.setAppVersion(BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, "0", "", new byte[0]);
    }

    @Test
    public void offersTheNewVersionInTheBrowser() throws Exception {
        AboutActivity about = about(logIn(newMobile(), "secret1"));
        // The label shows the version name. With the server at the same version, checking gives
        // the no-newer-version toast.
        assertEquals("V1.1.3", ((TextView) about.findViewById(R.id.iv_version_name)).getText().toString());
        click(about, R.id.rl_update_app);
        assertEquals(about.getString(R.string.tv_better_new), ShadowToast.getTextOfLatestToast());

        // Once a newer version is advertised, checking from About asks to update. Answering yes
        // opens a VIEW intent on the download address for that file.
        server.setAppVersion(14, "V1.1.4", "1", "", APK);
        click(about, R.id.rl_update_app);
        assertEquals("发现新版本:V1.1.4\n是否下载更新?", acceptUpdate());
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The file path app/locator-V1.1.4.apk is URL-encoded, with its slash as %2F.
        assertEquals(ConnectUrl.DOWNUPGRADE_PACKAGE + "?fileUrl=app%2Flocator-V1.1.4.apk", browser.getDataString());
    }

    @Test
    public void aFailedDownloadRemovesItsProgress() throws Exception {
        // Null is passed as the package body; after both prompts the test expects the error toast
        // and no progress notification left.
        server.setAppVersion(14, "V1.1.4", "1", "", null);
        MainActivity main = logIn(newMobile(), "secret1");
        // Logging in shows the offer at once, then a second question (the not-on-Wi-Fi one, as the
        // next test shows); both are answered yes.
        acceptUpdate();
        acceptUpdate();
        settle();
        assertEquals(main.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void downloadsTheNewVersionAndInstallsOnlyASignedOne() throws Exception {
        server.setAppVersion(14, "V1.1.4", "1", "", APK);
        MainActivity main = logIn(newMobile(), "secret1");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Where the download is expected to be saved, named from the package name and version
        // name.
        File apk = new File(Environment.getExternalStorageDirectory(), "com.evretec.locator_V1.1.4.apk");

        // Offered at the start; not on Wi-Fi, so asked again; the download shows its progress.
        assertEquals("发现新版本:V1.1.4\n是否下载更新?", acceptUpdate());
        assertEquals(main.getString(R.string.tv_no_wifi), acceptUpdate());
        // Right after the second answer, before settling, a progress notification titled with the
        // version shows 0%.
        Notification progress = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("V1.1.4", shadowOf(progress).getContentTitle());
        assertEquals(main.getString(R.string.download_progress) + "0%", shadowOf(progress).getContentText());
        settle();
        // The file is no package signed like this app: refused and removed.
        assertEquals(main.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // From About, a package signed like the app is installed.
        PackageManager pm = main.getPackageManager();
        // The installed app and the archive at the download path get the same signature, so the
        // comparison succeeds this time.
        Signature key = new Signature("3082010a");
        shadowOf(pm).getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[]{key};
        PackageInfo archive = new PackageInfo();
        archive.packageName = main.getPackageName();
        archive.signatures = new Signature[]{key};
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        // The package manager also reports that installs may be requested.
        shadowOf(pm).setCanRequestPackageInstalls(true);
        AboutActivity about = about(main);
        click(about, R.id.rl_update_app);
        acceptUpdate();
        acceptUpdate();
        settle();
        // After settling, the file holds exactly the served bytes, the notification is gone, and
        // About starts a VIEW intent with the package-archive MIME type on that file.
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().endsWith("com.evretec.locator_V1.1.4.apk"));
    }
}
