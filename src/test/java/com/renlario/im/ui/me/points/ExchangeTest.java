/*
 * Drives the points-exchange flow end to end against a backend started fresh for each test, logged
 * in as the parent account. Each screen is built from the intent the previous screen started. The
 * test walks the list, the goods detail, the confirm dialog, the order screen and the address
 * picker in the order the app requires. It then checks both the UI text and the order and points
 * the backend stored. Other tests in this package use the static next helper to fetch the intent a
 * screen launched.
 */
package com.renlario.im.ui.me.points;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.MeActivityTest.loginAs;
import static com.renlario.im.ui.me.points.PointsTest.row;
import static com.renlario.im.ui.me.points.PointsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.me.points.exchange.ExchangeActivity;
import com.renlario.im.ui.me.points.exchange.ExchangeListActivity;
import com.renlario.im.ui.me.points.exchange.GoodsDetailActivity;
import com.renlario.im.ui.me.points.exchange.SelAddrListActivity;
import com.renlario.im.vo.me.points.addr.AddrListVo;
import com.renlario.im.vo.me.points.exchange.ExchangeListVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
        loginAs("13800000001", "parent123");
    }

    /**
     * Polls until the activity has started another one and returns that intent. The one-slot array
     * lets the lambda store the value, since a lambda can only capture effectively final locals.
     * Robolectric's getNextStartedActivity removes what it returns, so each call yields a
     * different launch.
     */
    public static Intent next(Activity a) {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    @Test
    public void goodsExchangedForPointsToAnAddressPicked() {
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
        points.findViewById(R.id.mepoint_jfdh_layout).performClick();
        ExchangeListActivity list = Robolectric.buildActivity(ExchangeListActivity.class, next(points)).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.xlv);
        // Rows load asynchronously, so the goods row index is looked up only once such a row
        // exists. Header rows hold no ExchangeListVo and are skipped by row.
        waitFor(() -> row(lv.getAdapter(), ExchangeListVo.class) >= 0);
        int pos = row(lv.getAdapter(), ExchangeListVo.class);
        assertEquals("儿童水杯", ((ExchangeListVo) lv.getAdapter().getItem(pos)).getGoodsName());
        lv.getAdapter().getView(pos, null, lv).performClick();

        GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class, next(list)).setup().get();
        assertEquals("儿童水杯", text(goods, R.id.tv_goods_name));
        goods.findViewById(R.id.btn_exchange).performClick();
        // Confirms the exchange in the dialog the button opened; only after this is the order
        // screen started.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        Intent order = next(goods);
        ExchangeActivity ex = Robolectric.buildActivity(ExchangeActivity.class, order).setup().get();
        assertEquals("王丽", ((AddrListVo) order.getSerializableExtra("curAddrListVo")).getTrueName());
        ex.findViewById(R.id.tv_header_addr).performClick();
        // The address picker is started for a result, so its intent comes from the for-result
        // queue and is reused below as the request in receiveResult.
        Intent pick = shadowOf(ex).getNextStartedActivityForResult().intent;
        SelAddrListActivity sel = Robolectric.buildActivity(SelAddrListActivity.class, pick).setup().get();
        ListView addrs = (ListView) sel.findViewById(R.id.xlv);
        // Waits until a second row exists after the first address row, so the click below picks
        // the next address rather than the first.
        waitFor(() -> row(addrs.getAdapter(), AddrListVo.class) >= 0 && addrs.getAdapter().getCount() > row(addrs.getAdapter(), AddrListVo.class) + 1);
        addrs.getAdapter().getView(row(addrs.getAdapter(), AddrListVo.class) + 1, null, addrs).performClick();
        // The picker and the order screen are built separately, so the picker's result intent is
        // handed to the order screen by hand.
        shadowOf(ex).receiveResult(pick, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
        // The label carries a prefix ending in a full-width colon; the regex drops everything up
        // to it, leaving only the name.
        assertEquals("赵敏", text(ex, R.id.tv_cur_shipping_name).replaceAll(".*：", ""));

        ex.findViewById(R.id.btn_exchange_now).performClick();
        waitFor(ex::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // The order just placed is the third stored order, index 2, and it must carry the picked
        // address id.
        JSONObject kept = (JSONObject) server.BackendServer.db().getJSONArray("orders").get(2);
        assertEquals("2", kept.getString("addressId"));
        assertEquals("2", kept.getString("orderStatus"));
        assertEquals(600, server.BackendServer.db().getJSONArray("points").getJSONObject(0).getIntValue("useableCredits"));
    }
}
