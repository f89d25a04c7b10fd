/*
 * Logs in through LoginActivity against the shared test server and checks what the user_info
 * preferences keep. Users are added with Utils.signPassword of their password. The first test
 * remembers the password, reruns MyApplication.onCreate to show the login at start-up, then
 * unchecks the box. The second seeds a plain stored password and checks that onCreate replaces it
 * with the signed form. The third checks that a malformed number and a wrong password each stop at
 * a toast with nothing stored.
 */
package com.evretec.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.evretec.locator.activity.LoginActivity;
import com.evretec.locator.activity.MainActivity;
import com.evretec.locator.activity.MyApplication;
import com.evretec.locator.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void logsInAndRemembersThePassword() throws Exception {
        String mobile = newMobile();
        server.addUser(mobile, Utils.signPassword("secret1"));
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.login_mobile_number, mobile);
        type(login, R.id.login_password_number, "secret1");
        // Checks the remember-password box before submitting.
        click(login, R.id.remember_password);
        click(login, R.id.sumbit_login);

        MainActivity main = next(login, MainActivity.class);
        assertEquals(login.getString(R.string.location_title), ((TextView) main.findViewById(R.id.title_bar)).getText());
        // The login screen finishes itself after starting the main screen.
        assertTrue(login.isFinishing());

        // The next start fills the form in and logs in by itself.
        MyApplication.token = null;
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Running onCreate again acts as an app start. With the password remembered, it logs in on
        // its own and sets the token.
        settle();
        assertNotNull(MyApplication.token);
        LoginActivity again = open(LoginActivity.class, null);
        assertEquals(mobile, ((TextView) again.findViewById(R.id.login_mobile_number)).getText().toString());
        // The password is kept only as signed, and the form filled in with it logs in.
        assertEquals(Utils.signPassword("secret1"),
                again.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("password", null));
        // Submitting the form as it was filled in logs in and reaches the main screen.
        click(again, R.id.sumbit_login);
        next(again, MainActivity.class);

        // Unchecked, the password is no longer filled in, and the next login forgets it.
        LoginActivity unchecked = open(LoginActivity.class, null);
        click(unchecked, R.id.remember_password);
        // A new login screen opened after unchecking shows an empty password field.
        assertEquals("", text(open(LoginActivity.class, null), R.id.login_password_number));
        click(unchecked, R.id.sumbit_login);
        next(unchecked, MainActivity.class);
        // After the unchecked login, no password remains in the preferences.
        assertNull(unchecked.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("password", null));
    }

    @Test
    public void signsAPasswordThatAnEarlierVersionKeptAsTyped() throws Exception {
        String mobile = newMobile();
        server.addUser(mobile, Utils.signPassword("secret1"));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Seeds the preferences with remember set and the password in plain text.
        prefs.edit().putBoolean("remember_password", true).putString("user_name", mobile).putString("password", "secret1").commit();
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        settle();
        assertNotNull(MyApplication.token);
        // After the start-up login, the stored value has been replaced by its signed form.
        assertEquals(Utils.signPassword("secret1"), prefs.getString("password", null));
    }

    @Test
    public void refusesABadNumberAndAWrongPassword() throws Exception {
        String mobile = newMobile();
        server.addUser(mobile, Utils.signPassword("secret1"));
        LoginActivity login = open(LoginActivity.class, null);
        // A seven-digit number is refused as malformed.
        type(login, R.id.login_mobile_number, "1234567");
        type(login, R.id.login_password_number, "secret1");
        click(login, R.id.sumbit_login);
        assertEquals(login.getString(R.string.mobile_is_error), ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_mobile_number, mobile);
        type(login, R.id.login_password_number, "secret2");
        click(login, R.id.sumbit_login);
        assertEquals(login.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        // A failed login starts no screen and leaves user_info empty.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.getSharedPreferences("user_info", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
