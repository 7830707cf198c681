/*
 * Tests the song screens: the list, downloading a song and opening its player, the
 * storage-permission request, uploading an audio take, karaoke over the accompaniment, and
 * recording and uploading a take on video. It also supplies the view-tree helpers used by the
 * other teach tests, one collecting visible text and one finding a row's download or play button
 * by song name. Every test marks external storage mounted with ShadowEnvironment. The recording
 * tests also fix media durations with ShadowMediaPlayer. Uploads are checked either on screen
 * under my songs or in the backend's JSON store under ownPaints.
 */
package com.renlario.im.ui.teach;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.teach.song.SongActivitys;
import com.renlario.im.ui.teach.song.TeachAudioKGRecordActivity;
import com.renlario.im.ui.teach.song.TeachAudioPlayActivity;
import com.renlario.im.ui.teach.song.TeachVideoKGRecordActivity;
import com.renlario.im.ui.teach.song.TeachVideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Songs: the teach tab's tile opens the song lists, filled from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SongTest {
    /**
     * Per-test shadow of the application; started Intents and granted permissions go through it.
     */
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Runs before every test, ahead of any login.
        TestSupport.startServer();
    }

    /**
     * Walks the tree depth-first and appends the text of each TextView that isShown, EditTexts
     * included; the list passed in is filled and returned. isShown needs the whole window
     * attached, which is why callers build screens with visible().
     */
    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    @Test
    public void teacherOpensTheSongList() {
        // the song lists need a mounted memory card with room on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage directory with StatFs, so space queries
        // on it return values.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MyTeach teach = PicBookTest.teachTab("13800000002", "teacher123");
        shadowApp.clearNextStartedActivities();
        // teach_layout13 is the songs tile.
        teach.findViewById(R.id.teach_layout13).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(SongActivitys.class.getName(), intent.getComponent().getClassName());
        Activity songs = Robolectric.buildActivity(SongActivitys.class, intent).setup().visible().get();
        // Waits on one title, then checks the second title without a wait, since both come from
        // the same load.
        waitFor(() -> texts(songs.getWindow().getDecorView(), new ArrayList<>()).contains("两只老虎"));
        assertTrue(texts(songs.getWindow().getDecorView(), new ArrayList<>()).contains("小星星"));
    }

    /** The button of the row that shows the song's name. */
    static View songButton(View view, String name) {
        // A view matches when it is shown, holds both ids, and its sing_name equals the name. An
        // outer view holding rows can match too, since findViewById returns the first id in its
        // subtree, and the button it returns then belongs to that same first row. The result is
        // the first match depth-first, or null if no row shows the name.
        if (view.findViewById(R.id.iv_download_play_song) != null && view.findViewById(R.id.sing_name) != null && view.isShown()
                && name.equals(((TextView) view.findViewById(R.id.sing_name)).getText().toString())) return view.findViewById(R.id.iv_download_play_song);
        // The recursion stops at the first child subtree that yields a button.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) { View b = songButton(((ViewGroup) view).getChildAt(i), name); if (b != null) return b; }
        return null;
    }

    /** A song of the list downloads (its sung track, accompaniment and lyrics) and then opens in the player. */
    @Test
    public void teacherDownloadsAndPlaysASong() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Write permission is granted up front, so the tap downloads rather than asking for
        // permission.
        shadowApp.grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        Activity songs = Robolectric.buildActivity(SongActivitys.class).setup().visible().get();
        waitFor(() -> songButton(songs.getWindow().getDecorView(), "小星星") != null);
        // The first tap downloads the song's files; the 下载完成 toast marks the end of the download.
        songButton(songs.getWindow().getDecorView(), "小星星").performClick();
        waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        shadowApp.clearNextStartedActivities();
        // With the files present, the same button opens the player.
        songButton(songs.getWindow().getDecorView(), "小星星").performClick();
        Intent play = PicBookTest.next(shadowApp);
        assertEquals(TeachAudioPlayActivity.class.getName(), play.getComponent().getClassName());
        // Each of the three extras must name a non-empty file. File.length() gives 0 for a missing
        // file, so a missing download also fails here.
        for (String file : new String[] {"musicFilepath", "listenFilepath", "wordFilepath"}) assertTrue(file, new File(play.getStringExtra(file)).length() > 0);
    }

    /** Storage refused once: the download button asks for it again instead of downloading without it. */
    @Test
    public void teacherWhoRefusedStorageOnceIsAskedAgain() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        shadowApp.denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Denied, with a rationale to be shown: this is the case of a user who refused once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        Activity songs = Robolectric.buildActivity(SongActivitys.class).setup().visible().get();
        waitFor(() -> songButton(songs.getWindow().getDecorView(), "小星星") != null);
        songButton(songs.getWindow().getDecorView(), "小星星").performClick();
        // The tap must request the permission again; the shadow records the last request made by
        // this activity.
        assertNotNull(shadowOf(songs).getLastRequestedPermission());
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(songs).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** A fresh recording, uploaded from its play screen under a title, is then among my songs. */
    @Test
    public void teacherUploadsARecordingToMySongs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        // Every media source reports 3000 ms, so the play screen sees a take with a duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File rec = File.createTempFile("rec", ".mp3");
        // A three-byte file serves as both the recording and the music; only its presence matters
        // here.
        Files.write(rec.toPath(), new byte[] {1, 2, 3});
        // The extras are the ones the play screen reads, with the values as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeachAudioPlayActivity.class)
                .putExtra("recordFilepath", rec.getPath()).putExtra("musicFilepath", rec.getPath())
                .putExtra("singname", "两只老虎").putExtra("sourceId", "301").putExtra("tag", "2");
        Activity play = Robolectric.buildActivity(TeachAudioPlayActivity.class, intent).setup().get();
        play.findViewById(R.id.uploadlayout).performClick();
        // Upload first asks for a title in a dialog; the EditText is found inside that dialog.
        AlertDialog title = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) title.findViewById(R.id.editText)).setText("我唱的两只老虎");
        title.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The play screen finishes once the upload completes, so this wait orders it before the
        // list is opened.
        waitFor(play::isFinishing);

        Activity songs = Robolectric.buildActivity(SongActivitys.class).setup().visible().get();
        // rb2 switches to my songs, where the uploaded title must appear.
        songs.findViewById(R.id.rb2).performClick();
        waitFor(() -> texts(songs.getWindow().getDecorView(), new ArrayList<>()).contains("我唱的两只老虎"));
    }

    /** "我要唱" on a song opens karaoke over its accompaniment with the lyrics (the song's .trc) in time order;
     * finishing the take opens its play screen to upload it. */
    @Test
    public void teacherSingsAlongTheAccompaniment() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowApp.grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        File music = File.createTempFile("music", ".mp3"), lrc = File.createTempFile("words", ".trc");
        Files.write(music.toPath(), new byte[] {1, 2, 3});
        // The lyric lines are written out of time order: 00:02 comes before 00:01. The karaoke
        // screen still shows 小星星, at one second, as its first line.
        Files.write(lrc.toPath(), "[ti:小星星]\n[00:02.00]一闪一闪亮晶晶\n[00:01.00]小星星\n".getBytes("UTF-8"));
        // wordFilepath names a .lrc path that was never written; only the .trc file beside it
        // holds the lyrics, and the karaoke screen still shows them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeachAudioPlayActivity.class)
                .putExtra("musicFilepath", music.getPath()).putExtra("wordFilepath", lrc.getPath().replace(".trc", ".lrc"))
                .putExtra("singname", "小星星").putExtra("sourceId", "302").putExtra("tag", "1");
        Activity play = Robolectric.buildActivity(TeachAudioPlayActivity.class, intent).setup().get();
        shadowApp.clearNextStartedActivities();
        // talklayout is 我要唱 and opens karaoke with this song's files.
        play.findViewById(R.id.talklayout).performClick();
        Intent sing = PicBookTest.next(shadowApp);
        assertEquals(TeachAudioKGRecordActivity.class.getName(), sing.getComponent().getClassName());
        Activity kg = Robolectric.buildActivity(TeachAudioKGRecordActivity.class, sing).setup().get();
        kg.findViewById(R.id.beginorfinishlayout).performClick();
        // Starting and then resetting must leave the first timed lyric on screen, which the next
        // line checks.
        kg.findViewById(R.id.resetlayout).performClick();
        assertEquals("小星星", ((TextView) kg.findViewById(R.id.musicPlay_tv1)).getText().toString().trim());
        // Start again, then finish; finishing opens the take's play screen.
        kg.findViewById(R.id.beginorfinishlayout).performClick();
        kg.findViewById(R.id.beginorfinishlayout).performClick();
        Intent take = PicBookTest.next(shadowApp);
        assertEquals(TeachAudioPlayActivity.class.getName(), take.getComponent().getClassName());
        // The take comes back tagged 2 as an m4a recording, ready to upload from its play screen.
        assertEquals("2", take.getStringExtra("tag"));
        assertTrue(take.getStringExtra("recordFilepath").endsWith(".m4a"));
    }

    /** From karaoke the camera button records the take on video; its play screen uploads it as a video song, which plays back from my songs. */
    @Test
    public void teacherSingsOnVideoAndUploadsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowApp.grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        File music = File.createTempFile("music", ".mp3");
        Files.write(music.toPath(), new byte[] {1, 2, 3});
        // Karaoke is started directly from an Intent, without going through a play screen.
        Activity kg = Robolectric.buildActivity(TeachAudioKGRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeachAudioKGRecordActivity.class)
                .putExtra("musicFilepath", music.getPath()).putExtra("singname", "两只老虎").putExtra("sourceId", "301")).setup().get();
        shadowApp.clearNextStartedActivities();
        // The camera button opens the video karaoke screen.
        kg.findViewById(R.id.videoimage).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(TeachVideoKGRecordActivity.class.getName(), intent.getComponent().getClassName());
        Activity camera = Robolectric.buildActivity(TeachVideoKGRecordActivity.class, intent).setup().get();
        // Fires the camera surface's creation through DiyTest's helper before recording starts.
        DiyTest.surfaceCreated(camera.findViewById(R.id.surface_camera));
        camera.findViewById(R.id.beginorfinishlayout).performClick();
        // The button label switches to 完成录制 while recording, so the next click finishes the take.
        assertEquals("完成录制", ((TextView) camera.findViewById(R.id.beginorfinishtextview)).getText().toString());
        camera.findViewById(R.id.beginorfinishlayout).performClick();
        Intent take = PicBookTest.next(shadowApp);
        assertEquals(TeachVideoPlayActivity.class.getName(), take.getComponent().getClassName());
        // The take's folder may not exist yet, since nothing was written there.
        File video = new File(take.getStringExtra("recordFilepath"));
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[] {1, 2, 3}); // Robolectric's recorder writes no file

        Activity play = Robolectric.buildActivity(TeachVideoPlayActivity.class, take).setup().get();
        play.findViewById(R.id.uploadlayout).performClick();
        AlertDialog title = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) title.findViewById(R.id.editText)).setText("我的两只老虎视频");
        title.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(play::isFinishing);
        JSONArray own = server.BackendServer.db().getJSONArray("ownPaints");
        JSONObject kept = own.getJSONObject(own.size() - 1);
        // The three fields are joined into one string so a single assertion checks the title, a
        // videoType of 3 and the sourceId together.
        assertEquals("我的两只老虎视频 3 301", kept.getString("paintName") + " " + kept.getString("videoType") + " " + kept.getString("sourceId"));

        // from my songs the take downloads back from the file server and opens in the video player
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Built after the upload, so my songs loads the new row.
        Activity songs = Robolectric.buildActivity(SongActivitys.class).setup().visible().get();
        songs.findViewById(R.id.rb2).performClick();
        waitFor(() -> songButton(songs.getWindow().getDecorView(), "我的两只老虎视频") != null);
        // The first tap downloads the take from the file server; the same toast marks the end of
        // the download.
        songButton(songs.getWindow().getDecorView(), "我的两只老虎视频").performClick();
        waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        shadowApp.clearNextStartedActivities();
        songButton(songs.getWindow().getDecorView(), "我的两只老虎视频").performClick();
        Intent again = PicBookTest.next(shadowApp);
        assertEquals(TeachVideoPlayActivity.class.getName(), again.getComponent().getClassName());
        // The three bytes written before upload come back as a three-byte file, so the take made
        // the round trip intact.
        assertEquals(3, new File(again.getStringExtra("musicFilepath")).length());
    }
}
