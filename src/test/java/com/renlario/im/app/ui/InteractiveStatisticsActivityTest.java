package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher's interaction statistics, counted by the stand-in over the last month. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveStatisticsActivityTest {

    @Test
    public void countsTheTeachersRecordsOfTheLastMonth() {
        OldScreens.login("13800000002", "teacher123");
        OldScreens.grow("2001", "101", "2", "春天的画");
        ListView list = OldScreens.open(InteractiveStatisticsActivity.class).findViewById(R.id.list_interactive);
        assertEquals(2, OldScreens.rows(list));
        assertEquals("发布日志", OldScreens.text(list, 0, R.id.interactive_text));
        assertEquals("1", OldScreens.text(list, 0, R.id.interactive_count)); // today's record, not the seed's of 2014
    }
}
