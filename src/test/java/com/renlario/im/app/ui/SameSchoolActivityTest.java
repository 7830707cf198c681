package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AddFriendByNumber's "same class" (type 1) and "same school" (type 2): the other people, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SameSchoolActivityTest {

    private static SameSchoolActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SameSchoolActivity.class)
                .putExtra("TAG", "同班").putExtra("TYPE_TAG", type).putExtra("SCHOOLID_TAG", "1").putExtra("CLSID_TAG", "12");
        return OldScreens.open(SameSchoolActivity.class, intent);
    }

    @Test
    public void teacherSeesTheClassOrTheSchool() {
        OldScreens.login("13800000002", "teacher123");
        ListView byClass = open(1).findViewById(R.id.lstvw_person);
        assertEquals(2, OldScreens.rows(byClass));
        assertEquals("王丽", OldScreens.text(byClass, 0, R.id.parents_name));
        assertEquals(2, OldScreens.rows(open(2).<ListView>findViewById(R.id.lstvw_person)));
    }
}
