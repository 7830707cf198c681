/*
 * Checks the "me" screen for three cases: a parent, a teacher, and a guest with no logged-in user.
 * The screen reads the user from the application object when it is built, so each case logs in, or
 * clears the user, before building it. The tests check the name and identity shown, which entries
 * are visible to each role, and which activity a tap starts.
 */
package com.renlario.im.ui.me;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivity;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.me.info.MeUserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {
    @Before
    public void setUp() {
        // The login through loginAs needs the server that is started here.
        TestSupport.startServer();
    }

    /** Logs in through the login screen and waits for it to close. */
    public static void loginAs(String phone, String password) {
        Activity login = LoginActivityTest.login(phone, password);
        waitFor(login::isFinishing);
    }

    /**
     * Reads the text of a TextView on the activity; the lookup fails if the id is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void parentSeesOwnNameAndParentEntriesAndOpensProfile() {
        loginAs("13800000001", "parent123");
        // The screen is built without an intent; everything it shows comes from the user stored by
        // the login.
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        assertEquals("小明妈妈", text(me, R.id.title_name));
        // The parent-only entries are visible for a parent and hidden for the teacher in the next
        // test.
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_jiazhang_layout).getVisibility());
        me.findViewById(R.id.me_layout01).performClick();
        // The first row opens the user profile screen, compared by class name on the recorded
        // intent.
        assertEquals(MeUserInfoActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void teacherHasNoParentEntriesAndGuestIsSentToLogin() {
        loginAs("13800000002", "teacher123");
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        assertEquals(View.GONE, me.findViewById(R.id.me_jiazhang_layout).getVisibility());
        // The teacher sees the me_jf_layout entry, while the parent entries stay hidden.
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_jf_layout).getVisibility());

        ((MyApplication) RuntimeEnvironment.getApplication()).setUserInfoVo(null);
        // With the stored user cleared just above, a freshly built screen shows the guest
        // identity.
        me = Robolectric.buildActivity(MeActivity.class).setup().get();
        assertEquals("游客", text(me, R.id.title_identity));
        me.findViewById(R.id.me_wddd_layout).performClick();
        // For a guest, this entry starts the login screen instead of its own page.
        assertEquals(LoginActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
    }
}
