/*
 * Drives the registration screen under Robolectric against the local test backend, with the server
 * started before each test so the SMS-code and register requests get answers. One test follows the
 * whole path: the login screen's register button, the SMS code, the passwords, and the result
 * handed back to login. The other test checks the form's client-side messages in the order the
 * checks fire.
 */
package com.renlario.im.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.renlario.im.R;
import com.renlario.im.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Sets the text on the view found by id. It casts to EditText, so an id of any other view type
     * throws ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opened from the login screen's "register"; the new account comes back to it and logs in. */
    @Test
    public void registersWithTheSmsCodeAndTheNewAccountLogsIn() {
        // The register click starts RegisterActivity for a result, which is why the intent is
        // taken with getNextStartedActivityForResult and reused to build the screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("tag", "2")).setup().get();
        login.findViewById(R.id.register).performClick();
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();

        type(reg, R.id.register_phone, "13900000009");
        reg.findViewById(R.id.register_code_btn).performClick();
        waitFor(() -> "短信已下发,请注意查收!".equals(ShadowToast.getTextOfLatestToast()));
        // Once the SMS toast shows, the code button must be disabled so a second request can't be
        // sent at once.
        assertFalse(reg.findViewById(R.id.register_code_btn).isEnabled());
        // The code is read from the backend's smsCodes store, keyed by the phone number, so no
        // real SMS is needed.
        String code = server.BackendServer.db().getJSONObject("smsCodes").getString("13900000009");

        type(reg, R.id.register_code, code);
        type(reg, R.id.register_password1, "secret9");
        type(reg, R.id.register_password2, "secret9");
        reg.findViewById(R.id.register_btn).performClick();
        waitFor(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

        // Robolectric does not pass results between activities built separately, so the result
        // code and intent are delivered to the login screen by hand. The login click can only
        // finish the screen if that result filled in the new account.
        shadowOf(login).receiveResult(started, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
    }

    @Test
    public void checksTheFormBeforeSending() {
        // Each click is checked against the latest toast, which shows which check wins. A
        // seven-digit phone fails first. With a valid phone, mismatched passwords fail next. Only
        // matching passwords of 3 characters reach the minimum-length message.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button send = reg.findViewById(R.id.register_btn);
        type(reg, R.id.register_phone, "1390000");
        send.performClick();
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_phone, "13900000008");
        type(reg, R.id.register_code, "123456");
        type(reg, R.id.register_password1, "abcdef");
        type(reg, R.id.register_password2, "abcdeg");
        send.performClick();
        assertEquals("您输入的两次密码不一致!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_password1, "abc");
        type(reg, R.id.register_password2, "abc");
        send.performClick();
        assertEquals("密码长度不能小于6位!", ShadowToast.getTextOfLatestToast());
    }
}
