/*
 * Drives the older media activities under Robolectric against the in-process BackendServer,
 * asserting on what its db() keeps, on started intents and on toasts. The competition tests share
 * one path: take() writes a 512-byte file and builds the save intent, save() opens a save screen
 * and answers its name dialog, and enter() then runs the SystemDataService the screen started and
 * checks the kept entry. The failure tests swap or remove BackendServer routes or stop the server,
 * and restore them in finally blocks so the tests after them meet the normal backend. The Movie
 * helper holds a player screen's clip loading on a latch, so each test chooses when that load
 * ends.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.renlario.im.R;
import com.renlario.im.app.action.ImageEditAction;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.ui.me.order.PayMessageActivity;
import com.renlario.im.vo.InfomationVo;
import com.renlario.im.vo.SignResultVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.TogetherPlayVo;
import com.video.android.service.SystemDataService;
import com.video.android.utils.ZipUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;

import server.BackendServer;

/** Older media screens: competition takes recorded and entered, a short video recorded into a growth record, the picture tools, a video played, a trip paid, a work's comments. */
@RunWith(RobolectricTestRunner.class)
public class OldMediaScreensTest {

    @Test
    public void competitionVideoIsUploadedAndEntered() throws IOException {
        OldScreens.login("13800000001", "parent123");
        // Registers camera 0 and a QUALITY_HIGH camcorder profile for it with Robolectric's
        // shadows before the recording screen is opened.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_HIGH, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
        Competition_VideoActivity rec = open(Competition_VideoActivity.class, new Intent().putExtra("platform", 2).putExtra("resId", "31"));
        SurfaceView surface = rec.findViewById(R.id.surface_camera);
        // Calls surfaceCreated on each callback the screen registered with the fake surface
        // holder, which does not call them by itself; begin is clicked only after that.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        rec.findViewById(R.id.begin_button).performClick();
        rec.findViewById(R.id.finish_button).performClick();
        // Finishing the take starts the save screen; its intent carries the resId passed in and
        // the path the recording goes to.
        Intent save = shadowOf(rec).getNextStartedActivity();
        assertEquals("31", save.getStringExtra("resId"));
        try (FileOutputStream out = new FileOutputStream(save.getStringExtra("recordFilepath"))) { out.write(new byte[512]); } // what the camera recorded
        // enter() runs the rest: naming the take, the upload, the entry and the checks on what the
        // backend keeps.
        enter(Competition_VideoSaveActivity.class, save, "我的舞蹈");
    }

    @Test
    public void competitionSongIsUploadedAndEntered() throws IOException {
        OldScreens.login("13800000001", "parent123");
        // The song take gets a point extra of 80 besides what take() puts in.
        enter(Comtetition_SaveActivity.class, take("take.m4a").putExtra("point", 80), "我的歌");
        InfomationVo competition = new InfomationVo(); // as CompetionAtcivity hands it on
        competition.setCompetitionId(31);
        CompetitionThemeActivity theme = open(CompetitionThemeActivity.class, new Intent().putExtra("InfomationVo", competition));
        // Robolectric only records a started service, so the theme screen's load runs only when
        // the recorded SystemDataService intent is built into a service and started here by hand.
        Robolectric.buildService(SystemDataService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        waitShows(theme, "小明妈妈"); // the entry's singer
        waitShows(theme, "六一儿童画大赛");
    }

    @Test
    public void competitionEntryWithoutItsAddressIsListed() {
        OldScreens.login("13800000001", "parent123");
        // Seeds one entry for competition 31 whose wkUrl is empty; the theme screen must still
        // list it by its wkName.
        server.BackendServer.db().put("oldMediaEntries", JSONArray.parseArray("[{\"uid\": \"13800000001\", \"singId\": \"31\", \"wkUrl\": \"\", \"wkName\": \"我的歌\"}]"));
        InfomationVo competition = new InfomationVo();
        competition.setCompetitionId(31);
        CompetitionThemeActivity theme = open(CompetitionThemeActivity.class, new Intent().putExtra("InfomationVo", competition));
        Robolectric.buildService(SystemDataService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        waitShows(theme, "我的歌");
    }

    /** The file server answering an error status (no upload address: 404), then out of reach: each time each competition save screen tells that the take's upload failed (the song's closing its wait) and stays open. */
    @Test
    public void competitionUploadFailureIsShown() throws IOException {
        OldScreens.login("13800000001", "parent123");
        // ROUTES is read by reflection so the upload handler can be taken out and the same object
        // put back.
        Map<String, BackendServer.Handler> routes = ReflectionHelpers.getStaticField(BackendServer.class, "ROUTES");
        // remove returns the handler, which the finally block routes again; without that restore
        // the uploads of the tests that follow in this process could fail.
        BackendServer.Handler upload = routes.remove("/FileServer/upload");
        try {
            uploadFails();
        } finally {
            BackendServer.route("/FileServer/upload", upload);
        }
        // Second round: with the whole server stopped the upload cannot connect at all; start() in
        // the finally block brings it back for what follows.
        server.BackendServer.stop();
        try {
            uploadFails();
        } finally {
            server.BackendServer.start();
        }
    }

    /** Both competition save screens' takes sent while the file server fails them. */
    private static void uploadFails() throws IOException {
        // Toasts are counted first so that an earlier 上传失败 toast cannot satisfy the wait; only one
        // shown after this point does.
        int before = ShadowToast.shownToastCount();
        Comtetition_SaveActivity song = save(Comtetition_SaveActivity.class, take("take.m4a"), "我的歌");
        // For the song the wait dialog must also have closed; the video save screen is checked
        // only for its toast.
        waitFor(() -> ShadowToast.shownToastCount() > before && "上传失败".equals(ShadowToast.getTextOfLatestToast()) && !song.getWaitDialog().isShowing());
        int shown = ShadowToast.shownToastCount();
        Competition_VideoSaveActivity video = save(Competition_VideoSaveActivity.class, take("take.mp4"), "我的舞蹈");
        waitFor(() -> ShadowToast.shownToastCount() > shown && "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // Neither save screen finishes on a failed upload.
        assertFalse(song.isFinishing() || video.isFinishing());
    }

    /** The take up, the entry refused by the data service (a state other than 1), then the backend lost before the entry: each time the song's save screen closes its wait and tells so, staying open. */
    @Test
    public void competitionEntryFailureEndsTheWait() throws IOException {
        OldScreens.login("13800000001", "parent123");
        Map<String, BackendServer.Handler> routes = ReflectionHelpers.getStaticField(BackendServer.class, "ROUTES");
        // get, not remove: the original handler stays registered until route() replaces it with
        // the refusing one, and the finally block puts it back.
        BackendServer.Handler entry = routes.get("/togetherCompetition/");
        // Answers every call to this route with the JSON state "0", ZIP-compressed by ZipUtils and
        // then Base64-encoded.
        BackendServer.route("/togetherCompetition/", p -> new BackendServer.Raw(Base64.getEncoder().encodeToString(ZipUtils.compress("{\"state\":\"0\"}"))));
        try {
            Comtetition_SaveActivity song = save(Comtetition_SaveActivity.class, take("take.m4a"), "我的歌");
            // The upload itself still succeeds; this waits for the SystemDataService start that
            // follows it, which is peeked here and then taken and run on the next line.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
            Robolectric.buildService(SystemDataService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(song.getWaitDialog().isShowing() || song.isFinishing());
        } finally {
            BackendServer.route("/togetherCompetition/", entry);
        }
        // Second round with the normal entry route: the upload goes through, then the server is
        // stopped before the started service runs, so only the entry call meets a lost backend.
        Comtetition_SaveActivity song = save(Comtetition_SaveActivity.class, take("take.m4a"), "我的歌");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        server.BackendServer.stop();
        try {
            Robolectric.buildService(SystemDataService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            // A lost connection gives a different toast from a refused entry; the song screen's
            // wait dialog must be closed either way.
            waitFor(() -> "网络连接异常,请您稍后再尝试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(song.getWaitDialog().isShowing());
        } finally {
            server.BackendServer.start();
        }
    }

    /** A recorded take for competition 31, as its recording screen hands it to the save screen. */
    private static Intent take(String file) throws IOException {
        // Each call overwrites the file of that name in the app's files dir with 512 zero bytes,
        // so the path exists and has content.
        File take = new File(RuntimeEnvironment.getApplication().getFilesDir(), file);
        try (FileOutputStream out = new FileOutputStream(take)) { out.write(new byte[512]); }
        // platform 2 and resId "31" match competition 31, which the other tests look up and check
        // entries against.
        return new Intent().putExtra("recordFilepath", take.getPath()).putExtra("platform", 2).putExtra("resId", "31");
    }

    /** A save screen's name dialog answered: the take starts up to the file server. */
    private static <T extends Activity> T save(Class<T> screen, Intent save, String name) {
        // Registers a 2500 ms duration for the take's path, since Robolectric's MediaPlayer
        // rejects a data source that has no registered MediaInfo.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(save.getStringExtra("recordFilepath")), new ShadowMediaPlayer.MediaInfo(2500, 0));
        T a = open(screen, save);
        a.findViewById(R.id.save_button).performClick();
        // The save click shows a name dialog, taken here as the latest AlertDialog.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_name)).setText(name);
        // The positive button starts the upload; save() returns without waiting for it, so callers
        // wait on toasts or on the started service.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return a;
    }

    /** A save screen's name dialog: the take goes up to the file server, then into the competition; the screen closes. */
    private static void enter(Class<? extends Activity> screen, Intent save, String name) {
        Activity a = save(screen, save, name);
        // The end of the upload shows as the SystemDataService start the screen makes for the
        // entry; it is peeked, not taken, so the next line can take it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Robolectric.buildService(SystemDataService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        waitFor(a::isFinishing);
        // Only index 0 is read: the entry just made is expected first in oldMediaEntries.
        JSONArray kept = server.BackendServer.db().getJSONArray("oldMediaEntries");
        assertEquals(name, kept.getJSONObject(0).getString("wkName"));
        assertEquals("31", kept.getJSONObject(0).getString("singId"));
        assertEquals("13800000001", kept.getJSONObject(0).getString("uid"));
        // The entry's wkUrl must be the url the upload route recorded first in karaokeUploads,
        // which ties the entry to the uploaded file.
        assertEquals(server.BackendServer.db().getJSONArray("karaokeUploads").getJSONObject(0).getString("url"), kept.getJSONObject(0).getString("wkUrl"));
        for (String circle : new String[] {"karaokeWorks", "karaokeCircle"}) { // an entry goes into its competition, not into the karaoke circles
            assertTrue(server.BackendServer.db().getJSONArray(circle).stream().noneMatch(w -> name.equals(((com.alibaba.fastjson.JSONObject) w).getString("name"))));
        }
    }

    @Test
    public void shortVideoGoesIntoTheGrowthRecord() throws IOException {
        OldScreens.login("13800000001", "parent123");
        // The add-video screen starts its recording screen as soon as it opens; that intent is
        // taken as rec.
        AddVideoActivity add = open(AddVideoActivity.class, new Intent().putExtra("tag", "11").putExtra("uid", "1001").putExtra("sid", "101").putExtra("title", "成长档案"));
        Intent rec = shadowOf(add).getNextStartedActivity();
        // setup() runs create, start and resume on the recording screen built from that intent.
        SecondsPhotosActivity sec = Robolectric.buildActivity(SecondsPhotosActivity.class, rec).setup().get();
        sec.findViewById(R.id.btn_update).performClick();
        // Uploading before any take is refused with a toast.
        assertEquals("请先进行秒拍!", ShadowToast.getTextOfLatestToast());
        sec.findViewById(R.id.btn_photo).performClick();
        Intent cam = shadowOf(sec).getNextStartedActivity();
        // The camera intent carries a TIME extra of 300.
        assertEquals(300, cam.getIntExtra("TIME", 0));
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) { out.write(new byte[256]); }
        // The camera result gives the clip's path under data; the 256-byte file written above
        // exists at that path.
        shadowOf(sec).receiveResult(cam, Activity.RESULT_OK, new Intent().putExtra("data", clip.getPath()));
        sec.findViewById(R.id.btn_update).performClick();
        // A successful upload finishes the recording screen, and its result intent is then handed
        // to the add-video screen as the result it waits for.
        waitFor(sec::isFinishing);
        shadowOf(add).receiveResult(rec, Activity.RESULT_OK, shadowOf(sec).getResultIntent());
        ((EditText) add.findViewById(R.id.content)).setText("宝宝第一次骑车");
        add.findViewById(R.id.title_right).performClick();
        waitFor(add::isFinishing);
        // The last record is read because oldGrowths may already hold others before this one.
        JSONArray g = server.BackendServer.db().getJSONArray("oldGrowths");
        assertEquals("宝宝第一次骑车", g.getJSONObject(g.size() - 1).getString("wkContent"));
        // The record's wkUrl must be the photoUrl the upload route kept first in oldUploads.
        assertEquals(server.BackendServer.db().getJSONArray("oldUploads").getJSONObject(0).getString("photoUrl"), g.getJSONObject(g.size() - 1).getString("wkUrl"));
    }

    /** A video shared to the growth record by a parent of two: after the circle post, the child picked in the list gets it. */
    @Test
    public void sharedVideoGoesToThePickedChild() throws IOException {
        AddVideoActivity add = videoSharedToTheGrowthRecord();
        Intent pick = shadowOf(add).getNextStartedActivity();
        ChildrenListActivity c = open(ChildrenListActivity.class, pick);
        GridView grid = c.findViewById(R.id.gridView);
        // The child list fills its adapter after opening; this parent has two children, and the
        // one at index 1 is picked.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Clicks the image inside a new row view built for position 1, as a tap on that cell
        // would.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageView).performClick();
        // The child list's result code and intent are handed back to the add-video screen, which
        // then posts to the growth record and finishes.
        shadowOf(add).receiveResult(pick, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        waitFor(add::isFinishing);
        JSONArray g = server.BackendServer.db().getJSONArray("oldGrowths");
        assertEquals("宝宝学会了跳绳", g.getJSONObject(g.size() - 1).getString("wkContent"));
        // The kept sid must equal that of the StudentVo at index 1.
        assertEquals(((StudentVo) grid.getAdapter().getItem(1)).getSid(), g.getJSONObject(g.size() - 1).getString("sid"));
    }

    /** The parent of two goes back from the child list: the video post stays open with its text. */
    @Test
    public void parentGoesBackFromPickingAChildForAVideo() throws IOException {
        AddVideoActivity add = videoSharedToTheGrowthRecord();
        // A cancelled child pick with no data must leave the screen open with its text as typed.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(add.isFinishing());
        assertEquals("宝宝学会了跳绳", ((EditText) add.findViewById(R.id.content)).getText().toString());
    }

    /** The parent of two records a video for the circle, shares it to the growth record and taps 发布: the child list opens. */
    private static AddVideoActivity videoSharedToTheGrowthRecord() throws IOException {
        OldScreens.login("13800000001", "parent123");
        // Opened with tag "51" and no sid, unlike the growth-record test above; the recording
        // screen is again started at once.
        AddVideoActivity add = open(AddVideoActivity.class, new Intent().putExtra("tag", "51").putExtra("uid", "1001").putExtra("title", "发视频"));
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) { out.write(new byte[256]); }
        // The recording result gives the clip both as a url and as the local filename.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("url", "http://file.example/clip.mp4").putExtra("filename", clip.getPath()));
        add.findViewById(R.id.share).performClick();
        ((DialogMultSelect) ShadowDialog.getLatestDialog()).getBtnButton(1).performClick(); // 分享到成长档案
        ((EditText) add.findViewById(R.id.content)).setText("宝宝学会了跳绳");
        // With the growth-record share chosen, the title button starts the child list rather than
        // finishing; callers take that intent next.
        add.findViewById(R.id.title_right).performClick();
        return add;
    }

    @Test
    public void pictureToolsHandTheirWorkBack() throws IOException {
        OldScreens.login("13800000001", "parent123");
        // A 200x200 PNG on disk is the input each picture tool below reads from its image_data
        // path.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The same intent opens all three tools; MARK_LIST_DATA starts as an empty list of marks.
        Intent edit = new Intent().putExtra("image_data", photo.getPath()).putExtra("MARK_LIST_DATA", new ArrayList<SignResultVo>());
        ImageDirectionActivity dir = open(ImageDirectionActivity.class, edit);
        // Waits until the screen's background field is non-null before pressing the rotate button.
        waitFor(() -> dir.background != null);
        dir.findViewById(R.id.btn_direction_left).performClick();
        dir.getBtnTitleRight().performClick();
        waitFor(dir::isFinishing);
        // The direction tool answers with OTHER_RESULT.
        assertEquals(ImageEditAction.OTHER_RESULT, shadowOf(dir).getResultCode());

        ImageAdjustActivity adj = open(ImageAdjustActivity.class, edit);
        // The adjust tool shows a wait dialog on opening; the title button is pressed only once
        // that dialog has closed.
        waitFor(() -> !adj.getWaitDialog().isShowing());
        adj.getBtnTitleRight().performClick();
        // Confirming before the seek bar has moved is refused with a toast.
        assertEquals("请先进行调整图片!", ShadowToast.getTextOfLatestToast());
        ((SeekBar) adj.findViewById(R.id.seek_adjust_value)).setProgress(200);
        adj.getBtnTitleRight().performClick();
        waitFor(adj::isFinishing);
        // The result gives the adjusted picture as a file path under EDIT_DATA, and that file must
        // exist.
        assertTrue(new File(shadowOf(adj).getResultIntent().getStringExtra("EDIT_DATA")).exists());

        ImageMarkActivity mark = open(ImageMarkActivity.class, edit);
        // Calls the screen's item-click callback directly with position 2, then types the mark's
        // text and confirms it.
        mark.onItemClick(2, "", "");
        ((EditText) mark.findViewById(R.id.edtxt_content)).setText("小明");
        mark.findViewById(R.id.btn_edit_sure).performClick();
        mark.getBtnTitleRight().performClick();
        waitFor(mark::isFinishing);
        assertEquals(ImageEditAction.MARK_RESULT, shadowOf(mark).getResultCode());
        // The mark tool returns MARK_RESULT and the marks list under image_data, whose first mark
        // holds the typed text.
        assertEquals("小明", ((ArrayList<SignResultVo>) shadowOf(mark).getResultIntent().getSerializableExtra("image_data")).get(0).getContent());
    }

    @Test
    public void effectMenuAuditAndMovieLength() {
        OldScreens.login("13800000001", "parent123");
        GridView effects = open(ImageEffectActivity.class).findViewById(R.id.grdvw_effect_menu);
        assertEquals(4, effects.getAdapter().getCount());
        AuditFinishActivity audit = open(AuditFinishActivity.class);
        audit.findViewById(R.id.audit_comfirt).performClick();
        // Confirming the audit screen sets result code 1.
        assertEquals(1, shadowOf(audit).getResultCode());
        String clip = "http://www.fileserver.example:9999/FileServer/upload/v1.mp4";
        // Registers a 90000 ms duration for the clip's URI; the seek bar is waited on until it is
        // enabled, and then its max must equal that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(clip)), new ShadowMediaPlayer.MediaInfo(90000, 0));
        PlayerMovieActivity movie = open(PlayerMovieActivity.class, new Intent().putExtra("url", clip));
        SeekBar bar = movie.findViewById(R.id.sebk2);
        waitFor(bar::isEnabled);
        assertEquals(90000, bar.getMax());
    }

    /** The video player on a clip of a duration, as its callers open it: the players it makes, and what the thread loading the clip throws (on a device such a throw closes the app). The clip loads once the test lets it, as a clip from the network loads after the screen shows. */
    private static final class Movie {
        /**
         * Every MediaPlayer created while this Movie's listener is set, in order of creation; the
         * lists are concurrent because players are added on the loading thread and read on the
         * test thread.
         */
        final java.util.List<android.media.MediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        final java.util.List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
        /**
         * Set on the thread that creates a player away from the main looper; volatile because
         * loaded() reads it from the test thread.
         */
        volatile Thread loader;
        /**
         * Starts at 1, so the provider below blocks each media lookup until loaded() counts it
         * down.
         */
        final java.util.concurrent.CountDownLatch loading = new java.util.concurrent.CountDownLatch(1);
        final org.robolectric.android.controller.ActivityController<PlayerMovieActivity> screen;

        Movie(String clip, int duration) {
            // Replaces per-source media info with a provider that gives every source the given
            // duration, but only after the latch opens.
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                try {
                    loading.await();
                } catch (InterruptedException e) {
                    // An interrupt while blocked fails the lookup with an AssertionError instead
                    // of returning media info.
                    throw new AssertionError(e);
                }
                return new ShadowMediaPlayer.MediaInfo(duration, 0);
            });
            ShadowMediaPlayer.setCreateListener((player, shadow) -> {
                players.add(player);
                // A player made off the main looper marks the thread that loads the clip; its
                // uncaught-exception handler collects what that thread throws so tests can assert
                // on it.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    loader = Thread.currentThread();
                    loader.setUncaughtExceptionHandler((t, e) -> thrown.add(e));
                }
            });
            // setup() runs create, start and resume with the url extra; the clip stays unloaded
            // until loaded() opens the latch.
            screen = Robolectric.buildActivity(PlayerMovieActivity.class, new Intent().putExtra("url", clip)).setup();
        }

        /** Lets the clip load, and waits until it has loaded or failed to (until its thread has ended) and the UI thread has run what it handed on. */
        void loaded() {
            loading.countDown();
            // loader is set only once a player has been made off the main looper; the wait ends
            // when that thread has died, however it ended.
            waitFor(() -> loader != null && !loader.isAlive());
            // Runs the UI-thread work that is still queued, so the screen's controls are updated
            // before the assertions.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void movieStartsWithoutCrashing() {
        OldScreens.login("13800000001", "parent123");
        Movie movie = new Movie("http://www.fileserver.example:9999/FileServer/upload/v1.mp4", 90000);
        movie.loaded();
        waitFor(movie.screen.get().findViewById(R.id.sebk2)::isEnabled);
        // Nothing may have reached the loading thread's handler.
        assertEquals(java.util.Collections.emptyList(), movie.thrown);
        assertTrue(movie.screen.get().findViewById(R.id.stopvideo).isEnabled());
    }

    @Test
    public void movieThatCannotBeOpenedLeavesItsControlsOff() {
        OldScreens.login("13800000001", "parent123");
        String clip = "http://www.fileserver.example:9999/FileServer/upload/gone.mp4";
        // Setting this clip as a data source throws IOException("404").
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse(clip)), new IOException("404"));
        Movie movie = new Movie(clip, 0);
        movie.loaded();
        assertEquals(java.util.Collections.emptyList(), movie.thrown);
        assertFalse(movie.screen.get().findViewById(R.id.sebk2).isEnabled());
        assertFalse(movie.screen.get().findViewById(R.id.stopvideo).isEnabled()); // its player has no clip to stop
    }

    /** Leaving the screen while its clip plays, and while it still loads: no player of it plays on. */
    @Test
    public void leavingTheMovieReleasesItsPlayer() {
        OldScreens.login("13800000001", "parent123");
        String clip = "http://www.fileserver.example:9999/FileServer/upload/v1.mp4";
        Movie playing = new Movie(clip, 90000);
        playing.loaded();
        // Leaving after the clip has loaded: players.get(1) is the player that took the clip,
        // index 0 being the one made before the clip loaded.
        playing.screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing.players.get(1)).getState());
        Movie loading = new Movie(clip, 90000);
        // This screen is destroyed while the lookup still blocks; opening the latch afterwards
        // lets the loader finish after the screen is gone, and each player it made must end
        // released, with nothing thrown.
        loading.screen.pause().stop().destroy();
        loading.loaded();
        assertEquals(java.util.Collections.emptyList(), loading.thrown);
        for (android.media.MediaPlayer p : loading.players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
    }

    /** A clip played to its end says so; the player the screen made before its clip loaded is released. */
    @Test
    public void movieSaysWhenItHasPlayed() {
        OldScreens.login("13800000001", "parent123");
        Movie movie = new Movie("http://www.fileserver.example:9999/FileServer/upload/v1.mp4", 1000);
        movie.loaded();
        // A 1000 ms clip; players.get(0), made before loading, has been released by the time
        // loading ends.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(movie.players.get(0)).getState());
        waitFor(() -> "播放完".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tripIsPaidForAllWhoGo() {
        OldScreens.login("13800000001", "parent123");
        TogetherPlayVo trip = new TogetherPlayVo();
        trip.setActivityName("周末去植物园");
        trip.setCost("50");
        trip.setTotals("20");
        trip.setPartakeNum("3");
        trip.setStatus("1");
        trip.setStatusName("报名中");
        trip.setPics(new ArrayList<>());
        TegetherPlayFinishActicity a = open(TegetherPlayFinishActicity.class, new Intent().putExtra("data", trip).putExtra("orderId", "P801").putExtra("userName", "王丽").putExtra("counts", "3"));
        // The text waited on combines totals "20" and partakeNum "3".
        waitShows(a, "召集20人\n已报名3人");
        a.findViewById(R.id.btn_pay_immediately).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayMessageActivity.class.getName(), pay.getComponent().getClassName());
        // 150 is the cost of 50 times three, the count given both as the counts extra and as
        // partakeNum.
        assertEquals("150", pay.getStringExtra("price"));
        // The pay tap records an order whose infoIdSum is the orderId extra P801.
        assertEquals("P801", server.BackendServer.db().getJSONArray("oldPayOrderCons").getJSONObject(0).getString("infoIdSum"));
    }

    /** A class's work as the class show (ClassShowActivity) opens it. */
    private static PlayMediaActivity othersWork() {
        OldScreens.login("13800000001", "parent123");
        // Registers a 60000 ms duration for the work's recordFilepath before the screen opens, so
        // a player given that path has media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/w1.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return open(PlayMediaActivity.class, new Intent().putExtra("paintId", "w1").putExtra("paintName", "画春天").putExtra("stuName", "王小明")
                .putExtra("type", "1").putExtra("workType", "1").putExtra("videoType", "2").putExtra("recordFilepath", "/sdcard/w1.mp3"));
    }

    @Test
    public void othersWorkShowsItsComments() {
        PlayMediaActivity a = othersWork();
        waitShows(a, "颜色用得真好");
        // The praise icon is already selected from the loaded data before any tap.
        assertTrue(a.findViewById(R.id.img_praise).isSelected());
        a.findViewById(R.id.img_comment).performClick();
        ((EditText) a.findViewById(R.id.album_comment_content_et)).setText("画得真棒");
        a.findViewById(R.id.album_comment_send_btn).performClick();
        waitShows(a, "画得真棒"); // the list loads again after a comment is sent
        // Two rows after sending: the comment that was already listed and the new one.
        assertEquals(2, OldScreens.rows(a.findViewById(R.id.comment_listview)));
    }

    /** Sharing a work offers WeChat with the work's page; with no WeChat client the share fails. */
    @Test
    public void othersWorkIsOfferedForSharing() {
        PlayMediaActivity a = othersWork();
        a.findViewById(R.id.img_share).performClick();
        // The share choices appear in a PopupWindow, read through the application shadow's latest
        // popup.
        waitFor(() -> shadowOf(a.getApplication()).getLatestPopupWindow() != null);
        TextView friend = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_friend);
        assertEquals("微信好友", friend.getText().toString());
        friend.performClick();
        waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
