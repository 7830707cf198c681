package com.renlario.im.ui.teach;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.teach.diy.DiyDetailActivity;
import com.renlario.im.ui.teach.diy.DiyListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;

/** DIY: the teach tab's tile opens the works list; a work opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class DiyTest {
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void parentOpensTheWorksAndAWork() {
        MyTeach teach = PicBookTest.teachTab("13800000001", "parent123");
        shadowApp.clearNextStartedActivities();
        teach.findViewById(R.id.teach_layout31).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(DiyListActivity.class.getName(), intent.getComponent().getClassName());
        Activity works = Robolectric.buildActivity(DiyListActivity.class, intent).setup().visible().get();
        waitFor(() -> SongTest.texts(works.getWindow().getDecorView(), new ArrayList<>()).contains("纸杯小兔子"));
        assertEquals("手工DIY", ((android.widget.TextView) works.findViewById(R.id.title)).getText().toString());

        View first = works.findViewById(R.id.detaillayout);
        String goodsId = "1202"; // newest first
        first.performClick();
        Intent detail = PicBookTest.next(shadowApp);
        assertEquals(DiyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(goodsId, detail.getStringExtra("goodsId"));
    }
}
