/*
 * Checks the points summary and the withdrawal history with its detail screen. Other tests in this
 * package import the text and row helpers defined here. Each test starts the backend and logs in
 * as the parent. The summary and history come from the server asynchronously, so the test waits
 * before reading them.
 */
package com.renlario.im.ui.me.points;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.MeActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.me.MeActivity;
import com.renlario.im.ui.me.points.transferhist.TransferDetailActivity;
import com.renlario.im.ui.me.points.transferhist.TransferListActivity;
import com.renlario.im.vo.me.points.transfer.TransferListVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
        loginAs("13800000001", "parent123");
    }

    /**
     * Reads a view's text as a String; the id must belong to a TextView or the cast fails.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The position of the first row holding an item of the type (after the list's headers). */
    static int row(ListAdapter a, Class<?> type) {
        // Returns -1 when no row holds the type yet, for example while the list is still loading;
        // callers wait for a non-negative result first.
        for (int i = 0; i < a.getCount(); i++) if (type.isInstance(a.getItem(i))) return i;
        return -1;
    }

    @Test
    public void balanceAndTransferHistoryWithDetail() {
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        me.findViewById(R.id.me_wdjf_layout).performClick();
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        // The total appears only after the server answers, so it is awaited. Its two parts
        // asserted below, 300 and 800, add up to 1100.
        waitFor(() -> "1100".equals(text(points, R.id.points_total)));
        assertEquals("300", text(points, R.id.points_1));
        assertEquals("800", text(points, R.id.points_2));

        points.findViewById(R.id.mepoints_points_1_layout).performClick();
        Intent next = shadowOf(points).getNextStartedActivity();
        TransferListActivity hist = Robolectric.buildActivity(TransferListActivity.class, next).setup().get();
        ListView lv = (ListView) hist.findViewById(R.id.xlv);
        waitFor(() -> row(lv.getAdapter(), TransferListVo.class) >= 0);
        int pos = row(lv.getAdapter(), TransferListVo.class);
        TextView title = (TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.tv_transfer_title);
        assertEquals("提现到支付宝(未处理)", title.getText().toString());
        // Clicks a freshly inflated view for the row. The detail launch is then polled for rather
        // than read at once.
        lv.getAdapter().getView(pos, null, lv).performClick();
        Intent[] detail = new Intent[1];
        waitFor(() -> (detail[0] = shadowOf(hist).getNextStartedActivity()) != null);
        assertEquals(TransferDetailActivity.class.getName(), detail[0].getComponent().getClassName());
        TransferDetailActivity d = Robolectric.buildActivity(TransferDetailActivity.class, detail[0]).setup().get();
        assertEquals("支付宝", text(d, R.id.tv_way));
        assertEquals("支出方式", text(d, R.id.tv_in_outcome_way));
    }
}
