/*
 * Drives a parent's growth-works grid from start to finish. After dropping one of the locally kept
 * child records, it checks that the grid holds two works and opens the second in the viewer. It
 * then follows the add button through the dialog to photo selection and on to the upload screen.
 * Each screen is built from the Intent the previous one recorded with Robolectric, so the order of
 * clicks and getNextStartedActivity calls matters.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.control.DialogWorksAdd;
import com.renlario.im.vo.StudentVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A parent's growth works (WorksSelectActivity's start): the child's works from the stand-in, one opened to view, the add dialog leading to the upload. */
@RunWith(RobolectricTestRunner.class)
public class WorksActivityTest {

    @Test
    public void parentSeesTheChildsWorksAndOpensOne() {
        OldScreens.login("13800000001", "parent123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        FinalFactory.createFinalDb(app, app.getUserInfoVo()).deleteById(StudentVo.class, "102"); // the older screens take the last child kept: here 王小明
        WorksActivity a = OldScreens.open(WorksActivity.class);
        GridView grid = a.findViewById(R.id.album_list_gridview);
        // Waits for the adapter, which is null until the works have loaded, before reading its
        // count.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("小明的画", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.txtvw_works_item)).getText().toString());

        // Position 1 is the second work; the viewer's title shows the name with position+1 over
        // the count, here (2/2).
        grid.performItemClick(null, 1, 1);
        Intent show = shadowOf(a).getNextStartedActivity();
        WorkShowActivity s = OldScreens.open(WorkShowActivity.class, show);
        assertEquals("小明的画(2/2)", ((TextView) s.findViewById(R.id.title)).getText().toString());

        a.findViewById(R.id.view_title_img_right).performClick();
        ((DialogWorksAdd) ShadowDialog.getLatestDialog()).getBtnAddphoto().performClick();
        Intent select = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), select.getComponent().getClassName());
        SelectPhotoActivity sp = OldScreens.open(SelectPhotoActivity.class, select);
        // SelectPhotoActivity starts the upload screen as soon as it is set up here, and passes
        // tag 1 along.
        Intent add = shadowOf(sp).getNextStartedActivity();
        assertEquals(AddPhotoActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("1", add.getStringExtra("tag"));
    }
}
