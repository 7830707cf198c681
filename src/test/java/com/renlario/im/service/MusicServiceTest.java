/*
 * Plays the home page's stories through the music service and reads back the story labels' colours
 * and the service's broadcasts. Pressing play-all on MyHome only records a start intent, so the
 * test registers a one-second media info for every story URL, builds the service from that intent
 * and advances the main looper: past one second the first story completes and the second plays.
 * Two more starts with the same list pause and resume, and the broadcasts carrying a position give
 * the whole sequence in order.
 */
package com.renlario.im.service;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivity;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.home.MyHome;
import com.renlario.im.vo.StoryVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home page's stories played by the music service: "play all" plays them one after the other, tapping again pauses. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Test
    public void playAllPlaysTheStoriesInTurnAndTogglesPause() {
        TestSupport.startServer();
        LoginActivity login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        MyHome home = Robolectric.buildActivity(MyHome.class).setup().get();
        TextView first = (TextView) home.findViewById(R.id.story_name1);
        TextView second = (TextView) home.findViewById(R.id.story_name2);
        // Waits for the second label to fill, a sign the stories have loaded.
        waitFor(() -> second.getText().length() > 0);
        app.clearStartedServices();

        home.findViewById(R.id.all_play).performClick();
        Intent start = app.getNextStartedService();
        assertEquals(MusicService.class.getName(), start.getComponent().getClassName());
        List<StoryVo> stories = (List<StoryVo>) start.getSerializableExtra(MusicService.KEY_STORY_PLAY_LIST);
        for (StoryVo story : stories) {
            // ShadowMediaPlayer rejects a data source it has no media info for; each story gets a
            // 1000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(story.getAttachUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1);
        // Runs the prepare and start the service queued, so the first story is the current one.
        shadowOf(Looper.getMainLooper()).idle();
        // Colour of the story that is playing; the others turn DKGRAY, as checked below.
        int playing = home.getResources().getColor(R.color.home_cur_story);
        assertEquals(stories.get(0).getTitle(), first.getText().toString());
        assertEquals(playing, first.getCurrentTextColor());

        // the first story ends: the second is prepared and played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(Color.DKGRAY, first.getCurrentTextColor());
        assertEquals(playing, second.getCurrentTextColor());

        // the same list again pauses, then resumes
        service.withIntent(start).startCommand(0, 2);
        service.withIntent(start).startCommand(0, 3);
        List<String> actions = new ArrayList<>();
        for (Intent sent : app.getBroadcastIntents()) {
            // Only broadcasts with a position are kept, each written as action:position; -1 would
            // show a missing value.
            if (sent.hasExtra(MusicService.KEY_CUR_POSITION)) actions.add(sent.getAction() + ":" + sent.getIntExtra(MusicService.KEY_CUR_POSITION, -1));
        }
        assertEquals(List.of(MusicService.ACTION_START_PLAY + ":0", MusicService.ACTION_START_PLAY + ":1",
                MusicService.ACTION_PAUSE_PLAY + ":1", MusicService.ACTION_CONTINUE_TO_PLAY + ":1"), actions);
    }
}
