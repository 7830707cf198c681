/*
 * Logs in as the parent, opens the order list and reads the single row's order name. It then
 * clicks the row's layout, waits for the activity started for a result, and opens the details
 * screen with that same intent to check the order code it shows. Peeking in the wait leaves the
 * intent queued, so the get that follows can still take it.
 */
package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent's orders: listed from the stand-in; a tap fetches the order and opens its details. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderListActivityTest {

    @Test
    public void tappedOrderOpensItsDetails() {
        OldScreens.login("13800000001", "parent123");
        MyOrderListActivity a = OldScreens.open(MyOrderListActivity.class);
        ListView list = a.findViewById(R.id.listView);
        assertEquals(1, OldScreens.rows(list));
        // The first data row comes after any header views, so its position is the header count
        // rather than 0.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("春季保育费", ((TextView) row.findViewById(R.id.orderName)).getText().toString());
        row.findViewById(R.id.relayout).performClick();
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent details = shadowOf(a).getNextStartedActivityForResult().intent;
        MyOrderDetailsActivity d = OldScreens.open(MyOrderDetailsActivity.class, details);
        assertEquals("NO20160301001", ((TextView) d.findViewById(R.id.orderCode)).getText().toString());
    }
}
