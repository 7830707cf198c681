/*
 * Robolectric tests that walk through chains of older screens, each step opening an activity,
 * clicking a view and handing the intent it started to the next open call. In this way every
 * screen in a chain is built from exactly the extras the previous one put in. Checks read view
 * texts and visibility, adapter counts, toasts, the latest dialog, the result an activity sets and
 * records in BackendServer's database. Most tests log in first. The hub and recording tests open
 * their screens without a login, and the SMS test starts the server itself.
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
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ellevan.android.activity.KG_ListActivity;
import com.ellevan.android.activity.KG_PlayedActivity;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.app.receiver.ReceiverType;
import com.renlario.im.ui.LoginActivity;
import com.renlario.im.vo.InfomationInfoVo;
import com.renlario.im.vo.StudentVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.BackendServer;

/** Older screens: a warning's detail answered, the service channels, the music/story hub, the competition's re-recording and the web and SMS registration. */
@RunWith(RobolectricTestRunner.class)
public class OldWarnChannelsAndRegistrationTest {

    /**
     * Robolectric's getNextStartedActivity takes the oldest queued intent that a started and
     * removes it from the queue, so calling next twice in a row returns two different intents, or
     * null once nothing is left.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The view is cast to TextView, so an id of any other kind of view throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A teacher opens a parent's warning from the class's list: its pictures less the empty one, its replies; an answer is kept, listed and handed back. */
    @Test
    public void teacherAnswersAParentsWarning() {
        OldScreens.login("13800000002", "teacher123");
        // The class list opens with the int extra 9, and the intent it starts at once is used to
        // open the warning list for that class.
        ParentWarnActivity list = open(ParentWarnActivity.class, next(open(ClassListActivity.class, new Intent().putExtra("data", 9))));
        waitShows(list, "午饭后请喂一包感冒冲剂");
        ((ListView) list.findViewById(R.id.lstvw_parent_warn)).performItemClick(null, 1, 0);
        // The detail is opened from the item click at list position 1 with id 0.
        ParentWarnDetailActivity d = open(ParentWarnDetailActivity.class, next(list));
        waitShows(d, "谢谢老师");
        assertEquals("王小明家长", text(d, R.id.txtvw_warn_person));
        assertEquals("服药叮嘱", text(d, R.id.txtvw_warn_type));
        assertEquals(1, ((GridView) d.findViewById(R.id.grdvw_warn_des)).getAdapter().getCount());
        ((EditText) d.findViewById(R.id.edtxt_warn_return_content)).setText("已按时喂药");
        // Sending the typed answer updates the reply list asynchronously, which is why the next
        // line waits for the text instead of asserting it at once.
        d.findViewById(R.id.btn_warn_send).performClick();
        waitFor(() -> OldScreens.shows(d.findViewById(R.id.lstvw_warn_return), "已按时喂药"));
        assertEquals("回复家长叮嘱成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(ReceiverType.FLAG_PARENT_WARN_DETAIL_RETURN_CODE, shadowOf(d).getResultCode());
        // The handed-back position is 0 even though the click was at list position 1, so the
        // detail passes back a value other than the raw list position.
        assertEquals(0, shadowOf(d).getResultIntent().getIntExtra("DATA_PARENT_WARN_SEL_POS", -1));
        // After the reply, the first stored warning's status is expected to be 2.
        assertEquals(2, BackendServer.db().getJSONArray("oldWarns").getJSONObject(0).getIntValue("status"));
    }

    /** A parent sees the warning's detail without the reply box and the parent's row. */
    @Test
    public void parentSeesTheWarningWithoutReplying() {
        OldScreens.login("13800000001", "parent123");
        // The parent reaches the same warning list through the children grid, opened with the int
        // extra 6.
        ChildrenListActivity c = open(ChildrenListActivity.class, new Intent().putExtra("data", 6));
        GridView grid = c.findViewById(R.id.gridView);
        // The children load asynchronously, so the test waits until the adapter holds both of them
        // before it builds the first cell's view.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView).performClick();
        ParentWarnActivity list = open(ParentWarnActivity.class, next(c));
        waitShows(list, "午饭后请喂一包感冒冲剂");
        ((ListView) list.findViewById(R.id.lstvw_parent_warn)).performItemClick(null, 1, 0);
        ParentWarnDetailActivity d = open(ParentWarnDetailActivity.class, next(list));
        waitShows(d, "谢谢老师");
        // Both the reply box and the person's row are GONE for a parent, which is why the test
        // does not try to send an answer.
        assertEquals(View.GONE, d.findViewById(R.id.rltve_warn_send).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.txtvw_warn_person).getVisibility());
    }

    /** The service menu from the information screen: its channels open with their data; a channel subscribed shows after them, a long press unsubscribes it. */
    @Test
    public void parentUsesAndUnsubscribesServiceChannels() {
        OldScreens.login("13800000001", "parent123");
        NewInformationActivity info = open(NewInformationActivity.class);
        info.findViewById(R.id.information_item_public_service).performClick();
        PublicServiceActivity ps = open(PublicServiceActivity.class, next(info));
        ListView list = ps.findViewById(R.id.information_lstvw);
        // The list is checked before any subscription, holding three channels, so the later counts
        // of 4 and 3 show one channel being added and then removed.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("点点日报", OldScreens.text(list, 0, R.id.information_item_text));
        list.performItemClick(null, 0, 0);
        Intent news = next(ps);
        assertEquals(InformationPushActivity.class.getName(), news.getComponent().getClassName());
        // The first channel's click passes its InfomationInfoVo as the "data" extra, and its
        // typeId "11" is what the push screen will use.
        assertEquals("11", ((InfomationInfoVo) news.getSerializableExtra("data")).getTypeId());

        // The left title button here opens the add-channel screen, and its intent is kept as toAdd
        // so the result can be handed back against it.
        ps.findViewById(R.id.title_left).performClick();
        Intent toAdd = next(ps);
        AddChannelActivity add = open(AddChannelActivity.class, toAdd);
        OldScreens.rows(add.findViewById(R.id.information_lstvw));
        ((ListView) add.findViewById(R.id.information_lstvw)).performItemClick(null, 1, 1);
        ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        // Confirming the prompt subscribes the channel, and the add screen finishes only once that
        // has completed.
        waitFor(add::isFinishing);
        // Robolectric does not pass a finished activity's result back by itself, so the test
        // delivers add's result intent to ps with RESULT_OK, which runs ps's result handling.
        shadowOf(ps).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals(4, list.getAdapter().getCount());
        // Position 3 is the fourth row, the channel just subscribed after the three listed first.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("退订成功！", ShadowToast.getTextOfLatestToast());
        // Unsubscribing empties the backend's oldSubscribes array, so the only subscription kept
        // was the one added above.
        assertTrue(BackendServer.db().getJSONArray("oldSubscribes").isEmpty());
    }

    /** The karaoke home's two hubs: the story one swaps its title, both hand their platform on to the screens they open. */
    @Test
    public void musicAndStoryHubsOpenTheirScreensInTheirPlatform() {
        // No login is done here; the hubs only pass extras on to the screens they open.
        KG_MainActivity home = open(KG_MainActivity.class);
        home.findViewById(R.id.tablerow_02).performClick();
        KG_MusicStoryActivity story = open(KG_MusicStoryActivity.class, next(home));
        assertEquals("故事王", text(story, R.id.title));
        story.findViewById(R.id.tablerow_03).performClick();
        Intent played = next(story);
        assertEquals(KG_PlayedActivity.class.getName(), played.getComponent().getClassName());
        // getIntExtra falls back to 0 here, so a missing "platform" extra would fail the check
        // rather than pass.
        assertEquals(2, played.getIntExtra("platform", 0));
        home.findViewById(R.id.tablerow_01).performClick();
        KG_MusicStoryActivity songs = open(KG_MusicStoryActivity.class, next(home));
        assertEquals("小歌星", text(songs, R.id.title));
        songs.findViewById(R.id.newimage).performClick();
        Intent list = next(songs);
        assertEquals(KG_ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("platform", 0));
        // The new-songs image also sets "isnew" to 1, and the song list receives it together with
        // the song platform 1.
        assertEquals(1, list.getIntExtra("isnew", 0));
    }

    /** Recording again for a competition: the take goes to the competition's save screen, the camera to its video screen, both with the entry's resId. */
    @Test
    public void competitionReRecordingKeepsTheEntry() {
        // The storage state is set before the competition screen opens, so the recording screen
        // sees mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TogetherCompetitionActivity c = open(TogetherCompetitionActivity.class, new Intent().putExtra("resId", "601"));
        c.findViewById(R.id.re_recording).performClick();
        Intent again = next(c);
        RePlayActivity rec = open(RePlayActivity.class, again);
        rec.findViewById(R.id.begin_button).performClick();
        rec.findViewById(R.id.finish_button).performClick();
        Intent save = next(rec);
        assertEquals(Comtetition_SaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals("601", save.getStringExtra("resId"));
        // The save screen is expected to receive a "point" extra of 35 together with the entry's
        // resId.
        assertEquals(35, save.getIntExtra("point", 0));
        assertTrue(rec.isFinishing());
        // The first recording screen is already finishing, so a fresh one is opened from the same
        // intent to try the camera button.
        RePlayActivity video = open(RePlayActivity.class, again);
        video.findViewById(R.id.video_button).performClick();
        Intent v = next(video);
        assertEquals(Competition_VideoActivity.class.getName(), v.getComponent().getClassName());
        assertEquals("601", v.getStringExtra("resId"));
    }

    /** The web registration of a type: the portal page gets the user and the type; its done page closes the screen after 5 seconds, back to the login. */
    @Test
    public void webRegistrationClosesToTheLoginWhenDone() {
        OldScreens.login("13800000001", "parent123");
        RegisterChangeTypeActivity type = open(RegisterChangeTypeActivity.class);
        type.findViewById(R.id.button1).performClick();
        RegisterWebVwActivity web = open(RegisterWebVwActivity.class, next(type));
        WebView view = web.findViewById(R.id.webview);
        String url = shadowOf(view).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://www.edu-portal.example/KMS/index_phone.jhtml?uid="));
        assertTrue(url, url.contains("&username=13800000001&") && url.endsWith("&type=3"));
        // Calling onPageFinished directly with the done page's address stands for the web page
        // reaching that page.
        web.onPageFinished(view, "http://www.edu-portal.example/KMS/jsps/phone/ok.jsp");
        assertEquals("5秒后关闭页面!", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        // The close is posted with a delay, so the screen stays open until the main looper has
        // been advanced by the full 5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(web.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(web).getComponent().getClassName());
    }

    /** The SMS step of a registration: the child shown, a code sent to the phone; a wrong code is refused, the right one keeps the registration and leads to the login. */
    @Test
    public void smsCodeConfirmsTheRegistration() {
        // This test does not log in, so it starts the server itself before the SMS screen asks for
        // a code.
        TestSupport.startServer();
        StudentVo child = new StudentVo();
        child.setStuName("王小明");
        child.setSchoolName("阳光幼儿园");
        child.setClsName("中一班");
        // The child's details and the phone number reach the head screen only as the "CHILDINFO"
        // and "PHONE" extras.
        RegisterHeadToSmsActivity head = open(RegisterHeadToSmsActivity.class, new Intent().putExtra("CHILDINFO", child).putExtra("PHONE", "13900000009"));
        head.findViewById(R.id.title_left).performClick();
        SmsVerificationActivity sms = open(SmsVerificationActivity.class, next(head));
        assertEquals("孩子姓名：王小明", OldScreens.text(sms.findViewById(R.id.lstvw_child_infor), 0, android.R.id.text1));
        sms.findViewById(R.id.btn_verfication_code).performClick();
        waitFor(() -> "短信已下发，请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
        // The send button is disabled once the code has gone out, so it cannot be pressed again
        // straight away.
        assertFalse(sms.findViewById(R.id.btn_verfication_code).isEnabled());
        EditText code = sms.findViewById(R.id.edtxt_verification_code);
        // A value that cannot match the stored code checks that a wrong code is refused before the
        // correct one is tried.
        code.setText("x");
        sms.findViewById(R.id.btn_verification_sure).performClick();
        waitFor(() -> "验证码出错，请重新输入!".equals(ShadowToast.getTextOfLatestToast()));
        // The correct code is read from the backend's smsCodes object under the phone number, so
        // the test does not need to know how it was generated.
        code.setText(BackendServer.db().getJSONObject("smsCodes").getString("13900000009"));
        sms.findViewById(R.id.btn_verification_sure).performClick();
        // The server's answer arrives asynchronously, so the test waits until a PromptDialog is
        // the latest dialog and is showing before it taps confirm.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog && ShadowDialog.getLatestDialog().isShowing());
        ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        assertTrue(sms.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(sms).getComponent().getClassName());
        // The first element of oldRegistrations is read, which assumes this registration is the
        // only one stored.
        JSONObject kept = BackendServer.db().getJSONArray("oldRegistrations").getJSONObject(0);
        assertEquals("13900000009", kept.getString("phone"));
        assertEquals("王小明", kept.getString("childName"));
    }
}
