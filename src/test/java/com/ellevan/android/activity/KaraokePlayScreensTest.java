/*
 * Exercises karaoke screens under Robolectric. Each test builds an activity with the Intent extras
 * its caller would send, clicks its views, and checks the next started Intent, dialogs, toasts,
 * shared preferences, DBManager rows and shadowed recorder and camera state. Helpers seed the
 * state the screens read: file writes small local files, download stores a UserDown row, camera
 * registers a back camera with a profile, and pick and answer play back a file picker's result
 * through a content resolver cursor. Tests that reach the data service click, call
 * KaraokeTest.runDataServices, then poll with waitFor until the asynchronous result appears.
 * Private fields such as the recorders are read by reflection, so renaming them breaks these
 * tests.
 */
package com.ellevan.android.activity;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.video.android.activity.PlayedActivity;
import com.video.android.data.MR_FanCricleDownloadVo;
import com.video.android.data.MR_FriendCommentVo;
import com.video.android.db.DBManager;
import com.video.android.entity.UserDown;
import com.video.android.entity.UserRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The karaoke login, downloaded-songs lists, work comments and the video recording screens, through the host with their callers' extras. */
@RunWith(RobolectricTestRunner.class)
public class KaraokePlayScreensTest {

    /**
     * Runs before every test: it starts the backend and reports external storage as mounted. A
     * test that wants no storage card overrides this state afterwards.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The karaoke login, as the register screen's back button opens it: an empty password is asked for, a wrong one refused; the right one keeps the user's id and opens the karaoke home. */
    @Test
    public void loginChecksPasswordAndOpensHome() {
        // An empty Intent, as the register screen's back button sends it.
        UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class, new Intent()).setup().get();
        EditText password = a.findViewById(R.id.password);
        ((EditText) a.findViewById(R.id.username)).setText("13800000002");
        // Clicking with the password left empty raises the alert that message() reads.
        a.findViewById(R.id.userlgin_btn).performClick();
        assertEquals("密码不能为空", message());
        password.setText("teacher");
        a.findViewById(R.id.userlgin_btn).performClick();
        // Each click that reaches the data service is followed by runDataServices and then a
        // waitFor on its result.
        KaraokeTest.runDataServices();
        // Uses startsWith because the refusal text may carry more after its opening words.
        waitFor(() -> message().startsWith("您的账号或者密码有错误"));
        // A refused login starts no screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        password.setText("teacher123");
        a.findViewById(R.id.userlgin_btn).performClick();
        KaraokeTest.runDataServices();
        // A successful login finishes the login screen; waitFor polls until it does.
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The login id is kept under userId in the userInfo preferences, while no password key is
        // written.
        assertEquals("13800000002", a.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userId", ""));
        assertFalse(a.getSharedPreferences("userInfo", Context.MODE_PRIVATE).contains("password"));
    }

    /**
     * Returns the text of the most recent AlertDialog, so it reflects only the last dialog shown;
     * String.valueOf turns a null message into the text null.
     */
    private static String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Downloaded songs, as the little star home's tile opens them (platform 1): a song sings over its accompaniment; deleting drops the row, the stored download and its files. */
    @Test
    public void downloadedSongsSingAndDelete() throws IOException {
        // Accompaniment and original files, stored for platform 1 with isMusic 1.
        File acc = file("p1_bz.mp3"), orig = file("p1.mp3");
        download(1, "小星星", acc, orig, 1);
        // The platform extra selects the title and which stored downloads the list shows.
        KG_PlayedActivity a = Robolectric.buildActivity(KG_PlayedActivity.class, new Intent().putExtra("platform", 1)).setup().get();
        assertEquals("已点歌曲", ((TextView) a.findViewById(R.id.title)).getText().toString());
        ListView list = a.findViewById(R.id.playedList_listView);
        View row = rowOf(list, "小星星");
        row.findViewById(R.id.songList_btn).performClick();
        // Singing passes the accompaniment as musicFile and the original as listenFile.
        Intent sing = shadowOf(a).getNextStartedActivity();
        assertEquals(KG_MusicAudioActivity.class.getName(), sing.getComponent().getClassName());
        assertEquals(acc.getPath(), sing.getStringExtra("musicFile"));
        assertEquals(orig.getPath(), sing.getStringExtra("listenFile"));

        // The count is taken before deleting, so the loss of exactly one row can be checked.
        int before = list.getAdapter().getCount();
        row.findViewById(R.id.songList_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the confirm click posted, before the list is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before - 1, list.getAdapter().getCount());
        // Deleting removes both files from disk.
        assertFalse(acc.exists() || orig.exists());
        // The stored download row is gone as well; the loop fails on any remaining row with this
        // name.
        for (UserDown d : new DBManager(a).queryDownLoad(0, 1)) assertFalse("小星星".equals(d.getName()));
    }

    /** A downloaded story video (platform 2) plays in the video save screen; in the older list a recorded song plays in the recorded-work player. */
    @Test
    public void downloadedTakesOpenTheirPlayers() throws IOException {
        File story = file("s1.mp4");
        // A story with no accompaniment, so the null becomes an empty path, stored with isMusic 0.
        download(2, "拔萝卜", null, story, 0);
        KG_PlayedActivity a = Robolectric.buildActivity(KG_PlayedActivity.class, new Intent().putExtra("platform", 2)).setup().get();
        assertEquals("已点故事", ((TextView) a.findViewById(R.id.title)).getText().toString());
        rowOf(a.findViewById(R.id.playedList_listView), "拔萝卜").findViewById(R.id.songList_btn).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(KG_VideoSaveActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(story.getPath(), play.getStringExtra("recordFilepath"));
        // Stories open the save screen with playtype 1.
        assertEquals(1, play.getIntExtra("playtype", 0));

        File take = file("t1.mp3");
        // A platform 1 row with isMusic 0, which the older list screen shows.
        download(1, "两只老虎", null, take, 0);
        // The older list screen takes no extras.
        PlayedActivity old = Robolectric.buildActivity(PlayedActivity.class, new Intent()).setup().get();
        rowOf(old.findViewById(R.id.playedList_listView), "两只老虎").findViewById(R.id.songList_btn).performClick();
        play = shadowOf(old).getNextStartedActivity();
        assertEquals(Recorded_PlayActivity.class.getName(), play.getComponent().getClassName());
        // The recorded-work player receives the original path as singpath.
        assertEquals(take.getPath(), play.getStringExtra("singpath"));
    }

    /**
     * Writes 1024 zero bytes into the app files folder, replacing any file of that name, so the
     * file exists for the deletion checks.
     */
    private static File file(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[1024]); }
        return f;
    }

    /** A download as the song list's download keeps it. */
    private static void download(int platform, String name, File accompany, File original, int isMusic) {
        UserDown d = new UserDown();
        d.setName(name);
        d.setSonger("儿歌");
        d.setData_id(name);
        d.setAccompany_path(accompany == null ? "" : accompany.getPath());
        d.setOriginal_path(original.getPath());
        d.setLyrics_path("");
        d.setIsMusic(isMusic);
        new DBManager(RuntimeEnvironment.getApplication()).addDown(d, platform);
    }

    private static View rowOf(ListView list, String name) {
        // Scans the items from the first, comparing each map's name key, then builds a fresh row
        // view with no view to recycle.
        int row = 0;
        while (!name.equals(((Map<?, ?>) list.getAdapter().getItem(row)).get("name"))) row++;
        return list.getAdapter().getView(row, null, list);
    }

    private static int rows(ListView list) {
        // Counts only the data rows: header and footer views the list adds are subtracted, which
        // is also why comment items are read from index getHeaderViewsCount().
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A work's comments, opened with the work as the friend circle has it: the work and its comments load from the stand-in; an empty comment is refused, a comment sent is kept and heads the reloaded list. */
    @Test
    public void workCommentsLoadAndTakeComment() {
        // The user id must be stored before the screen opens, because the sent comment carries it
        // as userName.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userId", "13800000001").commit();
        MR_FanCricleDownloadVo work = new MR_FanCricleDownloadVo();
        work.setId("w1");
        work.setName("小星星");
        work.setCname("王老师");
        work.setPath("works/w1.mp3");
        work.setPoint("88");
        // The work travels as a Serializable extra named downloadVo.
        KG_FriendCricleCommentsActivity a = Robolectric.buildActivity(KG_FriendCricleCommentsActivity.class, new Intent().putExtra("downloadVo", work)).setup().get();
        // Loading the work's comments is a data-service request, so the services run before
        // waiting.
        KaraokeTest.runDataServices();
        ListView list = a.findViewById(R.id.xlistView);
        // The backend holds one comment for w1 at first.
        waitFor(() -> rows(list) == 1);
        assertEquals("唱得真好", ((MR_FriendCommentVo) list.getAdapter().getItem(list.getHeaderViewsCount())).getCom_contents());
        // The score 88 is shown with the score suffix.
        assertEquals("88分", ((TextView) a.findViewById(R.id.sing_point)).getText().toString());
        // With type left unset, the screen labels the work as a song.
        assertEquals("(歌曲)", ((TextView) a.findViewById(R.id.sing_type)).getText().toString());

        // An empty comment is refused with a toast.
        a.findViewById(R.id.album_comment_send_btn).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.album_comment_content_et)).setText("好听");
        a.findViewById(R.id.album_comment_send_btn).performClick();
        KaraokeTest.runDataServices();
        // Polls the backend's karaokeComments array until it holds the sent text, tied to work w1
        // and the stored user id.
        waitFor(() -> server.BackendServer.db().getJSONArray("karaokeComments").stream().anyMatch(c -> "好听".equals(((JSONObject) c).getString("com_contents"))
                && "w1".equals(((JSONObject) c).getString("resId")) && "13800000001".equals(((JSONObject) c).getString("userName"))));
        // The reload is another request, so the services run again on every poll until the list
        // has two rows.
        waitFor(() -> { KaraokeTest.runDataServices(); return rows(list) == 2; });
        // The new comment heads the list.
        assertEquals("好听", ((MR_FriendCommentVo) list.getAdapter().getItem(list.getHeaderViewsCount())).getCom_contents());
    }

    /** One camera with a recording profile. */
    static void camera() {
        // Registers one back-facing camera at index 0 and a QUALITY_HIGH profile for it (640 by
        // 480 at 30 frames per second, with 44100 Hz mono audio). Screens that open the camera and
        // read its profile then find both.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_HIGH, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
    }

    static void surfaceCreated(SurfaceView surface) {
        // Robolectric creates no real surface, so the callbacks registered on the fake holder are
        // called by hand; surfaceDestroyed does the same for teardown.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
    }

    static void surfaceDestroyed(SurfaceView surface) {
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceDestroyed(surface.getHolder());
    }

    /** Free singing on video, as the free-singing screen's video button opens it: the take records to an .mp4, finishing shows its score, and saving keeps it as a local record. */
    @Test
    public void freeSingingVideoIsRecordedAndSaved() {
        // The camera must be registered before the screen is built.
        camera();
        FreedomSingActivity sing = Robolectric.buildActivity(FreedomSingActivity.class, new Intent()).setup().get();
        sing.findViewById(R.id.freedomsing_video).performClick();
        // Built from the Intent the free-singing screen started, so it receives exactly those
        // extras.
        FreedomSing_VideoActivity rec = Robolectric.buildActivity(FreedomSing_VideoActivity.class, shadowOf(sing).getNextStartedActivity()).setup().get();
        // The surface must exist before recording starts.
        surfaceCreated(rec.findViewById(R.id.idView));
        rec.findViewById(R.id.freedomsing_parse).performClick();
        // The recorder is read from a private field by reflection.
        MediaRecorder recorder = ReflectionHelpers.getField(rec, "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertNotNull(shadowOf(recorder).getCamera());
        rec.findViewById(R.id.freedomsing_finish).performClick();
        Intent result = shadowOf(rec).getNextStartedActivity();
        assertEquals(FreedomSing_VideoResultActivity.class.getName(), result.getComponent().getClassName());
        String file = result.getStringExtra("recordFilepath");
        // The path handed on is the recorder's own output path, and it ends in .mp4.
        assertEquals(shadowOf(recorder).getOutputPath(), file);
        assertTrue(file.endsWith(".mp4"));

        // The score 71 is added to the same Intent the recording screen sent.
        FreedomSing_VideoResultActivity r = Robolectric.buildActivity(FreedomSing_VideoResultActivity.class, result.putExtra("point", 71)).setup().get();
        assertEquals("得分：71分", ((TextView) r.findViewById(R.id.freedomsing_point)).getText().toString());
        assertEquals("综合评价：优秀", ((TextView) r.findViewById(R.id.freedomsing_pingjia)).getText().toString());
        r.findViewById(R.id.freedomsing_result_save).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_name)).setText("自由唱视频");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the save that the dialog's positive button posted, before the database is queried.
        shadowOf(Looper.getMainLooper()).idle();
        UserRecord kept = null;
        // Finds the stored record by its song path among the records that query(1, 2) returns.
        for (UserRecord u : new DBManager(r).query(1, 2)) if (file.equals(u.getSong_path())) kept = u;
        assertEquals("自由唱视频", kept.getName());
        assertEquals("71", kept.getPoint());
        // Saving closes the result screen.
        assertTrue(r.isFinishing());
    }

    /** Free singing without a storage card: the video button still switches to the video screen. */
    @Test
    public void freeSingingWithoutStorageSwitchesToVideo() {
        // Overrides the mounted state set in setUp.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        FreedomSingActivity sing = Robolectric.buildActivity(FreedomSingActivity.class, new Intent()).setup().get();
        sing.findViewById(R.id.freedomsing_video).performClick();
        assertEquals(FreedomSing_VideoActivity.class.getName(), shadowOf(sing).getNextStartedActivity().getComponent().getClassName());
        // The free-singing screen also finishes after starting the video screen.
        assertTrue(sing.isFinishing());
    }

    /** Free singing on video, left and returned to before recording: the take still records and finishing opens its result. */
    @Test
    public void freeSingingVideoRecordsAfterLeavingAndReturning() {
        camera();
        FreedomSing_VideoActivity rec = Robolectric.buildActivity(FreedomSing_VideoActivity.class, new Intent()).setup().get();
        SurfaceView surface = rec.findViewById(R.id.idView);
        surfaceCreated(surface);
        // Create, destroy, create stands for leaving the screen and coming back before recording.
        surfaceDestroyed(surface);
        surfaceCreated(surface);
        rec.findViewById(R.id.freedomsing_parse).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(rec, "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        rec.findViewById(R.id.freedomsing_finish).performClick();
        assertEquals(FreedomSing_VideoResultActivity.class.getName(), shadowOf(rec).getNextStartedActivity().getComponent().getClassName());
    }

    /** Free singing on video, left mid-take (its surface goes away): the recorder and the camera are released, not kept. */
    @Test
    public void freeSingingVideoLeftMidTakeReleasesRecorder() {
        camera();
        FreedomSing_VideoActivity rec = Robolectric.buildActivity(FreedomSing_VideoActivity.class, new Intent()).setup().get();
        SurfaceView surface = rec.findViewById(R.id.idView);
        surfaceCreated(surface);
        rec.findViewById(R.id.freedomsing_parse).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(rec, "mMediaRecorder");
        Camera camera = ReflectionHelpers.getField(rec, "camera");
        // Destroying the surface during a take releases both the recorder and the camera.
        surfaceDestroyed(surface);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertTrue(shadowOf(camera).isReleased());
    }

    /** Free singing on video, finish tapped before recording: the screen stays, ready to record. */
    @Test
    public void freeSingingVideoFinishBeforeRecordingKeepsScreen() {
        camera();
        FreedomSing_VideoActivity rec = Robolectric.buildActivity(FreedomSing_VideoActivity.class, new Intent()).setup().get();
        surfaceCreated(rec.findViewById(R.id.idView));
        // Tapping finish before any recording opens nothing and keeps the record button visible.
        rec.findViewById(R.id.freedomsing_finish).performClick();
        assertFalse(rec.isFinishing());
        assertEquals(View.VISIBLE, rec.findViewById(R.id.freedomsing_parse).getVisibility());
    }

    /** Singing a downloaded song on video, as the singing screen's camera button opens it: the song's name, length and lyrics load, recording starts the camera, and finishing opens the save screen with the .mp4 take. */
    @Test
    public void songVideoRecordsAndGoesToSave() throws IOException {
        camera();
        // The lyrics file sits in the same folder as the music files.
        File music = file("v_bz.mp3"), listen = file("v.mp3"), words = new File(music.getParent(), "v.trc");
        // The two lines are written out of time order. The assertion that the first entry is 1500
        // ms, from 00:01.50, shows the screen orders them by time.
        try (FileOutputStream w = new FileOutputStream(words)) { w.write("[00:05.00]<300>亮<200>晶晶\n[00:01.50]<400>一闪<300>一闪\n".getBytes("utf-8")); }
        // Each file is reported to the media player as lasting 60000 ms, which shows as 01:00
        // beside the name.
        for (File f : new File[] {music, listen}) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent song = new Intent().putExtra("singer", "儿歌").putExtra("singname", "小星星").putExtra("musicFile", music.getPath())
                .putExtra("listenFile", listen.getPath()).putExtra("wordFile", words.getPath()).putExtra("platform", 1);
        KG_MusicAudioActivity audio = Robolectric.buildActivity(KG_MusicAudioActivity.class, song).setup().get();
        // The camera button starts the video screen with the song's extras.
        audio.findViewById(R.id.videoimage).performClick();
        KG_MusicVideoActivity v = Robolectric.buildActivity(KG_MusicVideoActivity.class, shadowOf(audio).getNextStartedActivity()).setup().get();
        surfaceCreated(v.findViewById(R.id.surface_camera));
        assertEquals("小星星 (01:00)", ((TextView) v.findViewById(R.id.musicname)).getText().toString());
        assertEquals(1500, (int) ReflectionHelpers.<List<com.video.android.entity.LrcInfo>>getField(v, "list").get(0).getLrc_time());
        // The same button starts the take and, clicked again, stops it.
        v.findViewById(R.id.opbutton).performClick();
        // The recorder lives inside the mr_Video object.
        MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(v, "mr_Video"), "mediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertNotNull(shadowOf(recorder).getCamera());
        v.findViewById(R.id.opbutton).performClick();
        Intent save = shadowOf(v).getNextStartedActivity();
        assertEquals(KG_VideoSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(shadowOf(recorder).getOutputPath(), save.getStringExtra("recordFilepath"));
        assertTrue(save.getStringExtra("recordFilepath").endsWith(".mp4"));
        // The save screen receives platform 3, although the song came in with platform 1.
        assertEquals(3, save.getIntExtra("platform", 0));
    }

    /** The recorder test screen: recording goes from the camera to bbbbb.mp4 on the storage root; stop ends it and says so. */
    @Test
    public void testRecorderRecordsAndStops() {
        // No camera is registered here, unlike in the other recording tests.
        FreedomViewActivity a = Robolectric.buildActivity(FreedomViewActivity.class, new Intent()).setup().get();
        a.findViewById(R.id.record).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(a, "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // The assertion fixes only the file name, not its folder.
        assertTrue(shadowOf(recorder).getOutputPath().endsWith("/bbbbb.mp4"));
        a.findViewById(R.id.stop).performClick();
        // Stopping shows a toast and leaves the recorder released.
        assertEquals("录音停止", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    /** The mixer test screen (both copies): the accompaniment and original chosen in the file picker fill their fields; start plays the accompaniment (its length reported) and records the microphone to the take named in the output field; pause stops the recording. */
    @Test
    public void mixerRecordsOverChosenTracks() throws IOException {
        File ban = file("m_bz.mp3"), yuan = file("m.mp3");
        // Each file gets one AAC track at 44100 Hz stereo, and its duration of 60000000 µs reads
        // back as 60000 ms.
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 60000000L);
        for (File f : new File[] {ban, yuan}) ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), format, new byte[0]);
        Activity a = mixerRecording(KGeActivity.class, ban, yuan);
        assertEquals(yuan.getPath(), ((EditText) a.findViewById(R.id.etyuan)).getText().toString());
        // The take is named after the accompaniment, with .mp3 replaced by .aac.
        String take = ban.getPath().replace(".mp3", ".aac");
        assertEquals(take, ((EditText) a.findViewById(R.id.etoutput)).getText().toString());
        assertEquals(take, shadowOf(recorder(a)).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder(a)).getState());
        assertEquals(60000L, (long) ReflectionHelpers.getField(a, "duration"));
        a.findViewById(R.id.kge_pause).performClick();
        // Pausing clears the recorder field.
        assertNull(recorder(a));

        // The second mixer copy is checked only for recording to the path in its output field.
        Activity old = mixerRecording(com.video.android.kgeplayer.KGeActivity.class, ban, yuan);
        assertEquals(((EditText) old.findViewById(R.id.etoutput)).getText().toString(), shadowOf(recorder(old)).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder(old)).getState());
    }

    /**
     * Picks both tracks and enters a bit rate of 128. It then starts and idles the main looper so
     * that the work the start click posted runs.
     */
    private static Activity mixerRecording(Class<? extends Activity> screen, File ban, File yuan) {
        Activity a = Robolectric.buildActivity(screen, new Intent()).setup().get();
        pick(a, R.id.kge_ban, ban);
        pick(a, R.id.kge_yuan, yuan);
        ((EditText) a.findViewById(R.id.etkbps)).setText("128");
        a.findViewById(R.id.kge_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The mixer test screen: an accompaniment without an extension names the take after it; an output chosen with the save button is where the take is recorded. */
    @Test
    public void mixerRecordsToChosenOutput() throws IOException {
        // The accompaniment here has no extension, so the default take is its path plus .aac.
        File ban = file("k_bz"), yuan = file("k.mp3"), take = new File(ban.getParent(), "take.aac");
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        for (File f : new File[] {ban, yuan}) ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), format, new byte[0]);
        KGeActivity a = Robolectric.buildActivity(KGeActivity.class, new Intent()).setup().get();
        pick(a, R.id.kge_ban, ban);
        assertEquals(ban.getPath() + ".aac", ((EditText) a.findViewById(R.id.etoutput)).getText().toString());
        pick(a, R.id.kge_yuan, yuan);
        // Calls the save handler directly; it starts the picker for an output file, which the next
        // line answers.
        a.save(null);
        answer(a, take);
        ((EditText) a.findViewById(R.id.etkbps)).setText("128");
        a.findViewById(R.id.kge_start).performClick();
        // The chosen file replaces the default take path.
        assertEquals(take.getPath(), shadowOf(recorder(a)).getOutputPath());
    }

    /** The mixer test screen (both copies): the file chosen with the AV button shows in its field. */
    @Test
    public void mixerShowsChosenAVFile() throws IOException {
        File av = file("v.mp4");
        // Both mixer copies must show the picked AV file in the same field.
        for (Class<? extends Activity> mixer : Arrays.asList(KGeActivity.class, com.video.android.kgeplayer.KGeActivity.class)) {
            Activity a = Robolectric.buildActivity(mixer, new Intent()).setup().get();
            a.findViewById(R.id.kge_av).performClick();
            answer(a, av);
            assertEquals(av.getPath(), ((EditText) a.findViewById(R.id.etav)).getText().toString());
        }
    }

    /**
     * Returns the recorder kept inside audioPlayAndRecord, which is null once paused.
     */
    private static MediaRecorder recorder(Activity a) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(a, "audioPlayAndRecord"), "mediaRecorder");
    }

    /** The file picker's answer: a media store address that resolves to the file's path. */
    private static void pick(Activity a, int button, File f) {
        a.findViewById(button).performClick();
        answer(a, f);
    }

    private static void answer(Activity a, File f) {
        // Builds a one-row cursor whose DATA column holds the file path, reached through a URI
        // built from the file name; two files with the same name would share that URI.
        Uri uri = Uri.parse("content://picker/" + f.getName());
        MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
        c.addRow(new Object[] {f.getPath()});
        // Only moveToFirst, getColumnIndexOrThrow and getString are forwarded to the MatrixCursor;
        // any other cursor call gets BaseCursor's behaviour.
        shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return c.moveToFirst(); }
            @Override public int getColumnIndexOrThrow(String column) { return c.getColumnIndexOrThrow(column); }
            @Override public String getString(int column) { return c.getString(column); }
        });
        // Delivers RESULT_OK with that URI under the request code of the last
        // startActivityForResult, so the screen treats it as the answer to its own request.
        shadowOf(a).callOnActivityResult(shadowOf(a).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent().setData(uri));
    }
}
