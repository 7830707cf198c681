/*
 * Drives the contacts screen as a logged-in headmaster. The test waits for the staff list to fill,
 * opens the call dialog from its single row and checks the dial intent. It then switches to the
 * parent tab and searches by name. The texts helper gathers the visible text of the search results
 * so they can be checked.
 */
package com.renlario.im.ui.home.contacts;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Contacts, as the home menu opens them for a headmaster: staff list, call dialog, parent search. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Collects, depth first, the non-empty text of every visible TextView under v into out and
     * returns out. A view that is not VISIBLE is skipped together with its whole subtree, so text
     * inside hidden rows is never counted.
     */
    static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void headmasterCallsTeacherAndSearchesParents() {
        Activity login = LoginActivityTest.login("13800000003", "head123");
        waitFor(login::isFinishing);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ListView teachers = contacts.findViewById(R.id.lv);
        // The adapter fills only after the staff request returns, so the count is polled before it
        // is asserted to be exactly one.
        waitFor(() -> teachers.getAdapter().getCount() > 0);
        assertEquals(1, teachers.getAdapter().getCount()); // the staff less the headmaster
        View row = teachers.getAdapter().getView(0, null, teachers);
        assertEquals("张敏", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        // Idling the main looper runs the click's pending fragment transaction, so the dialog
        // exists when it is looked up below.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment list = contacts.getSupportFragmentManager().findFragmentById(R.id.fl_container_content);
        // The call dialog is the first child fragment of the list fragment in
        // fl_container_content, not a fragment of the activity's own manager.
        DialogFragment call = (DialogFragment) list.getChildFragmentManager().getFragments().get(0);
        assertEquals("13800000002", ((TextView) call.getView().findViewById(R.id.tv_phone)).getText().toString());
        call.getView().findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());

        // An empty search only raises the prompt toast, so this is checked before the tab and the
        // search text are set.
        contacts.findViewById(R.id.btn_search).performClick();
        assertEquals("输入姓名或电话进行搜索", ShadowToast.getTextOfLatestToast());
        contacts.findViewById(R.id.tv_tab_parent).performClick();
        ((EditText) contacts.findViewById(R.id.et_search)).setText("小红");
        contacts.findViewById(R.id.btn_search).performClick();
        View results = contacts.findViewById(R.id.fl_container_search_result);
        // Results render asynchronously, so the collected text is polled until the matching parent
        // shows. It is then read again to check the class label and that the other parent is
        // absent.
        waitFor(() -> texts(results, new ArrayList<>()).contains("王小红妈妈"));
        List<String> shown = texts(results, new ArrayList<>());
        assertTrue(shown.contains("中一班"));
        assertTrue(!shown.contains("王小明妈妈"));
    }
}
