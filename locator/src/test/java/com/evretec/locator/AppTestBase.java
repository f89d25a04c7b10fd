package com.evretec.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evretec.locator.activity.LoginActivity;
import com.evretec.locator.activity.MainActivity;
import com.evretec.locator.activity.MyApplication;
import com.evretec.locator.service.MessageService;
import com.evretec.locator.utils.Constant;
import com.evretec.locator.utils.OkhttpUtil;
import com.evretec.locator.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import standin.LocatorServer;

/**
 * The app as a user meets it: Robolectric builds its screens from the real manifest (MyApplication included),
 * and the stand-in server answers its calls through the proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static LocatorServer server;
    private static int mobileCount;
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    private static final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new LocatorServer(Constant.SECRET);
            server.start(0);
            server.useAsProxy();
        }
        // The app keeps who is logged in and the current tracker in statics, which outlive a test.
        MyApplication.token = null;
        MyApplication.applyDeviceId = null;
        MyApplication.deviceInfo = null;
        MyApplication.versionInfo = null;
    }

    /** Ends the screens and services the test built, so that no timer of theirs runs into the next test. */
    @After
    public void destroyWhatTheTestBuilt() {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        services.clear();
        for (ActivityController<?> screen : screens) {
            screen.close();
        }
        screens.clear();
    }

    /** The screen built from the intent (null for none) and shown, until the test ends. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The message service, started by the intent that the main screen sent: it polls until the test ends. */
    protected static ServiceController<MessageService> startMessageService(Intent started) {
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
        services.add(service);
        return service;
    }

    /** A mobile number no other test has used. */
    protected static String newMobile() {
        return String.format("139%04d%04d", System.nanoTime() % 10000, ++mobileCount);
    }

    /** Runs the main thread until no call to the server is under way and nothing more is posted. */
    protected static void settle() throws Exception {
        Field field = OkhttpUtil.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        for (int quiet = 0; quiet < 3; ) {
            main.idle();
            quiet = client.dispatcher().runningCallsCount() > 0 ? 0 : quiet + 1;
            if (System.currentTimeMillis() > end) {
                fail("the app's calls did not settle");
            }
            Thread.sleep(20);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    protected static String text(ListView list, int row, int id) {
        return text(list.getChildAt(row).findViewById(id));
    }

    /** Types the content (unless null) into the latest dialog and presses its yes button: the dialog. */
    protected static Dialog answer(String content) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (content != null) {
            ((EditText) dialog.findViewById(R.id.et_content)).setText(content);
        }
        dialog.findViewById(R.id.dialog_yes).performClick();
        settle();
        return dialog;
    }

    /** The screen that the given one started, as the user now sees it. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = open(screen, intent);
        settle();
        return activity;
    }

    /** A user who has the password, logged in from the login screen: the main screen. */
    protected static MainActivity logIn(String mobile, String password) throws Exception {
        server.addUser(mobile, Utils.signPassword(password));
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.login_mobile_number, mobile);
        type(login, R.id.login_password_number, password);
        click(login, R.id.sumbit_login);
        return next(login, MainActivity.class);
    }
}
