package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher's interaction statistics, listed from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveStatisticsActivityTest {

    @Test
    public void listsTheTeachersCounts() {
        OldScreens.login("13800000002", "teacher123");
        ListView list = OldScreens.open(InteractiveStatisticsActivity.class).findViewById(R.id.list_interactive);
        assertEquals(2, OldScreens.rows(list));
        assertEquals("发布日志", OldScreens.text(list, 0, R.id.interactive_text));
        assertEquals("12", OldScreens.text(list, 0, R.id.interactive_count));
    }
}
