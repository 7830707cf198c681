/*
 * Opens the order list from the me screen, takes the first order row and checks it shows the
 * unpaid status and its action button. It then opens that order's detail and the payment screen
 * with the price. Paying the default way fails for want of WeChat, and the other option reports a
 * failure. A WeChat broadcast claiming payment is checked against the backend, which still has the
 * order unpaid, so the screen stays open.
 */
package com.renlario.im.ui.me.order;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.MeActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.me.MeActivity;
import com.renlario.im.vo.me.order.OrderListVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
        loginAs("13800000001", "parent123");
    }

    /**
     * Index of the first order row, skipping headers and other items; -1 while none is loaded,
     * which the wait below relies on.
     */
    static int firstOrder(ListAdapter a) {
        for (int i = 0; i < a.getCount(); i++) if (a.getItem(i) instanceof OrderListVo) return i;
        return -1;
    }

    @Test
    public void unpaidOrderOpensPaymentWhichStaysUnpaid() {
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        me.findViewById(R.id.me_wddd_layout).performClick();
        OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.xlv);
        waitFor(() -> firstOrder(lv.getAdapter()) >= 0);
        View row = lv.getAdapter().getView(firstOrder(lv.getAdapter()), null, lv);
        assertEquals("待付款", ((TextView) row.findViewById(R.id.tv_order_status)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_order).getVisibility());

        row.performClick();
        Intent[] next = new Intent[1];
        // The detail screen may start only after an asynchronous step, so the test polls for the
        // started intent.
        waitFor(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next[0]).setup().get();
        assertEquals("¥99.00", ((TextView) detail.findViewById(R.id.order_price_tv)).getText().toString());
        // For an unpaid order the payment method section is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.payment_method_layout).getVisibility());
        detail.findViewById(R.id.payment_btn).performClick();
        PayMessageActivity pay = Robolectric.buildActivity(PayMessageActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        // The pay button's label includes the order's price.
        assertEquals("确认支付    ¥99.00", ((TextView) pay.findViewById(R.id.pay_btn)).getText().toString());

        pay.findViewById(R.id.pay_btn).performClick();
        // The default choice is WeChat, which is refused when the app is absent.
        waitFor(() -> "抱歉，您尚未安装微信。".equals(ShadowToast.getTextOfLatestToast()));
        ((RadioButton) pay.findViewById(R.id.radio2)).setChecked(true);
        pay.findViewById(R.id.pay_btn).performClick();
        // The second radio option fails at once with a toast.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // a WeChat result reported as paid is checked with the backend, which still has it unpaid
        pay.sendBroadcast(new Intent("intent.action.ACTION_MESSAGE_WEIXINPAY").putExtra("data", true));
        // The broadcast's claim alone is not enough; the server's unpaid answer gives this toast.
        waitFor(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        // The payment screen stays open since the order was not paid.
        assertFalse(pay.isFinishing());
    }
}
