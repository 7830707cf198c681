/*
 * Opens the preschool education expert list as a logged-in parent and checks that it holds exactly
 * one row, whose name field shows the expected expert from the test backend.
 */
package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The experts of preschool education (restypeid 3), listed from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PreSchoolEducationActivityTest {

    @Test
    public void listsPreschoolExperts() {
        OldScreens.login("13800000001", "parent123");
        ListView list = OldScreens.open(PreSchoolEducationActivity.class).findViewById(R.id.lvContact);
        assertEquals(1, OldScreens.rows(list));
        assertEquals("赵老师", OldScreens.text(list, 0, R.id.parents_name));
    }
}
