/*
 * Opens the system notices from the me screen and waits for two rows: first a notice for this
 * user, then a general one. Tapping each row's detail view must open a different target. The user
 * notice opens the web view activity, and the general notice starts an activity carrying its text
 * as the "content" extra.
 */
package com.renlario.im.ui.me;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.MeActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.TXWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
        loginAs("13800000001", "parent123");
    }

    @Test
    public void systemNoticesListedAndOpenedAsPageOrText() {
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        me.findViewById(R.id.me_xttz).performClick();
        NotifyActivity list = Robolectric.buildActivity(NotifyActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.listView);
        int first = lv.getHeaderViewsCount();
        // At least two rows past the headers must arrive from the server before both rows can be
        // built.
        waitFor(() -> lv.getAdapter().getCount() >= first + 2);
        View mine = lv.getAdapter().getView(first, null, lv), all = lv.getAdapter().getView(first + 1, null, lv);
        assertEquals("积分到账", ((TextView) mine.findViewById(R.id.list_txt_title)).getText().toString());
        assertEquals("系统通知", ((TextView) all.findViewById(R.id.list_txt_title)).getText().toString());
        mine.findViewById(R.id.detail).performClick();
        // Only the class name of the started component is compared; the web view's extras are not
        // checked.
        assertEquals(TXWebView.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        all.findViewById(R.id.detail).performClick();
        // getNextStartedActivity removes the intent it returns, so this is the one started by the
        // second click, not the first.
        Intent text = shadowOf(list).getNextStartedActivity();
        assertEquals("系统将于周六22:00维护一小时。", text.getStringExtra("content"));
    }
}
