/*
 * Robolectric tests of the parent's profile screens against the backend test server, resetting its
 * data after each test. They cover four paths. A nickname edit is saved and shown after logging in
 * again. Typed text survives a trip to the phone check. Bad nickname or email values are refused
 * before sending. Password and phone changes go through server checks, and the new credentials are
 * then used to log in again.
 */
package com.renlario.im.ui.me.info;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.MeActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeInfoTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
        loginAs("13800000001", "parent123");
    }

    @After
    public void tearDown() {
        server.BackendServer.reset();
    }

    @Test
    public void editedNicknameIsKeptAndShownAfterLoggingInAgain() {
        // Built with no intent, so the screen starts from the logged-in user's current data.
        EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.nickname)).setText("王老师家长");
        edit.findViewById(R.id.title_right).performClick();
        waitFor(edit::isFinishing);
        // Index 0 of the users array is taken as the logged-in parent.
        assertEquals("1", server.BackendServer.db().getJSONArray("users").getJSONObject(0).getString("sex")); // the mother's sex is sent as it was

        // Logging in again reloads the profile from the server, so the screen shows the stored
        // nickname.
        loginAs("13800000001", "parent123");
        MeUserInfoActivity info = Robolectric.buildActivity(MeUserInfoActivity.class).setup().get();
        assertEquals("王老师家长", ((TextView) info.findViewById(R.id.nickname)).getText().toString());
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.phone)).getText().toString());
        assertEquals("女", ((TextView) info.findViewById(R.id.sex)).getText().toString());
    }

    /** Back from the phone check without a change, the nickname typed before is still there. */
    @Test
    public void editsSurviveTheReturnFromThePhoneCheck() {
        // The controller is kept so the activity's lifecycle can be driven by hand.
        ActivityController<EditDataActivity> c = Robolectric.buildActivity(EditDataActivity.class).setup();
        ((EditText) c.get().findViewById(R.id.nickname)).setText("明明妈妈");
        // Tapping the phone row starts the phone check, sending this screen to the background.
        c.get().findViewById(R.id.phone).performClick();
        // Goes through background and back without recreating the activity, as when returning from
        // the started screen unchanged.
        c.pause().stop().restart().start().resume();
        assertEquals("明明妈妈", ((EditText) c.get().findViewById(R.id.nickname)).getText().toString());
    }

    @Test
    public void invalidNicknameOrEmailIsNotSent() {
        EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.nickname)).setText("a$b");
        // The nickname contains a symbol and is refused first, so the email is not checked in this
        // round.
        edit.findViewById(R.id.title_right).performClick();
        assertEquals("昵称格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.nickname)).setText("小明妈妈");
        ((EditText) edit.findViewById(R.id.email)).setText("not-an-email");
        edit.findViewById(R.id.title_right).performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        // Neither submit reached the server, so the screen is still open.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void passwordChangeChecksOldPasswordThenLetsTheNewOneLogIn() {
        ModifyPasswordActivity pwd = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((EditText) pwd.findViewById(R.id.modify_password_edit_password)).setText("wrong1");
        ((EditText) pwd.findViewById(R.id.modify_password_edit_newpassword)).setText("abc12");
        ((EditText) pwd.findViewById(R.id.modify_password_edit_renewpassword)).setText("abc12");
        pwd.findViewById(R.id.title_right).performClick();
        // With a five-character new password the length check fires before any server call, so the
        // wrong old password is not yet reported.
        assertEquals("密码长度不能小于6位!", ShadowToast.getTextOfLatestToast());

        ((EditText) pwd.findViewById(R.id.modify_password_edit_newpassword)).setText("abc123");
        ((EditText) pwd.findViewById(R.id.modify_password_edit_renewpassword)).setText("abc123");
        pwd.findViewById(R.id.title_right).performClick();
        // The server rejects the old password asynchronously, so the test polls for the toast.
        waitFor(() -> "旧密码不正确".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) pwd.findViewById(R.id.modify_password_edit_password)).setText("parent123");
        pwd.findViewById(R.id.title_right).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog() != pwd.getLoadingDialog()); // the answer's dialog, not the wait
        // Logging in with the new password checks that the server stored it.
        loginAs("13800000001", "abc123");
    }

    /** The code the stand-in "sent" to a phone. */
    static String smsCode(String phone) {
        // fastjson's getString gives null for a phone with no code sent yet, which the wait below
        // relies on.
        return server.BackendServer.db().getJSONObject("smsCodes").getString(phone);
    }

    @Test
    public void phoneChangeNeedsCodesOfOldAndNewPhone() {
        EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class).setup().get();
        edit.findViewById(R.id.phone).performClick();
        Intent next = shadowOf(edit).getNextStartedActivity();
        VerPhoneActivity ver = Robolectric.buildActivity(VerPhoneActivity.class, next).setup().get();
        // The masked number keeps the first three and last four digits of the logged-in phone.
        assertEquals("验证码已发送至138****0001", ((TextView) ver.findViewById(R.id.tv_ver_desc)).getText().toString());
        ver.findViewById(R.id.btn_get_ver_code).performClick();
        waitFor(() -> "短信已下发,请注意查收!".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) ver.findViewById(R.id.et_ver_code)).setText(smsCode("13800000001"));
        ver.findViewById(R.id.btn_next).performClick();
        // A one-slot array lets the polling lambda store the intent it found while the captured
        // variable stays effectively final.
        Intent[] mod = new Intent[1];
        waitFor(() -> (mod[0] = shadowOf(ver).getNextStartedActivity()) != null);

        ModifyPhoneActivity modify = Robolectric.buildActivity(ModifyPhoneActivity.class, mod[0]).setup().get();
        ((EditText) modify.findViewById(R.id.et_phone)).setText("13900000009");
        // The toast count before the request, so the wait below can tell when the code request's
        // own toast has arrived.
        int toasts = ShadowToast.shownToastCount();
        modify.findViewById(R.id.btn_get_ver_code).performClick();
        ((EditText) modify.findViewById(R.id.et_ver_code)).setText("000000x");
        waitFor(() -> smsCode("13900000009") != null && ShadowToast.shownToastCount() > toasts); // and the answer's toast, or it may come after the next one
        modify.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) modify.findViewById(R.id.et_ver_code)).setText(smsCode("13900000009"));
        modify.findViewById(R.id.btn_confirm).performClick();
        waitFor(modify::isFinishing);
        // The old password now logs in with the new phone, which shows the number was changed on
        // the server.
        loginAs("13900000009", "parent123");
    }
}
