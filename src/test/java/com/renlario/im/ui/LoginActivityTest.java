/*
 * Robolectric tests of the login screen against the test server: right password, opening without
 * tag, the remembered-account list, wrong password and empty password. The static login helper
 * fills and submits the form and is reused by the other screen tests to get a logged-in
 * application; it returns without waiting, so callers wait on isFinishing or on a toast
 * themselves.
 */
package com.renlario.im.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.vo.LoginUserVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The login button sends a request, so the server must be up before each test.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** Logs in through the login screen as its callers open it (tag "2": back to the caller). */
    public static LoginActivity login(String name, String password) {
        // The click's reply comes later, so the returned activity may not have finished yet.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("tag", "2");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText(name);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void rightPasswordLogsInAndRemembersTheAccount() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        LoginActivity activity = login("13800000001", "parent123");
        waitFor(activity::isFinishing);
        // Type "2" is what this account gets; a uid other than "0" shows a user was stored, "0"
        // being the value the wrong-password test sees.
        assertEquals("2", app.getUserInfoVo().getType());
        assertTrue(!"0".equals(app.getUserInfoVo().getUid()));
        // the account is kept as the last one logged in, the only one so marked
        int last = 0;
        // Counts accounts whose Islast is "1": exactly one may have it, and it must be the phone
        // just used.
        for (LoginUserVo vo : app.getLoginUserVos()) {
            if ("1".equals(vo.getIslast())) {
                last++;
                assertEquals("13800000001", vo.getPhone());
            }
        }
        assertEquals(1, last);
    }

    /** Opened as go() opens it for the older screens (no tag), a right password signs in and the screen closes. */
    @Test
    public void openedWithoutTagLogsIn() {
        // Without the tag extra the screen is built as older callers start it; it must still
        // finish on success.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.login_username)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.login_password)).setText("parent123");
        activity.findViewById(R.id.login_btn).performClick();
        waitFor(activity::isFinishing);
        assertEquals("2", ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getType());
    }

    @Test
    public void accountListShowsTheAccountsLoggedInAndATapFillsTheName() {
        // Two logins in turn put both phones in the remembered list before the screen is opened
        // again.
        waitFor(login("13800000001", "parent123")::isFinishing);
        waitFor(login("13800000002", "teacher123")::isFinishing);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("tag", "2");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((CheckBox) activity.findViewById(R.id.login_historyusername)).setChecked(true);
        ListView accounts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        View parentRow = null;
        // Rows are built straight from the adapter, since the popup list is not laid out here; the
        // parent's row is kept for the tap.
        for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
            View row = accounts.getAdapter().getView(i, null, accounts);
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
            if ("13800000001".equals(names.get(i))) parentRow = row;
        }
        assertTrue(names.toString(), names.contains("13800000001") && names.contains("13800000002"));
        parentRow.findViewById(R.id.root).performClick();
        assertEquals("13800000001", ((EditText) activity.findViewById(R.id.login_username)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        LoginActivity activity = login("13800000001", "wrong");
        // The message comes from the server's reply, so the test waits for a toast before reading
        // it.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // The screen stays open and the uid is still "0": no user was stored.
        assertTrue(!activity.isFinishing());
        assertEquals("0", app.getUserInfoVo().getUid());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        // An empty password is refused before sending: the toast is there right after the click,
        // no wait, and no activity is started.
        login("13800000001", "");
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
