/*
 * Checks that a parent's questionnaire list holds a single entry between header and footer.
 * Tapping that entry must start a page whose url extra contains albumId=1 and whose isShare extra
 * is 1.
 */
package com.renlario.im.ui.home.questionnaire;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

/** Questionnaires: a parent sees the school's questionnaires for families and opens one to answer and share. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireListActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void parentOpensAQuestionnaire() {
        Activity login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        QuestionnaireListActivity screen = Robolectric.buildActivity(QuestionnaireListActivity.class, new Intent(login, QuestionnaireListActivity.class)).setup().get();
        ListView lv = screen.findViewById(R.id.xlv);
        // The adapter is set only after loading, so it is checked for null before rows are counted
        // past the header and footer.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
        assertEquals(3, lv.getAdapter().getCount()); // header, the one for families, footer
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("家长满意度调查", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        // The click starts the page activity at once, so its intent is read without waiting.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertTrue(page.getStringExtra("url").contains("albumId=1"));
        assertEquals("1", page.getStringExtra("isShare"));
    }
}
