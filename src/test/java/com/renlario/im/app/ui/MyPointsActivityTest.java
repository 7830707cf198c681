/*
 * Logs in as the parent and opens the points screen. It waits until the level, day and month text
 * views are all non-empty, then checks them together with the total.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent's points: total, today's and this month's, and the level the total reaches. */
@RunWith(RobolectricTestRunner.class)
public class MyPointsActivityTest {

    @Test
    public void showsPointsAndLevel() {
        OldScreens.login("13800000001", "parent123");
        MyPointsActivity a = OldScreens.open(MyPointsActivity.class);
        TextView level = a.findViewById(R.id.individual_center_item_online_payment_txt3);
        TextView day = a.findViewById(R.id.individual_center_txt_day_point1), month = a.findViewById(R.id.individual_center_txt_month_points1);
        // The total at txt2 is not part of this wait; it is read after the other three have
        // filled.
        waitFor(() -> level.getText().length() > 0 && day.getText().length() > 0 && month.getText().length() > 0); // each is its own request
        assertEquals("银牌家长", level.getText().toString());
        assertEquals("120成长币", ((TextView) a.findViewById(R.id.individual_center_item_online_payment_txt2)).getText().toString());
        assertEquals("5成长币", day.getText().toString());
        assertEquals("40成长币", month.getText().toString());
    }
}
