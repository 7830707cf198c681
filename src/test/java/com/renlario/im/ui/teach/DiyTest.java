/*
 * Drives the teach tab's DIY screens: browsing works, collecting and commenting, editing drafts,
 * publishing, rewarding and recording a video. Each test runs against a backend started fresh
 * beforehand. Most tests log in first and wait for the login screen to finish before building the
 * screens under test. Launches are read from the application's shared started-activity queue, so
 * the queue is cleared before a click whose launch matters. Results between separately built
 * activities are passed back by hand with receiveResult. Outcomes are checked both on screen and
 * in the backend's stored arrays.
 */
package com.renlario.im.ui.teach;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.teach.diy.CoverSetActivity;
import com.renlario.im.ui.teach.diy.DiyDetailActivity;
import com.renlario.im.ui.teach.diy.DiyDraftListActivity;
import com.renlario.im.ui.teach.diy.DiyEditActivity;
import com.renlario.im.ui.teach.diy.PocketActivity;
import com.renlario.im.ui.teach.diy.PreviewEditActivity;
import com.renlario.im.ui.teach.diy.DiyCameraActivity;
import com.renlario.im.ui.teach.diy.RecordVideoActivity;
import com.renlario.im.ui.teach.diy.DiyListActivity;
import com.renlario.im.ui.teach.diy.DiyVideoActivity;
import com.renlario.im.ui.teach.diy.RewardActivity;
import com.renlario.im.vo.teach.diy.DraftVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** DIY: the teach tab's tile opens the works list; a work opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class DiyTest {
    /**
     * A single application shadow for the test instance. Activities started from any screen land
     * in its queue, and clearing that queue makes the helpers return only the launch just
     * triggered.
     */
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    /** Tells a camera screen its preview surface is there (Robolectric's surfaces are never created). */
    static void surfaceCreated(SurfaceView surface) {
        // Calls each registered surface callback directly with the view's holder. Camera code that
        // waits for the surface runs only after this.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
    }

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void parentOpensTheWorksAndAWork() {
        MyTeach teach = PicBookTest.teachTab("13800000001", "parent123");
        // Drops launches queued while the tab was built, so the helper returns the list the tile
        // opens.
        shadowApp.clearNextStartedActivities();
        teach.findViewById(R.id.teach_layout31).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(DiyListActivity.class.getName(), intent.getComponent().getClassName());
        Activity works = Robolectric.buildActivity(DiyListActivity.class, intent).setup().visible().get();
        // The works load from the server, so the test waits until a work's title appears anywhere
        // in the window's text.
        waitFor(() -> SongTest.texts(works.getWindow().getDecorView(), new ArrayList<>()).contains("纸杯小兔子"));
        assertEquals("手工DIY", ((android.widget.TextView) works.findViewById(R.id.title)).getText().toString());

        // findViewById returns the first matching row, which the test expects to be the newest
        // work, 1202.
        View first = works.findViewById(R.id.detaillayout);
        String goodsId = "1202"; // newest first
        first.performClick();
        Intent detail = PicBookTest.next(shadowApp);
        assertEquals(DiyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(goodsId, detail.getStringExtra("goodsId"));
    }

    /** A work's detail shows its steps and comments; collecting it and commenting on it are kept. */
    @Test
    public void teacherCollectsAndCommentsOnAWork() {
        // Waits for the login screen to finish so the teacher's session is in place before the
        // detail loads.
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        Activity detail = Robolectric.buildActivity(DiyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiyDetailActivity.class).putExtra("goodsId", "1201")).setup().visible().get();
        waitFor(() -> SongTest.texts(detail.getWindow().getDecorView(), new ArrayList<>()).contains("好可爱的兔子"));
        assertTrue(SongTest.texts(detail.getWindow().getDecorView(), new ArrayList<>()).contains("纸杯小兔子"));
        assertTrue(SongTest.texts(detail.getWindow().getDecorView(), new ArrayList<>()).contains("剪出兔耳朵"));

        detail.findViewById(R.id.btn_collection).performClick();
        waitFor(() -> detail.findViewById(R.id.btn_collection).isSelected());
        // The teacher's id, 2001, which the comment check below also shows, must be added to the
        // first work's collect list.
        assertTrue(server.BackendServer.db().getJSONArray("diyWorks").getJSONObject(0).getJSONArray("collects").contains("2001"));
        EditText edit = detail.findViewById(R.id.edit_comment);
        edit.setText("我们班也做了");
        // The keyboard's send action posts the comment; no button is pressed.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> SongTest.texts(detail.getWindow().getDecorView(), new ArrayList<>()).contains("我们班也做了"));
        assertEquals("2001", server.BackendServer.db().getJSONArray("diyComments").getJSONObject(1).getString("openId"));

        ListView comments = detail.findViewById(R.id.comment_listview); // newest first: the parent's comment is second
        // Clicking a comment row makes the next send a reply to it. The newest comment is first,
        // so position 1 is the older one.
        comments.performItemClick(comments.getAdapter().getView(1, null, comments), 1, 1);
        edit.setText("谢谢");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // After the reply, the list holds three comments.
        waitFor(() -> comments.getAdapter().getCount() == 3);
        edit.setText("再做一个");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> server.BackendServer.db().getJSONArray("diyComments").size() == 4);
        // The reply, stored third, carries the clicked comment's id 1251. The plain send after it,
        // stored fourth, carries no comment id, so the joined string is only the id and the
        // separator.
        assertEquals("1251 ", server.BackendServer.db().getJSONArray("diyComments").getJSONObject(2).getString("commId") + " "
                + server.BackendServer.db().getJSONArray("diyComments").getJSONObject(3).getString("commId"));
    }

    /** The pocket's drafts: a draft opens for editing with its title, steps and cover choice; its preview publishes it. */
    @Test
    public void teacherEditsADraftFromThePocket() {
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        Activity pocket = Robolectric.buildActivity(PocketActivity.class).setup().get();
        ListView items = pocket.findViewById(R.id.pocket_list);
        shadowApp.clearNextStartedActivities();
        // Position 2 of the pocket list is the entry that opens the DIY drafts.
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(DiyDraftListActivity.class.getName(), intent.getComponent().getClassName());
        Activity drafts = Robolectric.buildActivity(DiyDraftListActivity.class, intent).setup().visible().get();
        ListView list = drafts.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("小纸船", ((android.widget.TextView) row.findViewById(R.id.title_tv)).getText().toString());
        row.findViewById(R.id.parent_layout).performClick();
        Intent edit = PicBookTest.next(shadowApp);
        assertEquals(DiyEditActivity.class.getName(), edit.getComponent().getClassName());

        Activity editor = Robolectric.buildActivity(DiyEditActivity.class, edit).setup().visible().get();
        assertEquals("小纸船", ((EditText) editor.findViewById(R.id.title_et)).getText().toString());
        assertTrue(SongTest.texts(editor.getWindow().getDecorView(), new ArrayList<>()).contains("对折"));
        editor.findViewById(R.id.change_cover_btn).performClick();
        // Changing the cover only launches the cover screen; that screen is not built here.
        assertEquals(CoverSetActivity.class.getName(), PicBookTest.next(shadowApp).getComponent().getClassName());

        // The title bar's right button opens the preview, and release there publishes the work.
        editor.findViewById(R.id.title_right).performClick();
        Intent preview = PicBookTest.next(shadowApp);
        assertEquals(PreviewEditActivity.class.getName(), preview.getComponent().getClassName());
        Activity publish = Robolectric.buildActivity(PreviewEditActivity.class, preview).setup().visible().get();
        assertEquals("小纸船", ((TextView) publish.findViewById(R.id.title_tv)).getText().toString());
        publish.findViewById(R.id.release_tv).performClick();
        waitFor(publish::isFinishing);
        JSONObject work = server.BackendServer.db().getJSONArray("diyWorks").getJSONObject(2);
        // The published draft must be stored as the third work, with goods id 1203 and status 1.
        assertEquals("1203 1 小纸船", work.getString("goodsId") + " " + work.getString("status") + " " + work.getString("title"));
    }

    /** A draft whose cover was never chosen opens for editing with its steps. */
    @Test
    public void teacherEditsADraftWithoutACover() {
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        // Parsed from JSON without any cover field, so the editor is opened on exactly that case.
        DraftVo draft = JSON.parseObject("{\"goodsId\":\"1203\",\"title\":\"小纸船\",\"content\":[{\"val1\":\"http://www.fileserver.example:9999/FileServer/diy/1203.jpg\",\"val2\":\"对折\"}]}", DraftVo.class);
        Activity editor = Robolectric.buildActivity(DiyEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiyEditActivity.class).putExtra("draftVo", draft)).setup().visible().get();
        assertTrue(SongTest.texts(editor.getWindow().getDecorView(), new ArrayList<>()).contains("对折"));
    }

    /** The back key in the editor asks whether to keep the draft, and the editor stays open for the answer. */
    @Test
    public void backKeyInTheEditorAsksToSaveTheDraft() {
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        Activity editor = Robolectric.buildActivity(DiyEditActivity.class).setup().visible().get();
        // Both the down and the up event are sent, as a full key press. The dialog must be showing
        // while the editor is not finishing.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(editor.isFinishing());
    }

    /** A work of a title alone, without pictures, is published from its preview. */
    @Test
    public void teacherPublishesAWorkWithoutPictures() {
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        Activity editor = Robolectric.buildActivity(DiyEditActivity.class).setup().visible().get();
        ((EditText) editor.findViewById(R.id.title_et)).setText("小风车");
        shadowApp.clearNextStartedActivities();
        editor.findViewById(R.id.title_right).performClick();
        Activity publish = Robolectric.buildActivity(PreviewEditActivity.class, PicBookTest.next(shadowApp)).setup().visible().get();
        publish.findViewById(R.id.release_tv).performClick();
        waitFor(publish::isFinishing);
        // The title-only work must be stored at index 3, with goods id 1204 and status 1.
        JSONObject work = server.BackendServer.db().getJSONArray("diyWorks").getJSONObject(3);
        assertEquals("1204 1 小风车", work.getString("goodsId") + " " + work.getString("status") + " " + work.getString("title"));
    }

    /** A work's video screen offers a reward: two of the chosen goods make an order that stays unpaid. */
    @Test
    public void parentRewardsAWorkFromItsVideo() {
        waitFor(LoginActivityTest.login("13800000001", "parent123")::isFinishing);
        Activity detail = Robolectric.buildActivity(DiyDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiyDetailActivity.class).putExtra("goodsId", "1201")).setup().visible().get();
        waitFor(() -> SongTest.texts(detail.getWindow().getDecorView(), new ArrayList<>()).contains("纸杯小兔子"));
        shadowApp.clearNextStartedActivities();
        detail.findViewById(R.id.video_layout).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(DiyVideoActivity.class.getName(), intent.getComponent().getClassName());
        Activity video = Robolectric.buildActivity(DiyVideoActivity.class, intent).setup().visible().get();
        assertEquals("纸杯小兔子", ((TextView) video.findViewById(R.id.title_tv)).getText().toString());
        video.findViewById(R.id.btn_reward).performClick();
        Intent reward = PicBookTest.next(shadowApp);
        assertEquals(RewardActivity.class.getName(), reward.getComponent().getClassName());
        Activity pay = Robolectric.buildActivity(RewardActivity.class, reward).setup().visible().get();
        // One press of add raises the quantity to the two the order below records, and the total
        // is expected to read 2.0.
        pay.findViewById(R.id.add_btn).performClick();
        assertEquals("2.0", ((TextView) pay.findViewById(R.id.total_price)).getText().toString());
        pay.findViewById(R.id.zfb_btn).performClick();
        // The test expects the payment to fail. The order is stored anyway with quantity 2, price
        // 2 and status 1.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = server.BackendServer.db().getJSONArray("diyOrders").getJSONObject(0);
        assertEquals("1201 1001 2 2 1", order.getString("goodsIdRelation") + " " + order.getString("userId") + " " + order.getString("num") + " " + order.getString("price") + " " + order.getString("orderStatus"));
    }

    /** The editor's video button: a take of at least five seconds from the camera is uploaded and shown in the editor. */
    @Test
    public void teacherRecordsAVideoForAWork() throws Exception {
        // External storage is mounted and all three permissions are granted up front, so the
        // recording screens go ahead without asking.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowApp.grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitFor(LoginActivityTest.login("13800000002", "teacher123")::isFinishing);
        Activity editor = Robolectric.buildActivity(DiyEditActivity.class).setup().visible().get();
        shadowApp.clearNextStartedActivities();
        editor.findViewById(R.id.add_video_btn).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(RecordVideoActivity.class.getName(), intent.getComponent().getClassName());
        Activity record = Robolectric.buildActivity(RecordVideoActivity.class, intent).setup().visible().get();
        record.findViewById(R.id.btn_photo).performClick();
        Intent shoot = PicBookTest.next(shadowApp);
        assertEquals(DiyCameraActivity.class.getName(), shoot.getComponent().getClassName());
        Activity camera = Robolectric.buildActivity(DiyCameraActivity.class, shoot).setup().visible().get();
        surfaceCreated(camera.findViewById(R.id.surfacevw_camera));
        // Starting and stopping at once makes a take shorter than five seconds, which finish
        // rejects with the too-short toast.
        camera.findViewById(R.id.ring).performClick();
        camera.findViewById(R.id.ring).performClick();
        camera.findViewById(R.id.btn_recode_finish).performClick();
        assertEquals("视频太短，请重新录制", ShadowToast.getTextOfLatestToast());
        // A fresh camera screen is built from the same intent for the second take.
        camera = Robolectric.buildActivity(DiyCameraActivity.class, shoot).setup().visible().get();
        surfaceCreated(camera.findViewById(R.id.surfacevw_camera));
        camera.findViewById(R.id.ring).performClick();
        TextView clock = camera.findViewById(R.id.txtvw_last_time);
        // Waits for the on-screen clock to reach five seconds before stopping, so the take is long
        // enough to be accepted.
        waitFor(() -> "00:05".equals(clock.getText().toString()));
        camera.findViewById(R.id.ring).performClick();
        camera.findViewById(R.id.btn_recode_finish).performClick();
        Intent take = shadowOf(camera).getResultIntent();
        Files.write(new File(take.getStringExtra("data")).toPath(), new byte[] {1, 2, 3}); // Robolectric's recorder writes no file

        // The take is handed back to the record screen under the camera intent. Upload then
        // finishes that screen with a result holding the uploaded file's URL.
        shadowOf(record).receiveResult(shoot, Activity.RESULT_OK, take);
        record.findViewById(R.id.btn_update).performClick();
        waitFor(record::isFinishing);
        Intent uploaded = shadowOf(record).getResultIntent();
        assertTrue(uploaded.getStringExtra("url").startsWith("http://www.fileserver.example:9999/FileServer/upload/"));
        // The upload result is passed back to the editor, which then shows its video area.
        shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, uploaded);
        assertTrue(editor.findViewById(R.id.video_layout).isShown());
    }
}
