/*
 * Checks the rewards list grouped by month and the detail screen a reward opens, with the backend
 * started and the parent logged in. The list shows a month header only on the first row of each
 * month. The test verifies this on a child the ListView laid out and on row views inflated
 * directly from the adapter.
 */
package com.renlario.im.ui.me.points;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.MeActivityTest.loginAs;
import static com.renlario.im.ui.me.points.ExchangeTest.next;
import static com.renlario.im.ui.me.points.PointsTest.row;
import static com.renlario.im.ui.me.points.PointsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.me.points.reward.RewardDetailActivity;
import com.renlario.im.ui.me.points.reward.RewardListActivity;
import com.renlario.im.vo.me.points.reward.RewardListVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
        loginAs("13800000001", "parent123");
    }

    @Test
    public void rewardsListedByMonthWithDetail() {
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
        points.findViewById(R.id.mepoints_wdds_layout).performClick();
        RewardListActivity list = Robolectric.buildActivity(RewardListActivity.class, shadowOf(points).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.xlv);
        waitFor(() -> row(lv.getAdapter(), RewardListVo.class) >= 0);
        assertEquals("100", text(list, R.id.points_total));
        int first = row(lv.getAdapter(), RewardListVo.class);
        // An adapter position becomes a child index by subtracting the first visible position,
        // since getChildAt counts only views currently laid out.
        waitFor(() -> lv.getChildCount() > first + 1 - lv.getFirstVisiblePosition()); // the second May row laid out
        assertEquals(View.GONE, lv.getChildAt(first + 1 - lv.getFirstVisiblePosition()).findViewById(R.id.rl_header).getVisibility());
        // Positions first and first+1 are the two May rewards, and first+2 is an April one. Only
        // the first of each month shows the header.
        View may = lv.getAdapter().getView(first, null, lv), mayToo = lv.getAdapter().getView(first + 1, null, lv);
        View april = lv.getAdapter().getView(first + 2, null, lv);
        assertEquals("5月", ((TextView) may.findViewById(R.id.tv_month)).getText().toString());
        assertEquals("50", ((TextView) may.findViewById(R.id.tv_month_points)).getText().toString());
        assertEquals(View.GONE, mayToo.findViewById(R.id.rl_header).getVisibility());
        assertEquals(View.VISIBLE, april.findViewById(R.id.rl_header).getVisibility());

        // The click goes to the content area inside the row, which opens the reward's detail.
        may.findViewById(R.id.rl_reward_content).performClick();
        RewardDetailActivity d = Robolectric.buildActivity(RewardDetailActivity.class, next(list)).setup().get();
        assertEquals("DIY作品《小船》", text(d, R.id.tv_reward_title));
        assertEquals("刘园长", text(d, R.id.tv_reward_name));
    }
}
