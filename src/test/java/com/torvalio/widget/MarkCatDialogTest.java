/*
 * Drives the mark-kind dialog as a logged-in teacher. Its grid must show three kinds, and picking
 * the second reports type 1 with no content or id and closes the dialog. Picking the first opens a
 * search dialog whose list loads three activity kinds; the second of those gives type 0, 手工课 and
 * id 802.
 */
package com.torvalio.widget;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.MarkSearchDialog;
import com.renlario.im.ui.LoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Marking a photo: the kind of mark, then an activity kind from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarkCatDialogTest {

    @Test
    public void aPlaceIsPickedAtOnceAndATagFromTheLoadedKinds() {
        TestSupport.startServer();
        LoginActivityTest.login("13800000002", "teacher123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The dialog is built only once the application holds the teacher's uid, 2001.
        waitFor(() -> "2001".equals(app.getUserInfoVo().getUid()));
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<String> picked = new ArrayList<>();
        MarkCatDialog cat = new MarkCatDialog(activity);
        // Each pick is recorded as type:content:id, and string joining writes null values as the
        // word null, so a place pick reads 1:null:null.
        cat.setItemClick((type, content, id) -> picked.add(type + ":" + content + ":" + id));
        cat.show();
        GridView grid = cat.findViewById(R.id.grdvw_mark);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1); // 地点
        assertEquals("1:null:null", picked.get(0));
        assertFalse(cat.isShowing());

        // The grid found on the first show is reused for the second.
        cat.show();
        grid.performItemClick(null, 0, 0); // 标签
        // The click does not return the search dialog, so it is taken as the latest dialog
        // Robolectric has seen shown.
        MarkSearchDialog search = (MarkSearchDialog) ShadowDialog.getLatestDialog();
        assertTrue(search.isShowing());
        ListView kinds = search.findViewById(R.id.lstvw_search);
        // Its rows arrive after a load, so the click waits until all three are there.
        waitFor(() -> kinds.getAdapter().getCount() == 3);
        kinds.performItemClick(null, 1, 1);
        assertEquals("0:手工课:802", picked.get(1));
    }
}
