/*
 * Starts the backend before each test and signs in as a parent through the login screen test,
 * waiting until the application's user info carries the phone. firstExpert opens a screen, waits
 * for its list to fill and returns the first row's name. ask opens AskExpertActivity for expert
 * 801 and submits text through its title action. The tests check each field's expert and that a
 * question lands in oldExpertAsks with its text and expert id. They also check that an empty
 * question only shows a toast, and that the channel list opens the ask list with the field number.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.vo.ExpertVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The older screens' experts: child care (restypeid 1) and management (2), listed from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExpertListTest {

    @Before
    public void setUp() {
        // Started here because this class signs in through LoginActivityTest.login rather than
        // OldScreens.login.
        TestSupport.startServer();
        LoginActivityTest.login("13800000001", "parent123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The screens must not open before the session holds the parent, so the test waits until
        // the user info reports the parent's phone.
        waitFor(() -> "13800000001".equals(app.getUserInfoVo().getPhone()));
    }

    private String firstExpert(Class<? extends Activity> screen) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        ListView list = a.findViewById(R.id.lvContact);
        // Waits only for a first row; the next line then requires exactly one.
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // Inflates row 0 from the adapter with no view to reuse, so the name can be read even if
        // the list has not laid out its children.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.parents_name)).getText().toString();
    }

    @Test
    public void childCareAndManagementListTheirOwnExperts() {
        assertEquals("王医生", firstExpert(ChildCareActivity.class));
        assertEquals("李园长", firstExpert(ChildManagedActivity.class));
    }

    private AskExpertActivity ask(String text) {
        ExpertVo expert = new ExpertVo();
        expert.setUserId("801");
        // The expert carries only user id 801, which the stored ask must echo back as expertId.
        Intent i = new Intent().putExtra("data", expert).putExtra("tag", "1");
        AskExpertActivity a = Robolectric.buildActivity(AskExpertActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.edit_talk_content)).setText(text);
        // Calls the title's right action directly instead of clicking a view.
        a.titleBtnRight();
        return a;
    }

    @Test
    public void aQuestionToAnExpertIsKept() {
        ask("宝宝夜里总哭怎么办");
        // The array is absent until the first ask is stored, so the wait is on its presence.
        waitFor(() -> server.BackendServer.db().getJSONArray("oldExpertAsks") != null);
        assertEquals(1, server.BackendServer.db().getJSONArray("oldExpertAsks").size());
        assertEquals("宝宝夜里总哭怎么办", server.BackendServer.db().getJSONArray("oldExpertAsks").getJSONObject(0).getString("contents"));
        assertEquals("801", server.BackendServer.db().getJSONArray("oldExpertAsks").getJSONObject(0).getString("expertId"));
    }

    @Test
    public void anEmptyQuestionIsNotSent() {
        ask("");
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
        // Passes whether the array was never created or is empty: either way nothing was stored.
        assertTrue(server.BackendServer.db().getJSONArray("oldExpertAsks") == null || server.BackendServer.db().getJSONArray("oldExpertAsks").isEmpty());
    }

    @Test
    public void theChannelOpensTheQuestionsOfAField() {
        ListView list = Robolectric.buildActivity(ExpertChannelActivity.class).setup().get().findViewById(R.id.expert_lstvw);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("幼儿管理", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.information_item_text)).getText().toString());
        // Clicks position 1 with id 1, the second field. The intent it starts must carry 2 under
        // "data", so position 1 maps to field number 2.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.renlario.im.app.ui.ExpertAskListActivity", next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("data", 0));
    }
}
