/*
 * Opens the week recipe list through getStartIntent with a school id, school name and student id,
 * first as a parent and then as a headmaster. The parent sees the newest week's title, the Monday
 * lunch and which meal blocks show, and no add button. The headmaster opens the add screen,
 * fetches the history for a result, copies its first week, sets it to week 3 and saves. Reopening
 * the list then shows the new week as the newest, and its Monday detail carries the copied lunch.
 */
package com.renlario.im.ui.home.recipes;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The week's recipes, opened for a parent's child as the home menu does (school, its name, the child). */
@RunWith(RobolectricTestRunner.class)
public class RecipeWeekListActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void parentSeesTheSchoolsNewestWeek() {
        Activity login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        Intent intent = RecipeWeekListActivity.getStartIntent(login, false, "1", "阳光幼儿园", "101");
        RecipeWeekListActivity recipes = Robolectric.buildActivity(RecipeWeekListActivity.class, intent).setup().get();
        TextView week = recipes.findViewById(R.id.baby_week_time);
        // The week title fills once loading is done, and the list adapter is read directly after
        // that.
        waitFor(() -> week.getText().length() > 0);
        assertEquals("2024年5月第2周食谱", week.getText().toString());
        assertEquals("阳光幼儿园", ((TextView) recipes.findViewById(R.id.title)).getText().toString());
        ListView list = recipes.findViewById(R.id.baby_week_list);
        View monday = list.getAdapter().getView(1, null, list); // after the XListView header
        assertEquals("番茄牛肉饭", ((TextView) monday.findViewById(R.id.lunch)).getText().toString());
        // On Monday recipe_layout3 is shown and recipe_layout5 is hidden, so the meal blocks
        // differ per day.
        assertEquals(View.VISIBLE, monday.findViewById(R.id.recipe_layout3).getVisibility());
        assertEquals(View.GONE, monday.findViewById(R.id.recipe_layout5).getVisibility());
        assertEquals(View.GONE, recipes.findViewById(R.id.title_right_2).getVisibility()); // only a headmaster adds recipes
    }

    /** The headmaster copies a week from the history into a new week, publishes it, and opens its Monday. */
    @Test
    public void headmasterPublishesAWeekCopiedFromTheHistory() {
        Activity login = LoginActivityTest.login("13800000003", "head123");
        waitFor(login::isFinishing);
        RecipeWeekListActivity week = Robolectric.buildActivity(RecipeWeekListActivity.class,
                RecipeWeekListActivity.getStartIntent(login, false, "1", "阳光幼儿园", "")).setup().get();
        waitFor(() -> ((TextView) week.findViewById(R.id.baby_week_time)).getText().length() > 0);
        ShadowActivity shadowWeek = shadowOf(week);
        week.findViewById(R.id.title_right_2).performClick();
        AddRecipesActivity add = Robolectric.buildActivity(AddRecipesActivity.class, shadowWeek.getNextStartedActivity()).setup().get();
        add.findViewById(R.id.title_right_2).performClick(); // the history
        // The history screen is started for a result, so its intent comes from the for-result
        // queue. The same intent serves as the request in receiveResult below.
        Intent history = shadowOf(add).getNextStartedActivityForResult().intent;
        RecipeTitleListActivity titles = Robolectric.buildActivity(RecipeTitleListActivity.class, history).setup().get();
        ListView lv = titles.findViewById(R.id.xlv);
        waitFor(() -> lv.getAdapter().getCount() > 2);
        View row = lv.getAdapter().getView(1, null, lv);
        // Each history row is itself the TextView that holds the week title.
        assertEquals("2024年5月第2周食谱", ((TextView) row).getText().toString());
        row.performClick();
        waitFor(titles::isFinishing);
        shadowOf(add).receiveResult(history, Activity.RESULT_OK, shadowOf(titles).getResultIntent());
        // The chosen week's start date is copied into the add form.
        assertEquals("2024-05-06", ((TextView) add.findViewById(R.id.start_date)).getText().toString());
        ((EditText) add.findViewById(R.id.week)).setText("3");
        add.findViewById(R.id.title_right).performClick();
        waitFor(add::isFinishing);

        RecipeWeekListActivity again = Robolectric.buildActivity(RecipeWeekListActivity.class,
                RecipeWeekListActivity.getStartIntent(login, false, "1", "阳光幼儿园", "")).setup().get();
        TextView title = again.findViewById(R.id.baby_week_time);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("2024年5月第3周食谱", title.getText().toString());
        ListView days = again.findViewById(R.id.baby_week_list);
        // Tapping the Monday row's recipe_layout starts that day's detail screen, built from the
        // started intent.
        days.getAdapter().getView(1, null, days).findViewById(R.id.recipe_layout).performClick();
        RecipeDayDetailActivity day = Robolectric.buildActivity(RecipeDayDetailActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("番茄牛肉饭", ((TextView) day.findViewById(R.id.baby_week_recipe_detail_txt_lunch)).getText().toString());
        assertTrue(day.findViewById(R.id.baby_week_recipe_detail_txt_lunch).getVisibility() == View.VISIBLE);
    }
}
