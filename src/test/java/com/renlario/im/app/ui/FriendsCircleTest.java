package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friends' circle: the user's header above the rows of the circle. */
@RunWith(RobolectricTestRunner.class)
public class FriendsCircleTest {

    @Test
    public void showsHeaderAndRows() {
        OldScreens.login("13800000001", "parent123");
        ListView list = OldScreens.open(FriendsCircle.class).findViewById(R.id.list);
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(100, OldScreens.rows(list));
    }

    /** Pulled down at its top and let go: the circle refreshes. */
    @Test
    public void pullDownRefreshes() {
        OldScreens.login("13800000001", "parent123");
        OldScreens.pullToRefresh(OldScreens.open(FriendsCircle.class));
    }
}
