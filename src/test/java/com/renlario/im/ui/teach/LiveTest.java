/*
 * Drives the live-lesson screens under Robolectric. Each test logs in, clicks a view, takes the
 * Intent that click started from the shadow application, and asserts its target class and extras.
 * Robolectric records starts without running them, so each next screen is built by hand from that
 * recorded Intent. The shadow application's queue of started Intents is shared for the whole test,
 * so a test clears it before the click whose Intent it means to read. Logging in, waiting for the
 * next Intent and collecting visible text come from PicBookTest and SongTest.
 */
package com.renlario.im.ui.teach;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.teach.live.FindOnDemandActivity;
import com.renlario.im.ui.teach.live.LiveActivity;
import com.renlario.im.ui.teach.live.LiveDetailActivity;
import com.renlario.im.ui.teach.live.LiveListActivity;
import com.renlario.im.ui.teach.live.ReviewListActivity;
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
    /**
     * Robolectric's view of the application under test. JUnit builds a fresh test object for each
     * method, so each test gets its own field, and every navigation assertion reads that test's
     * queue of started Intents through it.
     */
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Runs before every test, ahead of any login or screen load.
        TestSupport.startServer();
    }

    @Test
    public void teacherOpensTheLiveRoomAndARecording() {
        MyTeach teach = PicBookTest.teachTab("13800000002", "teacher123");
        // Clears the Intents left by login and by building the tab, so next() returns the one
        // started by the tile click.
        shadowApp.clearNextStartedActivities();
        teach.findViewById(R.id.teach_layout32).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume; the room loads after that, which is why the title
        // is awaited rather than read at once.
        Activity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        TextView title = live.findViewById(R.id.time_tv);
        // The ids don't match what they hold here: time_tv shows the lesson name and address_tv
        // its schedule, as the two assertions show.
        waitFor(() -> "大一班音乐课".equals(title.getText().toString()));
        assertEquals("周三上午十点", ((TextView) live.findViewById(R.id.address_tv)).getText().toString());

        live.findViewById(R.id.info_layout).performClick();
        Intent detail = PicBookTest.next(shadowApp);
        assertEquals(LiveDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The room reaches the detail screen as a serialized LivingListVo under roomInitVo, and
        // its id is read back from that object.
        assertEquals("1501", ((LivingListVo) detail.getSerializableExtra("roomInitVo")).getLivingRoomId());
        // The click sits inside the poll because the review content may not be bound yet. Each
        // poll clicks again and takes one Intent off the queue, and succeeds only on an on-demand
        // player Intent whose play_param ends in the recording's path. Any other Intent is
        // consumed and dropped.
        waitFor(() -> {
            live.findViewById(R.id.img_review_content).performClick();
            Intent next = shadowApp.getNextStartedActivity();
            return next != null && FindOnDemandActivity.class.getName().equals(next.getComponent().getClassName())
                    && next.getStringExtra("play_param").endsWith("/live/1502.mp4");
        });
    }

    /** The room's lists: a live lesson opens its stream, a recording plays in the on-demand player. */
    @Test
    public void teacherOpensTheLiveAndRecordedLists() {
        // login returns the login screen; the method reference holds that instance, and the wait
        // polls its isFinishing.
        waitFor(com.renlario.im.ui.LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        // Built with no Intent, so the live screen starts from its defaults rather than from the
        // tile's extras.
        Activity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        shadowApp.clearNextStartedActivities();
        live.findViewById(R.id.living_layout).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(LiveListActivity.class.getName(), intent.getComponent().getClassName());
        // visible() attaches the window; without it no view reports isShown and texts() would
        // collect nothing.
        Activity rooms = Robolectric.buildActivity(LiveListActivity.class, intent).setup().visible().get();
        waitFor(() -> SongTest.texts(rooms.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("大一班音乐课"));
        ListView list = rooms.findViewById(R.id.living_listview);
        // Rows come after the ListView's headers, so the first room's adapter position is
        // getHeaderViewsCount(). The row is built detached and its inner layout is clicked
        // directly.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.live_list_layout).performClick();
        Intent room = PicBookTest.next(shadowApp);
        assertEquals(LiveDetailActivity.class.getName(), room.getComponent().getClassName());
        // Only checks that the detail screen builds from this Intent; the stream URL is asserted
        // on the Intent itself.
        Robolectric.buildActivity(LiveDetailActivity.class, room).setup();
        assertEquals("rtmp://live.example/school/1501", room.getStringExtra("play_param"));

        live.findViewById(R.id.review_layout).performClick();
        Activity reviews = Robolectric.buildActivity(ReviewListActivity.class, PicBookTest.next(shadowApp)).setup().visible().get();
        ListView recorded = reviews.findViewById(R.id.living_listview);
        // Waits for at least one real row. For example, with one header and one footer, a count of
        // 3 means one recording has loaded.
        waitFor(() -> recorded.getAdapter().getCount() > recorded.getHeaderViewsCount() + recorded.getFooterViewsCount());
        recorded.getAdapter().getView(recorded.getHeaderViewsCount(), null, recorded).findViewById(R.id.review_list_layout).performClick();
        assertTrue(PicBookTest.next(shadowApp).getStringExtra("play_param").endsWith("/live/1502.mp4"));
    }
}
