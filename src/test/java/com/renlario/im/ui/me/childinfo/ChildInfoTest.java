/*
 * Edits the first child's sex through the info and edit screens and checks the change in two
 * places. It must show in the info list once the edit result comes back, and it must come back
 * from the server after logging in again. Because the server's data is changed, it is reset after
 * the test. The edit screen's result is handed to the info screen by hand, since the two are built
 * as separate controllers.
 */
package com.renlario.im.ui.me.childinfo;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.MeActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.vo.StudentVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChildInfoTest {
    /**
     * Robolectric's application for the test, cast to read the logged-in user's info.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
        loginAs("13800000001", "parent123");
    }

    @After
    public void tearDown() {
        // Undoes the stored change so other tests see the server's starting data.
        server.BackendServer.reset();
    }

    @Test
    public void childSexEditedIsShownAndKept() {
        StudentVo child = app.getUserInfoVo().getStudentList().get(0);
        // The child object goes to the info screen as the "data" extra.
        Intent open = new Intent(app, ChildInfoActivity.class).putExtra("data", child);
        ChildInfoActivity info = Robolectric.buildActivity(ChildInfoActivity.class, open).setup().get();
        ListView rows = (ListView) info.findViewById(R.id.lstvw_child_info);
        // Adapter items are maps whose "value" holds the shown text; row 0 is the name and row 2
        // the sex.
        assertEquals("王小明", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("value"));
        assertEquals("女", ((Map<?, ?>) rows.getAdapter().getItem(2)).get("value"));

        info.findViewById(R.id.title_right).performClick();
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        ActivityController<ChildInfoEditActivity> c = Robolectric.buildActivity(ChildInfoEditActivity.class, edit).setup();
        ChildInfoEditActivity editor = c.get();
        editor.findViewById(R.id.editdata_layout_sex).performClick();
        // Item 0 of the sex dialog is the choice shown afterwards as 男.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("男", ((TextView) editor.findViewById(R.id.editdata_info_sex)).getText().toString());
        editor.findViewById(R.id.title_right).performClick();
        waitFor(editor::isFinishing);

        // The edit intent is passed back as the request, with the editor's result intent as data,
        // so the info screen updates its rows.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("男", ((Map<?, ?>) rows.getAdapter().getItem(2)).get("value"));
        // Logging in again refreshes the user info from the server, so the next check reads the
        // stored value rather than the local copy.
        loginAs("13800000001", "parent123");
        // The first dialog choice is stored as sex "0".
        assertEquals("0", app.getUserInfoVo().getStudentList().get(0).getSex());
    }
}
