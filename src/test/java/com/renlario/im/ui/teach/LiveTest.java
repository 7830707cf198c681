package com.renlario.im.ui.teach;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.teach.live.FindOnDemandActivity;
import com.renlario.im.ui.teach.live.LiveActivity;
import com.renlario.im.ui.teach.live.LiveDetailActivity;
import com.renlario.im.vo.teach.live.LivingListVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Live lessons: the teach tab's tile opens the school's live room and its recordings. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void teacherOpensTheLiveRoomAndARecording() {
        MyTeach teach = PicBookTest.teachTab("13800000002", "teacher123");
        shadowApp.clearNextStartedActivities();
        teach.findViewById(R.id.teach_layout32).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        Activity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        TextView title = live.findViewById(R.id.time_tv);
        waitFor(() -> "大一班音乐课".equals(title.getText().toString()));
        assertEquals("周三上午十点", ((TextView) live.findViewById(R.id.address_tv)).getText().toString());

        live.findViewById(R.id.info_layout).performClick();
        Intent detail = PicBookTest.next(shadowApp);
        assertEquals(LiveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1501", ((LivingListVo) detail.getSerializableExtra("roomInitVo")).getLivingRoomId());
        waitFor(() -> {
            live.findViewById(R.id.img_review_content).performClick();
            Intent next = shadowApp.getNextStartedActivity();
            return next != null && FindOnDemandActivity.class.getName().equals(next.getComponent().getClassName())
                    && next.getStringExtra("play_param").endsWith("/live/1502.mp4");
        });
    }
}
