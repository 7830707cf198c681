/*
 * A teacher opens the attendance inquiry, and from its second entry the check-in list. The first
 * day's nested list must begin with the teacher's own morning check-in.
 */
package com.renlario.im.ui.home.registration;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Attendance inquiry, opened through the host (nothing in the program starts it): a teacher's own check-ins. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void teacherSeesOwnCheckIns() {
        Activity login = LoginActivityTest.login("13800000002", "teacher123");
        waitFor(login::isFinishing);
        AttendanceInquiryActivity inquiry = Robolectric.buildActivity(AttendanceInquiryActivity.class, new Intent(login, AttendanceInquiryActivity.class)).setup().get();
        // For a teacher the third entry is GONE.
        assertEquals(View.GONE, inquiry.findViewById(R.id.atten_img3).getVisibility());
        inquiry.findViewById(R.id.atten_img2).performClick();
        RegistrationActivity list = Robolectric.buildActivity(RegistrationActivity.class, shadowOf(inquiry).getNextStartedActivity()).setup().get();
        ListView lv = list.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter().getCount() > 2);
        // Position 1 is the first day after the list header. Each day row holds its own nested
        // list of entries, read from position 0.
        View today = lv.getAdapter().getView(1, null, lv);
        ListView entries = today.findViewById(R.id.noscrolllist);
        View first = entries.getAdapter().getView(0, null, entries);
        assertEquals("张敏", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // The tip joins the time and the 签到 label with a space, and amorpm marks the entry as 上午.
        assertEquals("07:55 签到", ((TextView) first.findViewById(R.id.tip)).getText().toString());
        assertEquals("上午", ((TextView) first.findViewById(R.id.amorpm)).getText().toString());
    }
}
