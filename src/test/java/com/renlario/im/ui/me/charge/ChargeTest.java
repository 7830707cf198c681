/*
 * Robolectric tests of the charge screens against the backend test server, starting from a
 * logged-in parent. The first test walks the list, the detail screen and the pay dialog. It then
 * checks that the stored order is marked paid for the right child. Another test opens the list for
 * a function the child has no package for and expects a refusal dialog. The last logs in as a
 * teacher, who sees a paid-count figure instead of a status. The helpers read stored orders and
 * perform the tick-then-pay sequence.
 */
package com.renlario.im.ui.me.charge;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.MeActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.me.MeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
        loginAs("13800000001", "parent123");
    }

    /**
     * Reads the order at index i from the server's in-memory orders array, so indexes depend on
     * the orders the server starts with.
     */
    static JSONObject order(int i) {
        return server.BackendServer.db().getJSONArray("orders").getJSONObject(i);
    }

    /** Ticks the agreement and pays with the pay dialog's entry. */
    static void buy(ChargeDetailActivity d, int payEntry) {
        ((CheckBox) d.findViewById(R.id.selete_img)).setChecked(true);
        // The agreement must be ticked first, since the purchase button stays disabled until then.
        d.findViewById(R.id.purchase_btn).performClick();
        // The pay dialog is taken as the latest dialog shown, and the given entry id picks the
        // payment way within it.
        ShadowDialog.getLatestDialog().findViewById(payEntry).performClick();
    }

    @Test
    public void freeChargeOfAChildConfirmedFromTheList() {
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        me.findViewById(R.id.me_jf_layout).performClick();
        ChargeActivity list = Robolectric.buildActivity(ChargeActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lstvw_pay);
        int first = lv.getHeaderViewsCount();
        // Three rows past the headers must arrive; the second one, first + 1, is the unpaid charge
        // tested here.
        waitFor(() -> lv.getAdapter().getCount() >= first + 3);
        View row = lv.getAdapter().getView(first + 1, null, lv);
        assertEquals("营养食谱", ((TextView) row.findViewById(R.id.txtvw_pay_title)).getText().toString());
        assertEquals("待缴费", ((TextView) row.findViewById(R.id.imgvw_status)).getText().toString());
        row.findViewById(R.id.item_layout).performClick();

        // The row starts the detail screen for a result, so its intent is taken from the
        // for-result queue.
        ChargeDetailActivity d = Robolectric.buildActivity(ChargeDetailActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> ((TextView) d.findViewById(R.id.tag_title)).length() > 0); // the detail loaded
        assertEquals("营养食谱详情", ((TextView) d.findViewById(R.id.tag_title)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.purchase_btn).getVisibility());
        assertFalse(d.findViewById(R.id.purchase_btn).isEnabled()); // not before the agreement is ticked
        buy(d, R.id.wxzf_layout);
        // Paying ends with the detail screen finishing, after which the success toast is expected.
        waitFor(d::isFinishing);
        assertEquals("订单支付成功", ShadowToast.getTextOfLatestToast());
        // The order at index 2 must now have status "2" and belong to student "101", the child
        // whose charge was paid.
        assertEquals("2", order(2).getString("orderStatus"));
        assertEquals("101", order(2).getString("studentId"));
    }

    @Test
    public void aFunctionWithNoPackageForTheChildIsRefused() { // one with a package: MonitorTest's 前往开通
        // Built straight from an intent carrying a student id and function code, without going
        // through the me screen.
        Intent none = new Intent().putExtra("stuId", "102").putExtra("code", "SPJK");
        Robolectric.buildActivity(ChargeActivity.class, none).setup();
        // The refusal comes from the server's answer, so the test polls for the dialog's message.
        waitFor(() -> "该学校暂未开通任何套餐服务".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void teacherSeesThePaidRateOfEachCharge() {
        // Logging in as the teacher replaces the parent logged in by setUp.
        loginAs("13800000002", "teacher123");
        ChargeActivity list = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lstvw_pay);
        int first = lv.getHeaderViewsCount();
        waitFor(() -> lv.getAdapter().getCount() >= first + 2);
        View row = lv.getAdapter().getView(first + 1, null, lv);
        // The figure reads paid over total: none of the two children has paid this charge.
        assertEquals("0/2", ((TextView) row.findViewById(R.id.piechart)).getText().toString());
        // For a teacher the per-charge status label is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.imgvw_status).getVisibility());
    }
}
