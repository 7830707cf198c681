/*
 * Exercises the class video feature against the server started before each test. It covers a
 * parent browsing, commenting on, liking and rewarding a video, and a teacher recording, picking,
 * uploading and retitling videos. Most tests open video 1's detail through videoDetail, which logs
 * in and waits for the description to load. Uploads go through publish, which confirms the network
 * dialog when it appears. Every result is checked in the server's "wonders" or "wonderOrders"
 * store once the screen has finished. The picker tests fill the shared static BitmapList before
 * building the picker, because the picker reads its thumbnails from that list.
 */
package com.renlario.im.ui.home.wonderfulsecond;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.teach.diy.RewardActivity;
import com.renlario.im.vo.teach.wonderfulsecond.VideoInfoVo;

import server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Wonderful seconds: a parent opens a video of the child's class from the list and comments on it. */
@RunWith(RobolectricTestRunner.class)
public class WonderfulSecondTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void parentCommentsOnAVideo() {
        Activity login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        Intent intent = new Intent(login, WdfSecListActivity.class)
                .putExtra("studentVo", ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getStudentList().get(0));
        WdfSecListActivity videos = Robolectric.buildActivity(WdfSecListActivity.class, intent).setup().get();
        assertEquals(View.GONE, videos.findViewById(R.id.iv_wdfsec_record).getVisibility()); // only teachers record
        ListView lv = videos.findViewById(R.id.xlv_wdfsec);
        // Videos load asynchronously; waiting for more than two rows ensures row index 1 holds a
        // bound video.
        waitFor(() -> lv.getAdapter().getCount() > 2);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("户外活动：老鹰捉小鸡", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        // A tap on the row starts the detail, which Robolectric only records, so the test builds
        // it from the recorded intent.
        WonderfulSecondDetailActivity detail = Robolectric.buildActivity(WonderfulSecondDetailActivity.class, shadowOf(videos).getNextStartedActivity()).setup().get();
        TextView desc = detail.findViewById(R.id.tv_desc);
        // The description is filled only when the detail request answers, so an empty text means
        // not yet loaded.
        waitFor(() -> desc.getText().length() > 0);
        assertEquals("大一班的孩子们在操场上做游戏", desc.getText().toString());
        ((EditText) detail.findViewById(R.id.album_comment_content_et)).setText("宝贝跑得真快");
        detail.findViewById(R.id.album_comment_send_btn).performClick();
        ListView comments = detail.findViewById(R.id.comment_list);
        // Once the comment is accepted, the comment list shows exactly one entry, because video 1
        // starts with no comments.
        waitFor(() -> comments.getAdapter().getCount() == 1);
        // The comment is stored on the first video's "comments" array; userId 1001 is the parent
        // who is logged in.
        JSONObject kept = server.BackendServer.db().getJSONArray("wonders").getJSONObject(0).getJSONArray("comments").getJSONObject(0);
        assertEquals("宝贝跑得真快", kept.getString("content"));
        assertEquals("1001", kept.getString("userId"));
    }

    /** The detail of video 1, opened as a user and shown once its description arrives. */
    private static WonderfulSecondDetailActivity videoDetail(String phone, String password) {
        Activity login = LoginActivityTest.login(phone, password);
        waitFor(login::isFinishing);
        // Opening the detail from its start intent with id "1" skips the list, so any user can be
        // placed on the same video.
        WonderfulSecondDetailActivity detail = Robolectric.buildActivity(WonderfulSecondDetailActivity.class,
                WonderfulSecondDetailActivity.getStartIntent(login, false, "1")).setup().get();
        // Callers act on a loaded detail, so the helper returns only after the description text
        // has arrived.
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_desc)).getText().length() > 0);
        return detail;
    }

    /** A parent's comment is shown once after the like reloads the detail. */
    @Test
    public void commentShownOnceAfterALike() {
        WonderfulSecondDetailActivity detail = videoDetail("13800000001", "parent123");
        ((EditText) detail.findViewById(R.id.album_comment_content_et)).setText("宝贝跑得真快");
        detail.findViewById(R.id.album_comment_send_btn).performClick();
        ListView comments = detail.findViewById(R.id.comment_list);
        waitFor(() -> comments.getAdapter().getCount() == 1);
        // A like makes the detail load again; the count check afterwards shows that reloading does
        // not add the posted comment a second time.
        detail.findViewById(R.id.layout_like_num).performClick();
        // The like count text changes to 1 only after the reload answers, so the comment list is
        // checked after this wait.
        waitFor(() -> "1".equals(((TextView) detail.findViewById(R.id.tv_like_num)).getText().toString()));
        assertEquals(1, comments.getAdapter().getCount());
    }

    /** The teacher replies to the parent's comment and the server answers it without the new comment: the next comment is a plain one again. */
    @Test
    public void commentAfterAReplyAnsweredWithoutDataIsPlain() {
        WonderfulSecondDetailActivity mine = videoDetail("13800000001", "parent123");
        ((EditText) mine.findViewById(R.id.album_comment_content_et)).setText("宝贝跑得真快");
        mine.findViewById(R.id.album_comment_send_btn).performClick();
        waitFor(() -> ((ListView) mine.findViewById(R.id.comment_list)).getAdapter().getCount() == 1);
        // The helper replies as the teacher and then posts a second comment, with the server
        // answering the given path without the new comment.
        TestSupport.replyThenCommentAnsweredWithoutData(videoDetail("13800000002", "teacher123"), "/wonderfulSecond/publishComment", "谢谢家长", "明天见");
        JSONArray kept = BackendServer.db().getJSONArray("wonders").getJSONObject(0).getJSONArray("comments");
        // Index 0 is the parent's comment, so the teacher's reply at index 1 must point to the
        // parent, 1001.
        assertEquals("1001", kept.getJSONObject(1).getString("replyTo"));
        assertEquals("明天见", kept.getJSONObject(2).getString("content"));
        // The comment after the reply carries no reply target, so the reply state did not carry
        // over once the answer held no data.
        assertEquals("", kept.getJSONObject(2).getString("replyTo"));
    }

    /** A parent rewards a video from its detail with two of a gift: the order stays unpaid. */
    @Test
    public void parentRewardsAVideo() {
        WonderfulSecondDetailActivity detail = videoDetail("13800000001", "parent123");
        detail.findViewById(R.id.layout_reward_num).performClick();
        // The reward screen starts only after the detail has handled the tap, so the test waits
        // for a recorded intent before taking it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity pay = Robolectric.buildActivity(RewardActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // One tap of add brings the gift count to two, shown as the total 2.0.
        pay.findViewById(R.id.add_btn).performClick();
        assertEquals("2.0", ((TextView) pay.findViewById(R.id.total_price)).getText().toString());
        pay.findViewById(R.id.zfb_btn).performClick();
        // The pay attempt ends in the failure toast, but the order has already been stored, which
        // the store check below relies on.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = server.BackendServer.db().getJSONArray("wonderOrders").getJSONObject(0);
        // All five order fields are joined into one string, so a single assertion shows every
        // value: video 1, user 1001, count 2, price 2 and status 1.
        assertEquals("1 1001 2 2 1", order.getString("goodsIdRelation") + " " + order.getString("userId") + " " + order.getString("num") + " " + order.getString("price") + " " + order.getString("orderStatus"));
        pay.findViewById(R.id.wxzf_btn).performClick(); // its WeChat order is made and sent to WeChat, which this phone lacks
        waitFor(() -> "抱歉，您尚未安装微信。".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Publishes the upload screen's video: title, then (off Wi-Fi, confirmed) the file upload and the work. */
    static void publish(VideoUploadOrModifyActivity upload, String title) {
        ((EditText) upload.findViewById(R.id.edit_title)).setText(title);
        // The title's right button starts the publish.
        upload.findViewById(R.id.title_right).performClick();
        // The confirmation dialog appears only off Wi-Fi; its positive button is pressed only when
        // it is the latest dialog and still showing, so on Wi-Fi nothing extra is clicked.
        if (ShadowAlertDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowAlertDialog.getLatestDialog().isShowing()) {
            ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The upload screen finishes only after the server has accepted the work, so callers can
        // read the store right after this returns.
        waitFor(upload::isFinishing);
    }

    /** The teacher records a clip (the host draws no surface: the test creates it; and writes the file the recorder would) and publishes it. */
    @Test
    public void teacherRecordsAndPublishesAVideo() throws Exception {
        Activity login = LoginActivityTest.login("13800000002", "teacher123");
        waitFor(login::isFinishing);
        // Marking external storage as mounted lets the camera screen place its recording file and
        // lets the download below save into external storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(login, WonderfulCameraActivity.class).putExtra("classId", "11").putExtra("QUALITY", 3).putExtra("TIME", 61);
        WonderfulCameraActivity camera = Robolectric.buildActivity(WonderfulCameraActivity.class, intent).setup().get();
        // The "use" button stays hidden until a clip has been recorded.
        assertEquals(View.GONE, camera.findViewById(R.id.use_tv).getVisibility());
        android.view.SurfaceView surface = camera.findViewById(R.id.surfacevw_camera);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder); // the host draws no surface
        camera.findViewById(R.id.ring).performClick();
        // The recording timer counts up while the test waits; it is stopped at 00:05, and the
        // stored length below is 5 seconds.
        waitFor(() -> "00:05".equals(((TextView) camera.findViewById(R.id.time)).getText().toString()));
        camera.findViewById(R.id.ring).performClick();
        camera.findViewById(R.id.use_tv).performClick();
        // The "data" extra of the next screen's intent is the path where the recording should be.
        Intent next = shadowOf(camera).getNextStartedActivity();
        Files.write(new File(next.getStringExtra("data")).toPath(), new byte[2048]); // what the device's recorder writes
        publish(Robolectric.buildActivity(VideoUploadOrModifyActivity.class, next).setup().get(), "做早操");
        // The existing video is at index 0, so the newly published one is appended at index 1.
        JSONObject kept = server.BackendServer.db().getJSONArray("wonders").getJSONObject(1);
        assertEquals("做早操", kept.getString("title"));
        assertEquals("5", kept.getString("second"));
        WonderfulSecondDetailActivity detail = Robolectric.buildActivity(WonderfulSecondDetailActivity.class,
                WonderfulSecondDetailActivity.getStartIntent(login, false, kept.getString("id"))).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_duration)).getText().length() > 0);
        ImageView cover = detail.findViewById(R.id.video_play);
        waitFor(() -> cover.getDrawable() != null && cover.getDrawable().getIntrinsicWidth() == 60); // its preview picture (the 60-pixel placeholder) loads
        detail.findViewById(R.id.video_play).performClick(); // played from the address the clip was uploaded to
        String url = shadowOf(detail).getNextStartedActivity().getStringExtra("KEY_URL_VIDEO");
        // Reading the played address back from the server returns the 2048 bytes written above,
        // which proves the clip itself was uploaded there.
        try (java.io.InputStream clip = new java.net.URL(url).openStream()) {
            assertEquals(2048, clip.readAllBytes().length);
        }
        detail.findViewById(R.id.layout_download_num).performClick(); // and saved on the phone as the video it is
        waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(url.endsWith(".mp4"));
        // The download keeps the file name of the address's last path part, so a url ending
        // "/a.mp4" is saved as ddvedio/mp4/a.mp4 under external storage with the same 2048 bytes.
        assertEquals(2048, new File(android.os.Environment.getExternalStorageDirectory().getCanonicalFile() + "/ddvedio/mp4", url.substring(url.lastIndexOf('/') + 1)).length());
    }

    /** The teacher picks a video of the phone: it goes to the upload screen with its length and size. */
    @Test
    public void teacherPicksALocalVideo() throws Exception {
        File mp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picnic.mp4");
        SeleteLocalVideoActivity pick = localVideoPicker(mp4, false);
        GridView grid = pick.findViewById(R.id.gridview);
        // The duration of 8500 ms is shown in whole seconds, so 8.5 s appears as 00:08.
        assertEquals("00:08", ((TextView) grid.getChildAt(0).findViewById(R.id.time_tv)).getText().toString());
        grid.getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent next = shadowOf(pick).getNextStartedActivity();
        // The same truncation gives the "second" extra of 8 that is passed to the upload screen.
        assertEquals("8", next.getStringExtra("second"));
        VideoUploadOrModifyActivity upload = Robolectric.buildActivity(VideoUploadOrModifyActivity.class, next).setup().get();
        publish(upload, "春游");
        JSONObject kept = server.BackendServer.db().getJSONArray("wonders").getJSONObject(1);
        assertEquals("春游", kept.getString("title"));
        assertEquals("8", kept.getString("second"));
        // The work is stored for class 11 among its classIds.
        assertTrue(kept.getJSONArray("classIds").contains("11"));
    }

    /** Turned with the phone, the grid is made anew (its thumbnails gone): a tap still opens the upload screen. */
    @Test
    public void localVideoPickedAfterTheScreenIsRemade() throws Exception {
        File mp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picnic.mp4");
        SeleteLocalVideoActivity pick = localVideoPicker(mp4, true);
        GridView grid = pick.findViewById(R.id.gridview);
        grid.getChildAt(0).findViewById(R.id.imageView).performClick();
        // After recreation, the tapped cell still passes the video's path in the "data" extra,
        // even though the thumbnails are gone.
        assertEquals(mp4.getAbsolutePath(), shadowOf(pick).getNextStartedActivity().getStringExtra("data"));
    }

    /** A teacher's picker of the phone's videos holding mp4 (8.5 s), made anew when remade, its grid laid out. */
    private static SeleteLocalVideoActivity localVideoPicker(File mp4, boolean remade) throws Exception {
        Activity login = LoginActivityTest.login("13800000002", "teacher123");
        waitFor(login::isFinishing);
        Files.write(mp4.toPath(), new byte[2048]);
        VideoInfoVo vo = new VideoInfoVo();
        vo.setPath(mp4.getAbsolutePath());
        vo.setDuration(8500);
        vo.setSize(mp4.length());
        List<VideoInfoVo> videos = new ArrayList<>();
        videos.add(vo);
        // BitmapList.list is static and outlives a single test, so it is cleared and then refilled
        // with one thumbnail for the single video.
        BitmapList.list.clear();
        BitmapList.list.add(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)); // the caller's thumbnails, in step with the list
        ActivityController<SeleteLocalVideoActivity> picker = Robolectric.buildActivity(SeleteLocalVideoActivity.class,
                new Intent(login, SeleteLocalVideoActivity.class).putExtra("videoList", (java.io.Serializable) videos)).setup();
        // recreate() tears the activity down and builds a new one, as a screen rotation does.
        SeleteLocalVideoActivity pick = (remade ? picker.recreate() : picker).get();
        GridView grid = pick.findViewById(R.id.gridview);
        // A GridView makes its child cells only when laid out, so without this measure and layout
        // getChildAt(0) would be null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return pick;
    }

    /** The teacher edits the title of an own video from its detail. */
    @Test
    public void teacherEditsAVideosTitle() {
        WonderfulSecondDetailActivity detail = videoDetail("13800000002", "teacher123");
        // title_right_2 on the detail is the edit entry for the teacher's own video.
        detail.findViewById(R.id.title_right_2).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        VideoUploadOrModifyActivity edit = Robolectric.buildActivity(VideoUploadOrModifyActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // The edit screen arrives filled with the video's current title.
        assertEquals("户外活动：老鹰捉小鸡", ((EditText) edit.findViewById(R.id.edit_title)).getText().toString());
        publish(edit, "户外活动：丢手绢");
        // The edit updates the existing video at index 0 rather than adding a new one.
        assertEquals("户外活动：丢手绢", server.BackendServer.db().getJSONArray("wonders").getJSONObject(0).getString("title"));
    }
}
