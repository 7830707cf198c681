/*
 * A parent writes a medicine reminder, and a teacher of the class opens it and replies. Every
 * screen is built from the intent the previous one started. The list helper always passes clsId 11
 * with a stuId. The parent passes student 101, and the teacher an empty id, under which the list
 * shows the class's reminders.
 */
package com.renlario.im.ui.home.parentwarn;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Parent warnings: a parent asks the class to give medicine; the teacher reads it and replies. */
@RunWith(RobolectricTestRunner.class)
public class ParentWarnTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    static ParentWarnListActivity list(Activity login, String stuId) {
        Intent intent = new Intent(login, ParentWarnListActivity.class).putExtra("clsId", "11").putExtra("stuId", stuId);
        return Robolectric.buildActivity(ParentWarnListActivity.class, intent).setup().get();
    }

    @Test
    public void parentWritesAndTeacherReplies() {
        Activity login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        ParentWarnListActivity mine = list(login, "101");
        mine.findViewById(R.id.title_right).performClick();
        ParentWarnWriteActivity write = Robolectric.buildActivity(ParentWarnWriteActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        // Submitting with no content only raises the prompt toast, so this is checked before any
        // text is entered.
        write.findViewById(R.id.title_right).performClick();
        assertEquals("请输入叮嘱的内容", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.edtxt_write_content)).setText("午饭后请喂一包感冒冲剂");
        write.findViewById(R.id.title_right).performClick();
        waitFor(write::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        login = LoginActivityTest.login("13800000002", "teacher123");
        waitFor(login::isFinishing);
        ParentWarnListActivity cls = list(login, "");
        ListView lv = cls.findViewById(R.id.lstvw_parent_warn);
        // A count above 2 means at least one row besides the header and footer, and position 1 is
        // the first real row.
        waitFor(() -> lv.getAdapter().getCount() > 2);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("王小明妈妈的叮嘱", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("服药", ((TextView) row.findViewById(R.id.type)).getText().toString());
        row.findViewById(R.id.relayout).performClick();
        ParentWarnDetailActivity detail = Robolectric.buildActivity(ParentWarnDetailActivity.class, shadowOf(cls).getNextStartedActivity()).setup().get();
        TextView content = detail.findViewById(R.id.txtvw_warn_content);
        waitFor(() -> content.getText().length() > 0);
        assertEquals("午饭后请喂一包感冒冲剂", content.getText().toString());
        ((EditText) detail.findViewById(R.id.edtxt_warn_return_content)).setText("好的，已记下");
        // The reply list has no adapter until replies load, so both the adapter and a count of one
        // are polled.
        detail.findViewById(R.id.btn_warn_send).performClick();
        ListView replies = detail.findViewById(R.id.lstvw_warn_return);
        waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
        // Each reply row joins the sender's name and the reply text with a full-width colon.
        assertEquals("张老师：好的，已记下", ((TextView) replies.getAdapter().getView(0, null, replies).findViewById(R.id.text)).getText().toString());
    }
}
