/*
 * Drives the story recording, save, list and play screens under Robolectric. Most tests build a
 * screen, click its views, take the intent it started from its shadow and build the next screen
 * from that intent, so the next screen reads exactly the extras the previous one sent. A duration
 * is registered with ShadowMediaPlayer for a take's path before its save screen is built. Take
 * files are written as 1024 zero bytes so that existence checks have a real file. Kept takes are
 * looked up in the DBManager tables through kept, and deletions are checked with File.exists.
 */
package com.ellevan.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.video.android.activity.MR_MusicPlayActivity;
import com.video.android.data.MR_FanCricleDownloadVo;
import com.video.android.db.DBManager;
import com.video.android.entity.UserDown;
import com.video.android.entity.UserRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The story home's recording screens (record audio or video, save, list, play) and the story circle, through the host with their callers' extras. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeRecordingScreensTest {

    /**
     * Every test starts with the backend running and external storage reported as mounted, before
     * any screen is built.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The story home's sing tile records a story; the save screen shows the score, refuses an empty name and keeps the take as a story record. */
    @Test
    public void storyHomeRecordsAudioAndSavesIt() {
        // setup() runs the activity through create, start and resume, so its click listeners are
        // attached before the tile is clicked.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.main_sing_rel).performClick();
        // The recorder is built from the intent the home tile started, so the platform it forwards
        // to the save screen comes from the home.
        MR_AudioActivity rec = Robolectric.buildActivity(MR_AudioActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The tip view's text is the only visible sign that recording has begun, so it is checked
        // right after begin.
        rec.findViewById(R.id.begin_button).performClick();
        assertEquals("正在录音…", text(rec, R.id.tip_textview));
        rec.findViewById(R.id.finish_button).performClick();
        Intent save = shadowOf(rec).getNextStartedActivity();
        // The save intent carries platform 2, which the recorder received from the home screen and
        // passed on.
        assertEquals(2, save.getIntExtra("platform", 0));
        String file = save.getStringExtra("recordFilepath");
        // The shadow player has no information for an unknown source, so the take's path is given
        // a 125500 ms duration before the save screen opens it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(125500, 0));
        MR_AudioSaveActivity a = Robolectric.buildActivity(MR_AudioSaveActivity.class, save).setup().get();
        assertEquals("得分：35分", text(a, R.id.point_textview));
        assertEquals("综合评价：及格", text(a, R.id.pingjia_textview));
        // 125500 ms is 125.5 s, and the screen shows it as 02:06 rather than 02:05, so the half
        // second is rounded up.
        assertEquals("02:06", text(a, R.id.totaltime));
        // An empty name only raises the toast and keeps the screen open; the final check below
        // still finds exactly the later, named save.
        saveAs(a, "");
        assertEquals("保存失败,名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        saveAs(a, "我的故事");
        // The take is kept as type 1 in table 2, matched by its file path, under the name typed in
        // the dialog.
        assertEquals("我的故事", kept(1, 2, file).getName());
        assertTrue(a.isFinishing());
    }

    /** The recorder's video button opens the video recorder; its take goes to the video save screen, which keeps it as a story record. */
    @Test
    public void audioRecorderSwitchesToVideoAndSavesIt() throws IOException {
        // The camera is prepared through the KaraokePlayScreensTest helper before the video
        // recorder is built.
        KaraokePlayScreensTest.camera();
        // The audio recorder is built directly with platform 2, as the story home would send it.
        MR_AudioActivity audio = Robolectric.buildActivity(MR_AudioActivity.class, new Intent().putExtra("platform", 2)).setup().get();
        audio.findViewById(R.id.video_button).performClick();
        MR_VideoActivity rec = Robolectric.buildActivity(MR_VideoActivity.class, shadowOf(audio).getNextStartedActivity()).setup().get();
        // In this flow the video recorder hides its video type button.
        assertEquals(View.GONE, rec.findViewById(R.id.videotype_button).getVisibility());
        // The camera surface is reported as created before begin is clicked, so recording starts
        // on an existing surface.
        KaraokePlayScreensTest.surfaceCreated(rec.findViewById(R.id.surface_camera));
        rec.findViewById(R.id.begin_button).performClick();
        assertEquals("正在录像…", text(rec, R.id.tip_textview));
        rec.findViewById(R.id.finish_button).performClick();
        Intent save = shadowOf(rec).getNextStartedActivity();
        String file = save.getStringExtra("recordFilepath");
        // The video recorder names its take with an .mp4 ending.
        assertTrue(file.endsWith(".mp4"));
        // The file is created at the path the recorder sent, so the video save screen finds it.
        write(new File(file));
        MR_VideoSaveActivity a = Robolectric.buildActivity(MR_VideoSaveActivity.class, save).setup().get();
        assertEquals("得分：0分", text(a, R.id.point_textview));
        a.findViewById(R.id.play_button).performClick();
        VideoView v = a.findViewById(R.id.videoview);
        // Clicking play moves the shadow VideoView into its START state.
        assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
        saveAs(a, "我的录像");
        // Video takes land in the same place as audio ones: type 1 in table 2.
        assertEquals("我的录像", kept(1, 2, file).getName());
        assertTrue(a.isFinishing());
    }

    /** A point-sing take (platform 3, as the song player sends it): the name comes filled with the song's, it is kept as a song (type 2) of table 1, and re-recording returns to the song player with its files. */
    @Test
    public void pointSingTakeIsKeptAsSongAndReRecordsOverSameSong() throws IOException {
        // The take lives under the app's files directory and is given a 3000 ms duration so the
        // save screen can read it.
        File f = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "take.m4a"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // These are the extras the song player sends for a point-sing take: the song's name and
        // three files, a point of 90 and platform 3.
        Intent take = new Intent().putExtra("singname", "小星星").putExtra("recordFilepath", f.getPath()).putExtra("musicFile", "m.mp3")
                .putExtra("listenFile", "l.mp3").putExtra("wordFile", "w.trc").putExtra("point", 90).putExtra("platform", 3);
        MR_AudioSaveActivity a = Robolectric.buildActivity(MR_AudioSaveActivity.class, take).setup().get();
        // With a point of 90 the rating reads 优秀, whereas the 35 in the first test reads 及格.
        assertEquals("综合评价：优秀", text(a, R.id.pingjia_textview));
        a.findViewById(R.id.save_button).performClick();
        // The name dialog's field arrives filled with singname, and it is confirmed without
        // editing.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("小星星", ((EditText) d.findViewById(R.id.dialog_name)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog click before the database is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // A point-sing take is kept as type 2 in table 1, not in the story table.
        assertEquals("小星星", kept(2, 1, f.getPath()).getName());

        // A second save screen is built from the same intent to test re-recording separately from
        // saving.
        MR_AudioSaveActivity again = Robolectric.buildActivity(MR_AudioSaveActivity.class, take).setup().get();
        again.findViewById(R.id.reset_button).performClick();
        Intent back = shadowOf(again).getNextStartedActivity();
        // Re-recording returns to MR_MusicPlayActivity and carries the song's lyric file back with
        // it.
        assertEquals(MR_MusicPlayActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("w.trc", back.getStringExtra("wordFile"));
        // Re-recording deletes the take file.
        assertFalse(f.exists());
    }

    /** Leaving an unsaved take asks first and then deletes its file; a take opened to listen (playtype 1) closes at once and keeps its file, with re-record and save hidden. */
    @Test
    public void closingUnsavedTakeDeletesItButListeningKeepsIt() throws IOException {
        File f = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "story.m4a"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // playtype 1 opens the take only to listen.
        Intent listen = new Intent().putExtra("recordFilepath", f.getPath()).putExtra("playtype", 1).putExtra("platform", 2);
        MR_AudioSaveActivity l = Robolectric.buildActivity(MR_AudioSaveActivity.class, listen).setup().get();
        // In listen mode the save row and the score are both hidden.
        assertEquals(View.GONE, l.findViewById(R.id.save_relayout).getVisibility());
        assertEquals(View.GONE, l.findViewById(R.id.point_textview).getVisibility());
        l.findViewById(R.id.close_imageview).performClick();
        // Closing in listen mode finishes at once, with no dialog, and the file is kept.
        assertTrue(l.isFinishing());
        assertTrue(f.exists());

        // Without a playtype the screen treats the take as unsaved; a point of 50 is given and no
        // platform extra is sent.
        MR_AudioSaveActivity a = Robolectric.buildActivity(MR_AudioSaveActivity.class, new Intent().putExtra("recordFilepath", f.getPath()).putExtra("point", 50)).setup().get();
        a.findViewById(R.id.close_imageview).performClick();
        // Closing an unsaved take first shows a confirm dialog, so the screen is still open here.
        assertFalse(a.isFinishing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the dialog is confirmed and the looper has run does the screen finish and the
        // file go.
        assertTrue(a.isFinishing());
        assertFalse(f.exists());
    }

    /** The recorded stories list: a record shows with its score, plays in its save screen under its own name, and deleting removes the record and its file. */
    @Test
    public void recordedListPlaysAndDeletesRecord() throws IOException {
        File f = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "拔萝卜.m4a"));
        UserRecord r = new UserRecord();
        r.setName("拔萝卜");
        r.setSong_path(f.getPath());
        r.setPoint("80");
        r.setIsLoad(1);
        // The record is stored with isLoad 1 and type 1 and added to table 2, the table the story
        // list reads with platform 2.
        r.setType(1);
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.add(r, 2);
        MR_RecordedActivity a = Robolectric.buildActivity(MR_RecordedActivity.class, new Intent().putExtra("platform", 2)).setup().get();
        assertEquals("已录故事", text(a, R.id.title));
        ListView list = a.findViewById(R.id.recordlist_listView);
        int row = 0;
        while (!f.getPath().equals(((java.util.Map<?, ?>) list.getAdapter().getItem(row)).get("singpath"))) row++;
        // Passing a null convertView inflates a fresh row bound to that item, so its buttons act
        // on this record.
        View item = list.getAdapter().getView(row, null, list);
        assertEquals("80分", ((TextView) item.findViewById(R.id.recordPoint)).getText().toString());
        // This row button opens playback: it starts KG_AudioSaveActivity with the record's name
        // and playtype 1.
        item.findViewById(R.id.recordList_upload).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(KG_AudioSaveActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("拔萝卜", play.getStringExtra("singname"));
        assertEquals(1, play.getIntExtra("playtype", 0));

        // The count is read before deleting so that exactly one removed row can be checked.
        int count = list.getAdapter().getCount();
        item.findViewById(R.id.songList_delete).performClick();
        assertEquals(count - 1, list.getAdapter().getCount());
        assertFalse(f.exists());
        // After the delete, no record with this path remains in the table-2 query, and the file is
        // gone too.
        assertTrue(db.query(0, 2).stream().noneMatch(u -> f.getPath().equals(u.getSong_path())));
        db.closeDB();
    }

    /** A played work opened as the played list opens it: an audio file plays in the player and pauses; a video file starts in the video view. */
    @Test
    public void recordedWorkPlaysAudioAndVideo() throws IOException {
        File f = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "listen.mp3"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // These are the played list's extras: the work's path, a lyric path, a point of 0 and the
        // circle flag.
        Intent played = new Intent().putExtra("singpath", f.getPath()).putExtra("wordPath", "w.lrc").putExtra("pointValue", 0).putExtra("isFanCricle", 1);
        Recorded_PlayActivity a = Robolectric.buildActivity(Recorded_PlayActivity.class, played).setup().get();
        assertEquals("得分：0分", text(a, R.id.freedomsing_point));
        a.findViewById(R.id.freedomsing_result_play).performClick();
        // The play state is read from the private mMediaPlayer field, since the only visible sign
        // is the button text.
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(a, "mMediaPlayer").isPlaying());
        assertEquals("暂停", text(a, R.id.freedomsing_result_playText));
        // A second click on the same button pauses the player.
        a.findViewById(R.id.freedomsing_result_play).performClick();
        assertFalse(ReflectionHelpers.<MediaPlayer>getField(a, "mMediaPlayer").isPlaying());

        File video = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "work.mp4"));
        // For an .mp4 path with no other extras, the point view is hidden and play goes to the
        // video view.
        Recorded_PlayActivity v = Robolectric.buildActivity(Recorded_PlayActivity.class, new Intent().putExtra("singpath", video.getPath())).setup().get();
        assertEquals(View.GONE, v.findViewById(R.id.freedomsing_point).getVisibility());
        v.findViewById(R.id.freedomsing_result_play).performClick();
        VideoView view = v.findViewById(R.id.recordPlay_video);
        // The video view becomes visible and starts on play.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    /** The story circle from the story home: story works from the stand-in, one already downloaded opens to listen, another downloads and the stand-in counts it. */
    @Test
    public void storyCircleListsWorksPlaysDownloadedAndDownloads() throws IOException {
        UserDown d = new UserDown();
        d.setName("小红帽");
        d.setData_id("f2");
        d.setIsMusic(2);
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        // A download row for f2 with isMusic 2 is placed in table 2, so the story circle treats
        // that work as already downloaded.
        db.addDown(d, 2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // The home's third new tile opens the story circle.
        home.findViewById(R.id.main_new_rel3).performClick();
        MR_FanCricleActivity a = Robolectric.buildActivity(MR_FanCricleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("故事圈", text(a, R.id.title));
        // The circle's data request runs only when the recorded service starts are fed to
        // SystemDataService.
        KaraokeTest.runDataServices();
        ListView list = a.findViewById(R.id.fancricle_listView);
        // The test waits until both of the backend's story works are listed; the downloaded one
        // comes first.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("小红帽", ((MR_FanCricleDownloadVo) list.getAdapter().getItem(0)).getName());

        View downloaded = list.getAdapter().getView(0, null, list);
        // The downloaded row shows the score the backend gave that work.
        assertEquals("75", ((TextView) downloaded.findViewById(R.id.sing_point)).getText().toString());
        // On an already downloaded row, the button opens the work to listen (playtype 1) instead
        // of downloading it.
        downloaded.findViewById(R.id.songList_btn).performClick();
        Intent listen = shadowOf(a).getNextStartedActivity();
        assertEquals(1, listen.getIntExtra("playtype", 0));
        // The file is created at the path the listen intent names, so the video save screen can
        // open it.
        write(new File(listen.getStringExtra("recordFilepath")));
        MR_VideoSaveActivity s = Robolectric.buildActivity(MR_VideoSaveActivity.class, listen).setup().get();
        assertEquals("得分：75分", text(s, R.id.point_textview));
        // When listening, the re-record row is hidden.
        assertEquals(View.GONE, s.findViewById(R.id.reset_relayout).getVisibility());

        // The second row's button, for a work not yet downloaded, starts a download.
        list.getAdapter().getView(1, null, list).findViewById(R.id.songList_btn).performClick();
        // The download counts as done only when the row's isDown reaches 2 and the backend's third
        // circle entry shows a download count of "1".
        TestSupport.waitFor(() -> ((MR_FanCricleDownloadVo) list.getAdapter().getItem(1)).getIsDown() == 2
                && "1".equals(((JSONObject) server.BackendServer.db().getJSONArray("karaokeCircle").get(2)).getString("downloadcount")));
        // The downloaded work is kept in table 2 with an original path that exists on disk.
        assertTrue(db.queryDownLoad(2, 2).stream().anyMatch(u -> "f3".equals(u.getData_id()) && new File(u.getOriginal_path()).exists()));
        db.closeDB();
    }

    /**
     * Reads a view's text; the id must belong to a TextView, or the cast fails.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The save screen's name dialog, answered with that name. */
    private static void saveAs(Activity a, String name) {
        // Clicking save opens the name dialog, which is read back as the latest AlertDialog.
        a.findViewById(R.id.save_button).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_name)).setText(name);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the save, the toast or the finish posted by the positive button happen
        // before the caller's checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The local record of that file, of that type (1 recording, 2 point-sing), in that table. */
    private static UserRecord kept(int type, int table, String file) {
        // A fresh DBManager is opened for each lookup and closed in the finally block, even when a
        // match returns early.
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        try {
            for (UserRecord u : db.query(type, table)) if (file.equals(u.getSong_path())) return u;
        } finally {
            db.closeDB();
        }
        // The test fails with the file's path when no record in that type and table has it.
        throw new AssertionError("no record of " + file);
    }

    /**
     * Creates any missing parent folders and writes 1024 zero bytes, replacing an existing file,
     * then returns the same File so callers can chain it.
     */
    private static File write(File f) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[1024]); }
        return f;
    }
}
