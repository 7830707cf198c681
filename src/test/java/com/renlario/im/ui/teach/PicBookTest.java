package com.renlario.im.ui.teach;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.teach.picbook.AlbumAndStoryActivity;
import com.renlario.im.ui.teach.picbook.PictureMuseumActivity;
import com.renlario.im.vo.teach.picbook.PaintMuseumSearchVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Picture books: the teach tab's tile opens the museum, whose category opens its books and albums. */
@RunWith(RobolectricTestRunner.class)
public class PicBookTest {
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** Logs in and returns the teach tab. */
    static MyTeach teachTab(String phone, String password) {
        waitFor(LoginActivityTest.login(phone, password)::isFinishing);
        return Robolectric.buildActivity(MyTeach.class).setup().get();
    }

    /** The next screen started, once it is started. */
    static Intent next(ShadowApplication shadowApp) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowApp.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void parentOpensMuseumAndACategory() {
        MyTeach teach = teachTab("13800000001", "parent123");
        shadowApp.clearNextStartedActivities();
        teach.findViewById(R.id.teach_layout12).performClick();
        Intent museumIntent = next(shadowApp);
        assertEquals(PictureMuseumActivity.class.getName(), museumIntent.getComponent().getClassName());

        Activity museum = Robolectric.buildActivity(PictureMuseumActivity.class, museumIntent).setup().get();
        TextView menu2 = museum.findViewById(R.id.menu2);
        waitFor(() -> "亲情友爱".equals(menu2.getText().toString()));
        GridView today = museum.findViewById(R.id.rec_gridview);
        assertEquals(2, today.getAdapter().getCount());

        museum.findViewById(R.id.menu2_layout).performClick();
        Intent sortIntent = next(shadowApp);
        assertEquals(AlbumAndStoryActivity.class.getName(), sortIntent.getComponent().getClassName());
        PaintMuseumSearchVo found = (PaintMuseumSearchVo) sortIntent.getSerializableExtra("searchVo");
        assertEquals(1, found.getPaintCount());
        Activity sort = Robolectric.buildActivity(AlbumAndStoryActivity.class, sortIntent).setup().get();
        TextView storyNum = sort.findViewById(R.id.story_num);
        waitFor(() -> "共1个故事".equals(storyNum.getText().toString()));
        assertEquals("经典绘本集", ((TextView) sort.findViewById(R.id.album_name)).getText().toString());
    }
}
