/*
 * Walks the register screen, opened from the login's register button, through three attempts: an
 * empty name, a name the backend already holds, and a new name. Each answer is read from the
 * latest alert dialog's message. The last two attempts need the data service requests run first
 * and then a wait for the message. After the success dialog is confirmed, the test checks the
 * hand-off to MainActivity, the saved preferences and the backend's copy of the password.
 */
package com.ellevan.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.renlario.im.R;
import com.renlario.im.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The karaoke register, as its login's register button opens it: a name is asked for, a taken one refused; a new one is kept and logged in. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeRegisterTest {

    @Test
    public void newNameRegistersAndTakenOneIsRefused() {
        TestSupport.startServer();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.userlogin_register).performClick();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        EditText name = a.findViewById(R.id.register_username);
        ((EditText) a.findViewById(R.id.register_password)).setText("sing123");
        a.findViewById(R.id.register_btns).performClick();
        // An empty name is refused at once, with no service request run first.
        assertEquals("用户名不能为空", message());
        name.setText("13800000002");
        a.findViewById(R.id.register_btns).performClick();
        // The register request waits in the recorded service starts until KaraokeTest feeds it to
        // SystemDataService.
        KaraokeTest.runDataServices();
        TestSupport.waitFor(() -> message().startsWith("非常抱歉，您输入的账号已经被别人抢先注册了"));
        name.setText("小歌手");
        a.findViewById(R.id.register_btns).performClick();
        KaraokeTest.runDataServices();
        TestSupport.waitFor(() -> message().startsWith("注册成功啦"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the confirm click before checking that the screen
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The kept user id is the registered name, and the password is not stored in preferences.
        assertEquals("小歌手", a.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userId", ""));
        assertFalse(a.getSharedPreferences("userInfo", Context.MODE_PRIVATE).contains("password"));
        // The new user is read at index 0 of the backend's user array.
        assertEquals("sing123", server.BackendServer.db().getJSONArray("karaokeUsers").getJSONObject(0).getString("password"));
    }

    private static String message() {
        // String.valueOf turns a missing message into "null", so the waits keep polling instead of
        // throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
