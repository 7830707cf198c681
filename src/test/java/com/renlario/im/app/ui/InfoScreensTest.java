/*
 * Robolectric tests that log in as the parent account before each test, open three screens with
 * OldScreens.open and read their fixed content back. The list checks use OldScreens.rows for row
 * counts and OldScreens.text for cell texts, and the video test checks whether the time rows are
 * enabled after radio buttons are checked.
 */
package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioButton;

import com.renlario.im.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older screens that show fixed content: the week's recipe, the safe campus day, the video choices. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Runs before every test, so each screen opens with the parent already logged in.
     */
    @Before
    public void login() {
        OldScreens.login("13800000001", "parent123");
    }

    @Test
    public void weekRecipeListsTheMealsOfTheWeek() {
        ListView list = OldScreens.open(WeekRecipeDetails.class).findViewById(R.id.week_recipe_details_list);
        // Six rows are expected, so index 5 below is the last row and index 0 the first.
        assertEquals(6, OldScreens.rows(list));
        assertEquals("午餐", OldScreens.text(list, 0, R.id.tv3));
        assertEquals("星期五", OldScreens.text(list, 5, R.id.tv1));
    }

    @Test
    public void safeCampusShowsTheDaysChecks() {
        ListView list = OldScreens.open(SafeCampus.class).findViewById(R.id.list);
        assertEquals(3, OldScreens.rows(list));
        assertEquals("《王小花宝贝》今日考勤情况", OldScreens.text(list, 1, R.id.home_interctive_title2));
    }

    @Test
    public void videoCheckAllTurnsTheTimeRowsOff() {
        VideoCheckActivity a = OldScreens.open(VideoCheckActivity.class);
        ((RadioButton) a.findViewById(R.id.radio0)).setChecked(true);
        // Checking radio0 must disable the begin-time row; checking radio1 afterwards must leave
        // the end-time row enabled, so the two asserts cover both sides of the toggle.
        assertFalse(a.findViewById(R.id.begin_time_lay).isEnabled());
        ((RadioButton) a.findViewById(R.id.radio1)).setChecked(true);
        assertTrue(a.findViewById(R.id.end_time_lay).isEnabled());
    }
}
