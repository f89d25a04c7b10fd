/*
 * Tests the one screen that serves both registration and password reset, opened from the login
 * screen by two links and told apart by its title. Each flow asks the test server for an SMS code
 * and reads back the code issued to that mobile. It then checks the toasts and the password stored
 * on the server, which must equal Utils.signPassword of the text typed, not the text itself.
 */
package com.evretec.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evretec.locator.activity.LoginActivity;
import com.evretec.locator.activity.MainActivity;
import com.evretec.locator.activity.RegisterOrGorgetActivtiy;
import com.evretec.locator.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RegisterTest extends AppTestBase {

    /**
     * Clicks a login link, follows it to the shared screen and checks its title, since one
     * activity class serves both flows.
     */
    private static RegisterOrGorgetActivtiy open(LoginActivity login, int link, int title) throws Exception {
        click(login, link);
        RegisterOrGorgetActivtiy screen = next(login, RegisterOrGorgetActivtiy.class);
        assertEquals(login.getString(title), ((TextView) screen.findViewById(R.id.title_bar)).getText().toString());
        return screen;
    }

    @Test
    public void registersWithAnSmsCode() throws Exception {
        String mobile = newMobile();
        LoginActivity login = open(LoginActivity.class, null);
        RegisterOrGorgetActivtiy register = open(login, R.id.register, R.string.register_title);
        type(register, R.id.mobile_number, mobile);
        click(register, R.id.get_identifying_code);
        assertEquals(login.getString(R.string.send_identifying_code), ShadowToast.getTextOfLatestToast());
        TextView codeButton = (TextView) register.findViewById(R.id.get_identifying_code);
        assertFalse(codeButton.isEnabled());
        // After sending, the code button is disabled and shows the countdown text with 60 seconds.
        assertEquals(login.getString(R.string.tv_time_count, 60), codeButton.getText().toString());
        // Idling the main looper for 61 seconds runs the countdown out, which enables the button
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(codeButton.isEnabled());

        type(register, R.id.password_number, "1234567");
        type(register, R.id.identifying_code, server.smsCode(mobile));
        click(register, R.id.sumbit_register);
        // Seven characters give the password-size toast; the eight typed next are accepted.
        assertEquals(login.getString(R.string.password_size), ShadowToast.getTextOfLatestToast());

        type(register, R.id.password_number, "12345678");
        click(register, R.id.sumbit_register);
        assertEquals(login.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        next(register, MainActivity.class);
        assertTrue(register.isFinishing());
        // Success opens the main screen and finishes both the register screen and the login screen
        // beneath it.
        assertTrue(login.isFinishing());
        assertEquals(Utils.signPassword("12345678"), server.user(mobile).get("userPwd").getAsString());
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        String mobile = newMobile();
        server.addUser(mobile, Utils.signPassword("oldpass12"));
        LoginActivity login = open(LoginActivity.class, null);
        RegisterOrGorgetActivtiy reset = open(login, R.id.forget_password, R.string.forget_password_title);
        type(reset, R.id.mobile_number, mobile);
        click(reset, R.id.get_identifying_code);
        type(reset, R.id.password_number, "newpass12");
        type(reset, R.id.identifying_code, "000000");
        click(reset, R.id.sumbit_register);
        // A wrong code is refused, and the stored password stays the old hash.
        assertEquals(login.getString(R.string.sms_code_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Utils.signPassword("oldpass12"), server.user(mobile).get("userPwd").getAsString());

        type(reset, R.id.identifying_code, server.smsCode(mobile));
        click(reset, R.id.sumbit_register);
        assertEquals(login.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        // Only the reset screen finishes here; no main screen is checked.
        assertTrue(reset.isFinishing());
        assertEquals(Utils.signPassword("newpass12"), server.user(mobile).get("userPwd").getAsString());
    }
}
