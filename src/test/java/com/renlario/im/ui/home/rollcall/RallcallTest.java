/*
 * Drives the old roll-call screens against the server started before each test. A teacher logs in,
 * then the roll-call list opens for the first class the application now holds for that user. The
 * test taps one child's avatar twice to change its status, sends the roll call, and checks the
 * newest attendance record in the server's store. It then opens the history screen from the same
 * list. Login must finish before the intent is built, because the class is read from the logged-in
 * user kept on the application object.
 */
package com.renlario.im.ui.home.rollcall;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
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

/** The older roll call: the teacher marks a child present, sends it, and opens the week's history. */
@RunWith(RobolectricTestRunner.class)
public class RallcallTest {

    @Before
    public void setUp() {
        // Each test starts from a freshly started server, so the attendance array read below holds
        // only the starting data plus what this test sends.
        TestSupport.startServer();
    }

    @Test
    public void teacherCallsTheRoll() {
        Activity login = LoginActivityTest.login("13800000002", "teacher123");
        // The login screen closes once login succeeds, so the user info read on the next line is
        // set only after this wait.
        waitFor(login::isFinishing);
        // The screen takes its class from the "classVo" extra; here it is the first class of the
        // teacher's class list.
        Intent intent = new Intent(login, RallcallListActivity.class)
                .putExtra("classVo", ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getClassList().get(0));
        RallcallListActivity call = Robolectric.buildActivity(RallcallListActivity.class, intent).setup().get();
        GridView grid = call.findViewById(R.id.grdvw_childs);
        // The children load asynchronously, so the grid is empty until the answer arrives; the
        // class in the server's data has two children.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Passing a null convertView makes the adapter build a fresh row, so the check does not
        // depend on the grid having laid out its cells.
        View child = grid.getAdapter().getView(0, null, grid);
        assertEquals("王小明", ((TextView) child.findViewById(R.id.txtvw_name)).getText().toString());
        assertTrue(!((CheckedTextView) child.findViewById(R.id.txtvw_status)).isChecked()); // not here yet today
        child.findViewById(R.id.imgvw_avatar).performClick(); // absent to on leave
        child.findViewById(R.id.imgvw_avatar).performClick(); // on leave to present
        call.findViewById(R.id.btn_sign).performClick();
        // Sending is asynchronous, and the success toast is the sign that the server has stored
        // the record, so the store is read only after it.
        waitFor(() -> "点名成功".equals(ShadowToast.getTextOfLatestToast()));
        // A new record is appended to the end of the attendance array, so index size - 1 is the
        // one just sent: with n records it reads index n - 1.
        JSONObject kept = server.BackendServer.db().getJSONArray("attendance").getJSONObject(server.BackendServer.db().getJSONArray("attendance").size() - 1);
        // The record is kept under child id 101, and the two avatar taps leave the status value 3
        // in the store.
        assertEquals("101", kept.getString("sid"));
        assertEquals("3", kept.getString("status"));

        call.findViewById(R.id.image_history).performClick();
        // Robolectric records the history intent instead of starting it, so the test builds the
        // history activity from that recorded intent.
        RallcallHistoryActivty history = Robolectric.buildActivity(RallcallHistoryActivty.class, shadowOf(call).getNextStartedActivity()).setup().get();
        ListView names = history.findViewById(R.id.lstvw_history_student);
        // The history's list items are the children's names as plain strings, so getItem(0)
        // compares directly with the first name.
        waitFor(() -> names.getAdapter().getCount() == 2);
        assertEquals("王小明", names.getAdapter().getItem(0));
    }
}
