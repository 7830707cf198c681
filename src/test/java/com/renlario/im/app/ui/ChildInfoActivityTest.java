/*
 * Signs in as a parent and opens the child detail screen with a StudentVo that carries only an id
 * and a name under "data". It then checks the header name and the family row. The family row is
 * found by its label rather than by position, and it is waited for because it fills in after the
 * screen opens.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.vo.StudentVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A child's details: name, and the family members the stand-in knows. */
@RunWith(RobolectricTestRunner.class)
public class ChildInfoActivityTest {

    @Test
    public void showsTheChildAndItsFamily() {
        OldScreens.login("13800000001", "parent123");
        StudentVo child = new StudentVo();
        child.setSid("101");
        child.setStuName("王小明");
        ChildInfoActivity a = OldScreens.open(ChildInfoActivity.class, new Intent().putExtra("data", child));
        assertEquals("王小明", ((TextView) a.findViewById(R.id.details_head_txt_username)).getText().toString());
        ListView list = a.findViewById(R.id.lstvw_child_info);
        waitFor(() -> family(list) != null);
        // The trailing space is part of the expected text.
        assertEquals("王丽(妈妈) ", family(list));
    }

    /**
     * Scans every adapter row for the 家庭关系： label and returns that row's name text. It returns
     * null when no row has the label yet, which is the condition the wait polls.
     */
    private static String family(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("家庭关系：".equals(OldScreens.text(list, i, R.id.textView1))) return OldScreens.text(list, i, R.id.detail_info_name);
        }
        return null;
    }
}
