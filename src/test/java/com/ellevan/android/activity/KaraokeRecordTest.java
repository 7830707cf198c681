/*
 * Robolectric tests that drive the karaoke screens end to end: recording audio, video and free
 * singing, naming and saving each take into the local record database, uploading a stored story to
 * the test backend, and playing records and lyric-timed songs. Most tests set external storage as
 * mounted and register media info with Robolectric's MediaPlayer shadow before a screen touches a
 * file, because the screens read the media files. Shared helpers keep the flow short: localRecord
 * writes a 2048-byte file and its table-2 row, rowOf finds that row in the records list, and
 * assertSavedAs runs any save screen's name dialog and checks the stored record. Tests that need a
 * signed-in parent log in against the test server started before each test and wait until the user
 * info arrives.
 */
package com.ellevan.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Looper;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONArray;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;
import com.video.android.activity.MusicPlayActivity;
import com.video.android.db.DBManager;
import com.video.android.entity.LrcInfo;
import com.video.android.entity.UserRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Recording through the host, the way KG_MusicStoryActivity's record tile opens it, and saving the take. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeRecordTest {

    @Before
    public void setUp() {
        // Starts the test backend before every test, since the login and upload tests talk to it.
        TestSupport.startServer();
    }

    /** Start and finish a recording, name it in the save screen: the take is a local record with the file recorded. */
    @Test
    public void recordedAudioIsSavedAsLocalRecord() {
        // The recorder needs mounted external storage to write its take.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        KG_AudioActivity rec = Robolectric.buildActivity(KG_AudioActivity.class, new Intent().putExtra("platform", 1)).setup().get();
        // The first click starts recording and the second stops it, which starts the save screen
        // checked below.
        rec.findViewById(R.id.opbutton).performClick();
        rec.findViewById(R.id.opbutton).performClick();
        // The recorder opens the save screen through the application context here, so the started
        // intent is read from the application shadow rather than the activity's.
        Intent save = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KG_AudioSaveActivity.class.getName(), save.getComponent().getClassName());
        String file = save.getStringExtra("recordFilepath");
        assertTrue(new File(file).exists());

        // Platform 1 makes the save screen store the take in table 1.
        assertSavedAs(KG_AudioSaveActivity.class, save, R.id.savebutton, 1, "我的小星星");
    }

    /** Record a video the way the audio screen's camera button opens it, then save it: a local story record with the video file. */
    @Test
    public void recordedVideoIsSavedAsLocalRecord() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera at id 0, plus the high-quality profile for that id below, lets the
        // video screen open the camera and configure its recorder under Robolectric.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_HIGH, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
        KG_AudioActivity audio = Robolectric.buildActivity(KG_AudioActivity.class, new Intent().putExtra("platform", 2)).setup().get();
        audio.findViewById(R.id.videoimage).performClick();
        // The video screen is built from the exact intent the audio screen's camera button
        // started, so the test follows the real hand-off.
        KG_VideoActivity rec = Robolectric.buildActivity(KG_VideoActivity.class, shadowOf(audio).getNextStartedActivity()).setup().get();
        SurfaceView surface = rec.findViewById(R.id.surface_camera);
        // Robolectric never creates the surface, so each registered callback is told it exists;
        // without this the preview and recording would not start.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        rec.findViewById(R.id.opbutton).performClick();
        rec.findViewById(R.id.opbutton).performClick();
        Intent save = shadowOf(rec).getNextStartedActivity();
        assertEquals(KG_VideoSaveActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(save.getStringExtra("recordFilepath").endsWith(".mp4"));
        // The video save screen, opened with platform 2, stores its take in table 2.
        assertSavedAs(KG_VideoSaveActivity.class, save, R.id.savebutton, 2, "我的故事");
    }

    /** Free singing records from the start; finishing opens its result screen, which saves the take as a local record. */
    @Test
    public void freeSingingIsSavedAsLocalRecord() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Free singing needs no extras and starts recording on its own, so one click on the finish
        // button ends the take.
        FreedomSingActivity sing = Robolectric.buildActivity(FreedomSingActivity.class, new Intent()).setup().get();
        sing.findViewById(R.id.freedomsing_finish).performClick();
        Intent result = shadowOf(sing).getNextStartedActivity();
        assertEquals(FreedomSing_ResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen receives a score of 35 in its point extra.
        assertEquals(35, result.getIntExtra("point", 0));
        assertSavedAs(FreedomSing_ResultActivity.class, result, R.id.freedomsing_result_save, 2, "自由唱");
    }

    /** The save screen's name dialog: the take becomes a record of the table its platform picks, and the screen closes. */
    private static void assertSavedAs(Class<? extends Activity> screen, Intent save, int saveButton, int table, String name) {
        String file = save.getStringExtra("recordFilepath");
        // Registering a 2500 ms media length lets the save screen prepare and time the file;
        // Robolectric's player does not know unregistered sources.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(2500, 0));
        Activity a = Robolectric.buildActivity(screen, save).setup().get();
        a.findViewById(saveButton).performClick();
        // The save button opens a name dialog, which is the latest dialog shown.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_name)).setText(name);
        // Confirming stores the record; the main looper is idled next so work posted by the save
        // runs before the database is read.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The record is matched by its file path; if none matches, kept stays null and the name
        // check fails with a NullPointerException.
        UserRecord kept = null;
        for (UserRecord u : new DBManager(a).query(1, table)) if (file.equals(u.getSong_path())) kept = u;
        assertEquals(name, kept.getName());
        // A successful save also closes the screen.
        assertTrue(a.isFinishing());
    }

    /** A parent uploads a recorded story from the little star home's records tile: the child is chosen, the stand-in keeps the work and the record shows uploaded. */
    @Test
    public void parentUploadsRecordedStoryForChosenChild() throws IOException {
        LoginActivityTest.login("13800000001", "parent123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The upload needs the parent's student list, which arrives after login, so the test waits
        // for it.
        TestSupport.waitFor(() -> app.getUserInfoVo() != null && app.getUserInfoVo().getStudentList() != null);
        File f = localRecord("小兔子乖乖");
        DBManager db = new DBManager(app);
        KG_UploadActivity a = Robolectric.buildActivity(KG_UploadActivity.class, new Intent().putExtra("platform", 2)).setup().get();
        // Clicking the row's upload control asks for confirmation first.
        rowOf(a, f).findViewById(R.id.recordList_upload).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirmation's handler show the child chooser before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 picks the second child, whose sid the backend must receive below.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        // The upload runs in the background, so the test waits until the backend stores the
        // karaokeUploads array.
        TestSupport.waitFor(() -> server.BackendServer.db().getJSONArray("karaokeUploads") != null);
        JSONArray kept = server.BackendServer.db().getJSONArray("karaokeUploads");
        assertEquals("小兔子乖乖", kept.getJSONObject(0).getString("name"));
        // The local record was created with type 1, and that type is sent with the upload.
        assertEquals("1", kept.getJSONObject(0).getString("type"));
        assertEquals(app.getUserInfoVo().getStudentList().get(1).getSid(), kept.getJSONObject(0).getString("uidOrStuId"));
        // The backend keeps a byte-count description of the uploaded file, which matches the 2048
        // bytes localRecord wrote.
        assertEquals("<2048 bytes>", kept.getJSONObject(0).getString("androidUpload"));
        // localRecord set isLoad to 1; the test waits for the same row to reach 2, the value this
        // screen writes once the upload succeeds.
        TestSupport.waitFor(() -> { for (UserRecord u : db.query(0, 2)) if (u.getSong_path().equals(f.getAbsolutePath())) return u.getIsLoad() == 2; return false; });
    }

    /** A recorded story played from the records list: its save screen opens in play mode, showing name and length, and plays. */
    @Test
    public void recordedStoryPlaysFromRecordsList() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivityTest.login("13800000001", "parent123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The records list needs a signed-in user of type 2.
        TestSupport.waitFor(() -> app.getUserInfoVo() != null && "2".equals(app.getUserInfoVo().getType()));
        File f = localRecord("拔萝卜");
        // 125500 ms is 125.5 s, that is 2 min 5.5 s; the title expects 02:06, so the half second
        // is rounded up.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(125500, 0));
        KG_UploadActivity list = Robolectric.buildActivity(KG_UploadActivity.class, new Intent().putExtra("platform", 2)).setup().get();
        // Clicking the name opens the save screen in play mode instead of starting an upload.
        rowOf(list, f).findViewById(R.id.sing_name).performClick();
        KG_AudioSaveActivity a = Robolectric.buildActivity(KG_AudioSaveActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("拔萝卜(02:06)", ((TextView) a.findViewById(R.id.musicname)).getText().toString());
        a.findViewById(R.id.playbutton).performClick();
        // Play state is read from the screen's private player field because the screen exposes no
        // getter.
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(a, "mMediaPlayer").isPlaying());
    }

    /** Singing over a downloaded song's accompaniment, as the played-songs list opens it: the lyrics load in time order, and the take goes to the save screen as a song of that name. */
    @Test
    public void singingOverAccompanimentShowsLyricsAndSavesTake() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The accompaniment, the listening track and the word file share the xxx base name in the
        // app's files directory.
        File music = new File(dir, "xxx_bz.mp3"), listen = new File(dir, "xxx.mp3"), words = new File(dir, "xxx.trc");
        try (FileOutputStream a = new FileOutputStream(music); FileOutputStream b = new FileOutputStream(listen); FileOutputStream w = new FileOutputStream(words)) {
            a.write(new byte[1024]);
            b.write(new byte[1024]);
            // The title tag is not a lyric line, and the line with two time tags becomes two
            // entries, so three entries result, in order 1.5 s, 5 s and 9 s; the line text follows
            // each tag, and the number in angle brackets before a word is its duration in
            // milliseconds.
            w.write("[ti:小星星]\n[00:05.00]<300>亮<200>晶晶\n[00:01.50][00:09.00]<400>一闪<300>一闪\n".getBytes("utf-8"));
        }
        for (File f : new File[] {music, listen}) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The wordFile extra names xxx.lrc, while only xxx.trc is written; the word timings
        // asserted below come from the .trc content.
        Intent played = new Intent().putExtra("singer", "儿歌").putExtra("singname", "小星星").putExtra("musicFile", music.getPath())
                .putExtra("listenFile", listen.getPath()).putExtra("wordFile", new File(dir, "xxx.lrc").getPath()).putExtra("platform", 1);
        KG_MusicAudioActivity a = Robolectric.buildActivity(KG_MusicAudioActivity.class, played).setup().get();
        List<LrcInfo> lyrics = ReflectionHelpers.getField(a, "list");
        assertEquals(3, lyrics.size());
        // 00:01.50 is 1500 ms, so the line listed second in the file sorts first.
        assertEquals(1500, (int) lyrics.get(0).getLrc_time());
        assertEquals("亮晶晶", lyrics.get(1).getInfo().trim());
        // For the 00:05.00 line, the expected 5500 equals 5000 plus the 300 and 200 word
        // durations.
        assertEquals(5500, (int) lyrics.get(1).getLrc().get(1).getTime());
        a.findViewById(R.id.opbutton).performClick();
        a.findViewById(R.id.opbutton).performClick();
        Intent save = shadowOf(a).getNextStartedActivity();
        assertEquals(KG_AudioSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals("小星星", save.getStringExtra("singname"));
        // A take sung over accompaniment with platform 1 reaches the save screen as platform 3.
        assertEquals(3, save.getIntExtra("platform", 0));
    }

    /** A story take of 2048 bytes kept as a local record (table 2), not yet uploaded. */
    private static File localRecord(String name) throws IOException {
        // The file lives in the app's files directory, which exists without external storage.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".m4a");
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[2048]); }
        UserRecord r = new UserRecord();
        r.setName(name);
        r.setSong_path(f.getAbsolutePath());
        r.setPoint("80");
        // isLoad 1 marks the record as not yet uploaded; the upload test waits for it to change to
        // 2.
        r.setIsLoad(1);
        r.setType(1);
        // The record goes into table 2, the one the records list reads with platform 2.
        new DBManager(RuntimeEnvironment.getApplication()).add(r, 2);
        return f;
    }

    /** The records list's row of that file. */
    private static View rowOf(KG_UploadActivity a, File f) {
        ListView list = a.findViewById(R.id.recordlist_listView);
        int row = 0;
        while (!f.getAbsolutePath().equals(((Map<?, ?>) list.getAdapter().getItem(row)).get("path"))) row++;
        // Builds the row view fresh from the adapter so its click handlers are bound to that row.
        return list.getAdapter().getView(row, null, list);
    }

    /** A recorded work played with its comments, through the host with a work and its file: the audio player takes the file's length and plays it; the video player shows and starts the video. */
    @Test
    public void recordedWorkPlaysAsAudioAndVideo() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivityTest.login("13800000001", "parent123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        TestSupport.waitFor(() -> app.getUserInfoVo() != null && "2".equals(app.getUserInfoVo().getType()));
        File f = localRecord("小星星");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2500, 0));
        com.video.android.data.MR_FanCricleDownloadVo work = new com.video.android.data.MR_FanCricleDownloadVo();
        work.setId("w1");
        // The same intent opens both the audio and the video player, carrying the work, its file,
        // platform 1 and the song name.
        Intent play = new Intent().putExtra("downloadVo", work).putExtra("recordFilepath", f.getAbsolutePath()).putExtra("platform", 1).putExtra("singname", "小星星");
        KG_AudioPlayActivity audio = Robolectric.buildActivity(KG_AudioPlayActivity.class, play).setup().get();
        // The 2500 ms length becomes a seek bar maximum of 3, so the player counts whole seconds
        // and rounds 2.5 up.
        assertEquals(3, ((SeekBar) audio.findViewById(R.id.timeseekbar)).getMax());
        audio.findViewById(R.id.playbutton).performClick();
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(audio, "mMediaPlayer").isPlaying());
        KG_VideoPlayActivity video = Robolectric.buildActivity(KG_VideoPlayActivity.class, play).setup().get();
        video.findViewById(R.id.playbutton).performClick();
        VideoView v = video.findViewById(R.id.videoview);
        assertEquals(View.VISIBLE, v.getVisibility());
        // The video view must be shown and in the started state after the play click.
        assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
    }

    /** The song player, opened as the point-sing save screens reopen it with the song's files: the lyrics load in time order. */
    @Test
    public void songPlayerLoadsLyrics() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File music = new File(dir, "yyy_bz.mp3"), listen = new File(dir, "yyy.mp3"), words = new File(dir, "yyy.trc");
        try (FileOutputStream a = new FileOutputStream(music); FileOutputStream b = new FileOutputStream(listen); FileOutputStream w = new FileOutputStream(words)) {
            a.write(new byte[1024]);
            b.write(new byte[1024]);
            // Without a title tag, the two time-tagged lines give two entries, sorted so the 1.5 s
            // line comes first.
            w.write("[00:05.00]<300>亮<200>晶晶\n[00:01.50]<400>一闪<300>一闪\n".getBytes("utf-8"));
        }
        for (File f : new File[] {music, listen}) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Unlike the singing test, the wordFile extra points at the .trc file that was actually
        // written.
        Intent song = new Intent().putExtra("singname", "小星星").putExtra("musicFile", music.getPath()).putExtra("listenFile", listen.getPath()).putExtra("wordFile", words.getPath());
        MusicPlayActivity a = Robolectric.buildActivity(MusicPlayActivity.class, song).setup().get();
        List<LrcInfo> lyrics = ReflectionHelpers.getField(a, "list");
        assertEquals(2, lyrics.size());
        assertEquals(1500, (int) lyrics.get(0).getLrc_time());
    }
}
