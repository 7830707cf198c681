/*
 * Drives a sign-up through the real chain of screens (list, detail, form) and checks what the test
 * backend records. The form helper logs in, can strip the cost from the first seeded activity to
 * make it free, and follows each started intent. The send helper fills the three fields and
 * submits from the title bar. The paid path must open the pay screen and store an unpaid order.
 * The free path must store an application, finish with RESULT_OK and add no order.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A user signs up for an activity from its detail screen (PlayDetailActivity's 报名, from 一起玩): kept, screen done, listed among 我参与的活动;
 *  a paid one goes on to pay its order. */
@RunWith(RobolectricTestRunner.class)
public class PlayApplyActivityTest {

    /**
     * Screens start the next one after background work, so this waits with peek, which leaves the
     * intent queued, and then takes that same intent with get.
     */
    private static Intent next(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The sign-up form of 亲子运动会 (the seed's costs 50), opened from its detail by a user not signed up yet. */
    private static PlayApplyActivity form(boolean free) {
        OldScreens.login("13800000003", "head123");
        // The cost is removed before the list is opened, so the data the list loads already
        // describes a free activity.
        if (free) server.BackendServer.db().getJSONArray("oldActivities").getJSONObject(0).remove("cost");
        PlayListActivity list = OldScreens.open(PlayListActivity.class);
        OldScreens.waitShows(list, "王老师");
        ListView rows = list.findViewById(R.id.listView);
        // Header rows come first in the adapter, so the first data row sits at
        // getHeaderViewsCount; the click goes to the row's inner layout, where its listener is.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.layout).performClick();
        PlayDetailActivity detail = OldScreens.open(PlayDetailActivity.class, next(list));
        detail.findViewById(R.id.apply).performClick();
        PlayApplyActivity a = OldScreens.open(PlayApplyActivity.class, next(detail));
        // Waiting for the activity's name makes sure the form has its data before it is filled in.
        OldScreens.waitShows(a, "亲子运动会");
        return a;
    }

    private static void send(PlayApplyActivity a) {
        ((EditText) a.findViewById(R.id.userName)).setText("刘强");
        ((EditText) a.findViewById(R.id.counts)).setText("3");
        ((EditText) a.findViewById(R.id.phone)).setText("13800000003");
        a.findViewById(R.id.title_right).performClick();
    }

    @Test
    public void paidSignUpGoesOnToPayItsOrder() {
        PlayApplyActivity a = form(false);
        send(a);
        TegetherPlayFinishActicity pay = OldScreens.open(TegetherPlayFinishActicity.class, next(a));
        assertEquals("￥50", ((TextView) pay.findViewById(R.id.play_txt_cost2)).getText().toString());
        assertEquals("正在报名 报名截止日期    2024-09-30", ((TextView) pay.findViewById(R.id.play_status)).getText() + " " + ((TextView) pay.findViewById(R.id.play_txt_deadline)).getText());
        JSONArray orders = server.BackendServer.db().getJSONArray("oldOrders");
        JSONObject order = orders.getJSONObject(orders.size() - 1);
        // Three people at 50 each give an order amount of 150.
        assertEquals("150", order.getString("amount"));
        assertEquals("1", order.getString("orderType")); // unpaid
    }

    @Test
    public void freeSignUpIsKept() {
        PlayApplyActivity a = form(true);
        // The order count before submitting is kept so the free sign-up can be shown to add none.
        int orders = server.BackendServer.db().getJSONArray("oldOrders").size();
        // Submitting the empty form first must stop at the missing-name toast.
        a.findViewById(R.id.title_right).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        send(a);
        waitFor(a::isFinishing);
        assertEquals("报名成功,等待审核!", ShadowToast.getTextOfLatestToast()); // counted once its creator audits it
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONObject kept = server.BackendServer.db().getJSONArray("oldApplies").getJSONObject(0);
        assertEquals("701", kept.getString("activityId"));
        assertEquals("3", kept.getString("vcount"));
        assertEquals(orders, server.BackendServer.db().getJSONArray("oldOrders").size());
        // Opened with utype 3, the list must now include the activity just joined.
        OldScreens.waitShows(OldScreens.open(PlayListActivity.class, new Intent().putExtra("utype", 3)), "亲子运动会");
    }
}
