/*
 * Drives older photo, attendance, expert-question and government screens under Robolectric,
 * checking the BackendServer's db(), started intents, toasts and list rows. Pushes go through
 * push(), which hands a NotifiyVo straight to SystemNotifiy over a freshly set-up SnsService. The
 * expert tests share questions() and questionSearch(), which can add questions before the list
 * loads, and ask(), which drives the asking screen until the backend keeps the question. Two tests
 * synchronize on BackendServer.class around the list screen's return, so that the reload it starts
 * is ordered against the steps inside that block.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.app.SystemNotifiy;
import com.renlario.im.app.control.DialogImageSelect;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.vo.ExpertVo;
import com.renlario.im.vo.GovNoticeVo;
import com.renlario.im.vo.NotifiyVo;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendServer;

/** Older screens: a photo for the growth file or as the cover, the attendance menu, the questions to the experts and the government menu with its pushed notices. */
@RunWith(RobolectricTestRunner.class)
public class OldPhotosQuestionsAndGovTest {

    /**
     * Takes, and removes from the queue, the next activity intent started anywhere in the app, not
     * only by one screen.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A push of the older message service (SystemNotifiy), of a kind and content. */
    private static void push(int type, String content) {
        NotifiyVo vo = new NotifiyVo();
        vo.setType(type);
        vo.setContent(content);
        // Each push sets up a new SnsService, gives it to SystemNotifiy and notifies with the
        // built NotifiyVo directly.
        new SystemNotifiy(Robolectric.setupService(SnsService.class)).notifiy(vo);
    }

    /** Picks a picture from the gallery in the source dialog AddPhotoActivity opens at once. */
    private static void pickPhoto(AddPhotoActivity a) throws Exception {
        ((DialogImageSelect) ShadowDialog.getLatestDialog()).getBtnLocalImage().performClick();
        // An 8x8 JPEG in the cache dir is the picked picture; the gallery result gives it as a
        // file Uri in the data field.
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out); }
        // The gallery intent that the local-image button started is answered with RESULT_OK.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
    }

    @Test
    public void parentAddsANamedPhotoToTheGrowthFile() throws Exception {
        OldScreens.login("13800000001", "parent123");
        AddPhotoActivity a = open(AddPhotoActivity.class, new Intent().putExtra("tag", "1"));
        assertEquals("新相册", ((TextView) a.findViewById(R.id.title)).getText().toString());
        ((EditText) a.findViewById(R.id.album_edit_name)).setText("春游");
        a.findViewById(R.id.title_right).performClick();
        // Saving with a name but no picture yet shows the toast_photobitmap string.
        assertEquals(a.getString(R.string.toast_photobitmap), ShadowToast.getTextOfLatestToast());
        pickPhoto(a);
        a.findViewById(R.id.title_right).performClick();
        waitFor(a::isFinishing);
        assertEquals("发表成功!", ShadowToast.getTextOfLatestToast());
        JSONObject kept = BackendServer.db().getJSONArray("oldGrowths").getJSONObject(0);
        assertEquals("春游", kept.getString("wkName"));
        // The kept wkUrl must lie on the file server's upload path, so the picture was uploaded
        // before the record was kept.
        assertTrue(kept.getString("wkUrl").startsWith("http://www.fileserver.example:9999/FileServer/upload/"));
    }

    @Test
    public void parentChangesTheCoverToAPhoto() throws Exception {
        OldScreens.login("13800000001", "parent123");
        // With tag "0" the same screen changes the profile background; no name is entered.
        AddPhotoActivity a = open(AddPhotoActivity.class, new Intent().putExtra("tag", "0"));
        pickPhoto(a);
        a.findViewById(R.id.title_right).performClick();
        waitFor(a::isFinishing);
        assertEquals("修改背景图片成功！", ShadowToast.getTextOfLatestToast());
        // The first oldProfiles entry's background becomes the uploaded file's address.
        assertTrue(BackendServer.db().getJSONArray("oldProfiles").getJSONObject(0).getString("background").startsWith("http://www.fileserver.example:9999/FileServer/upload/"));
    }

    @Test
    public void headmasterSeesTheUncheckedMorningChecksAndOpensAttendance() {
        OldScreens.login("13800000003", "head123");
        // Kept as a controller so the screen can be paused and resumed after the local database is
        // changed.
        ActivityController<AttendanceInquiryActivity> c = Robolectric.buildActivity(AttendanceInquiryActivity.class).setup();
        AttendanceInquiryActivity a = c.get();
        FinalDb db = a.getFinalDb();
        // Clears every local notice of type 22 or 28, so the badge counts only the one saved next.
        db.deleteByWhere(NotifiyVo.class, "type in (22,28)");
        NotifiyVo check = new NotifiyVo();
        check.setType(22);
        check.setState("nofinish");
        db.save(check);
        // After pause and resume the badge shows "1" for the single notice in state nofinish.
        c.pause().resume();
        TextView badge = a.findViewById(R.id.txtvw_check_sub);
        assertEquals("1", badge.getText().toString());
        a.findViewById(R.id.atten_img1).performClick();
        assertEquals(TeacherRegistrationActivity.class.getName(), next().getComponent().getClassName());
        a.findViewById(R.id.atten_img2).performClick();
        // The second image opens a web page whose url ends with the logged-in user's uid.
        assertEquals("http://www.kms-host.example/KMS/toAttHis_phone.jhtml?uid=" + a.getUserInfoVo().getUid(), next().getStringExtra("EXTRA_DATA_URL"));
    }

    /** The parent's child-care questions, with the given ones added to the stand-in's, listed. */
    private static ActivityController<ExpertAskListActivity> questions(String... more) {
        OldScreens.login("13800000001", "parent123");
        // Each extra question is parsed from JSON and appended to oldExpertQuestions before the
        // list is built, so the list's first load includes it.
        for (String q : more) BackendServer.db().getJSONArray("oldExpertQuestions").add(JSONObject.parseObject(q));
        ActivityController<ExpertAskListActivity> c = Robolectric.buildActivity(ExpertAskListActivity.class, new Intent().putExtra("data", 1)).setup();
        OldScreens.rows(c.get().findViewById(R.id.listView));
        return c;
    }

    /** The same, with the search box opened. */
    private static ActivityController<ExpertAskListActivity> questionSearch(String... more) {
        ActivityController<ExpertAskListActivity> c = questions(more);
        // Opens the search box, whose filter field the tests then find visible.
        c.get().titleBtnRight1();
        return c;
    }

    /** Taps the first row's answer, which opens it. */
    private static void openAnswer(ListView list) {
        // Builds the view for the first item past any header views and clicks its answer text.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.expert_answer_tv).performClick();
    }

    /** Asks the field's expert a question from the list's title button and waits until the stand-in keeps it; gives the asking screen's intent. */
    private static Intent ask(ExpertAskListActivity a, String question) {
        // The title's right button starts the asking screen; that intent is opened by hand as an
        // AskExpertActivity.
        a.getBtnTitleRight().performClick();
        Intent ask = next();
        AskExpertActivity q = open(AskExpertActivity.class, ask);
        ((EditText) q.findViewById(R.id.edit_talk_content)).setText(question);
        q.titleBtnRight();
        waitFor(() -> BackendServer.db().getJSONArray("oldExpertAsks") != null && !BackendServer.db().getJSONArray("oldExpertAsks").isEmpty()); // the list's load makes it empty
        return ask;
    }

    @Test
    public void parentSeesTheAnswersAndAQuestionAskedOnceAnAnswerIsPushed() {
        OldScreens.login("13800000001", "parent123");
        ExpertAskListActivity a = open(ExpertAskListActivity.class, new Intent().putExtra("data", 1));
        ListView list = a.findViewById(R.id.listView);
        // One answered question is listed at first.
        assertEquals(1, OldScreens.rows(list));
        assertEquals("少给零食，和孩子一起吃饭", OldScreens.text(list, 0, R.id.expert_answer_tv));
        waitFor(() -> "评论(1)".equals(OldScreens.text(list, 0, R.id.expert_ask_comment)));
        waitShows(a, "王医生");
        // The asking intent carries the expert as an ExpertVo whose userId is "801".
        assertEquals("801", ((ExpertVo) ask(a, "宝宝不爱喝水").getSerializableExtra("data")).getUserId());
        // After a push of type 29 with empty content, the list must grow to two rows with the
        // question just asked.
        push(29, "{}");
        waitFor(() -> OldScreens.shown(list) == 2);
        waitShows(a, "宝宝不爱喝水");
    }

    @Test
    public void theSearchKeepsTheQuestionsThatMatch() {
        ExpertAskListActivity a = questionSearch().get();
        ListView list = a.findViewById(R.id.listView);
        EditText search = a.findViewById(R.id.edtxt_filter);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("零食");
        // Typing filters the shown rows: 零食 matches the one answered question, 睡觉 matches none.
        waitFor(() -> OldScreens.shown(list) == 1);
        search.setText("睡觉");
        waitFor(() -> OldScreens.shown(list) == 0);
    }

    @Test
    public void theSearchAfterARefreshKeepsTheReloadedQuestions() {
        ExpertAskListActivity a = questionSearch().get();
        ListView list = a.findViewById(R.id.listView);
        EditText search = a.findViewById(R.id.edtxt_filter);
        search.setText("零食");
        waitFor(() -> OldScreens.shown(list) == 1);
        ask(a, "宝宝不爱喝水");
        // After the new question is asked and the list refreshed, the filter applies to the two
        // reloaded rows: 喝水 keeps one and an empty filter shows both.
        a.onRefresh();
        waitFor(() -> OldScreens.shown(list) == 2);
        search.setText("喝水");
        waitFor(() -> OldScreens.shown(list) == 1);
        search.setText("");
        waitFor(() -> OldScreens.shown(list) == 2);
    }

    @Test
    public void theSearchPassesOverAQuestionNotYetAnswered() {
        ExpertAskListActivity a = questionSearch("{conId:'6002',expertId:'801',restypeid:'1',name:'小红妈妈',description:'宝宝不爱喝水'}").get(); // no reply yet
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> OldScreens.shown(list) == 2);
        ((EditText) a.findViewById(R.id.edtxt_filter)).setText("喝水");
        waitFor(() -> OldScreens.shown(list) == 1);
        waitShows(a, "宝宝不爱喝水");
    }

    /** The receivers the app holds for the experts' pushed answers. */
    private static int answerReceivers() {
        // Counts the receivers registered at this moment for the expert-answer action.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("intent.action.ACTION_EXPERT_ANSWER")).size();
    }

    @Test
    public void theQuestionsHearPushedAnswersOnlyWhileShown() {
        ActivityController<ExpertAskListActivity> c = questions();
        ListView list = c.get().findViewById(R.id.listView);
        c.pause().resume();
        // Once resumed, the list holds exactly one such receiver.
        assertEquals(1, answerReceivers());
        openAnswer(list);
        assertEquals(ExpertAskListDetailActivity.class.getName(), next().getComponent().getClassName());
        c.pause().stop();
        // Once stopped, the list holds none.
        assertEquals(0, answerReceivers());
        push(29, "{}"); // answered while the answer's screen is open
        synchronized (BackendServer.class) { // and the user back before any reload came
            shadowOf(android.os.Looper.getMainLooper()).idle();
            c.restart().start().resume();
        }
        assertEquals(1, answerReceivers());
        // After the return, the first row still shows the original answer.
        assertEquals("少给零食，和孩子一起吃饭", OldScreens.text(list, 0, R.id.expert_answer_tv));
    }

    @Test
    public void aRefreshWhileTheLastIsComingShowsEachQuestionOnce() {
        ExpertAskListActivity a = questions().get();
        ListView list = a.findViewById(R.id.listView);
        a.onRefresh(); // an answer pushed, and a pull before its reload came
        a.onRefresh();
        waitFor(() -> OldScreens.shown(list) > 0 && "评论(1)".equals(OldScreens.text(list, 0, R.id.expert_ask_comment)));
        // Two overlapping refreshes must still leave one row, not two copies of it.
        assertEquals(1, OldScreens.shown(list));
    }

    /** A comment on an expert's answer, kept by the stand-in. */
    private static void expertComment(String resId, String text) {
        // Appends a comment of type "7" on resId directly to oldComments.
        BackendServer.db().getJSONArray("oldComments").add(new JSONObject().fluentPut("type", "7").fluentPut("resId", resId).fluentPut("nickName", "小红妈妈").fluentPut("loginName", "13800000009").fluentPut("comContents", text));
    }

    @Test
    public void theCommentsReloadedOnReturnGoToTheirQuestionOnceTheSearchIsCleared() {
        ActivityController<ExpertAskListActivity> c = questionSearch("{conId:'6002',expertId:'801',restypeid:'1',name:'小红妈妈',description:'宝宝不爱喝水',respId:'r72',trueName:'王医生',respContent:'多喝温水'}");
        ExpertAskListActivity a = c.get();
        expertComment("r72", "记住了");
        a.onRefresh(); // shows that comment
        ListView list = a.findViewById(R.id.listView);
        EditText search = a.findViewById(R.id.edtxt_filter);
        // Both rows show one comment once the refresh has loaded, the added question's coming from
        // the r72 comment.
        waitFor(() -> "评论(1)|评论(1)|".equals(OldScreens.texts(list, R.id.expert_ask_comment)));
        search.setText("喝水");
        waitFor(() -> OldScreens.shown(list) == 1);
        openAnswer(list);
        c.pause().stop();
        expertComment("r72", "谢谢医生"); // commented in the answer's screen
        synchronized (BackendServer.class) { // the stand-in answers the comments only once the search is cleared
            c.restart().start().resume();
            search.setText("");
            waitFor(() -> OldScreens.shown(list) == 2);
        }
        waitFor(() -> OldScreens.texts(list, R.id.expert_ask_comment).contains("评论(2)"));
        // Only the r72 question's count rises to 2; the other row keeps 1.
        assertEquals("评论(1)|评论(2)|", OldScreens.texts(list, R.id.expert_ask_comment));
    }

    @Test
    public void headmasterSeesAPushedGovernmentNoticeCounted() {
        OldScreens.login("13800000003", "head123");
        GovCatActivity a = open(GovCatActivity.class);
        GridView grid = a.findViewById(R.id.grdvw);
        // Removes local notices of info types 3 and 4, then saves one unread notice of type 3 with
        // the id the push names.
        a.getFinalDb().deleteByWhere(GovNoticeVo.class, "infoType in (3,4)");
        GovNoticeVo notice = new GovNoticeVo();
        notice.setInfoId("9301");
        notice.setInfoType(3);
        notice.setStatus("UNREAD");
        a.getFinalDb().save(notice);
        push(52, "{\"id\":\"9301\",\"infoType\":3,\"topic\":\"防汛通知\"}");
        // Runs the queued UI-thread work so the grid shows the new count.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, first.findViewById(R.id.txtvw_cat_sub).getVisibility());
        // The first category shows a badge of 1, while the second's badge stays hidden.
        assertEquals("1", ((TextView) first.findViewById(R.id.txtvw_cat_sub)).getText().toString());
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.txtvw_cat_sub).getVisibility());
        grid.performItemClick(first, 0, 0);
        // Clicking the first category opens the notice list with GovType "3".
        assertEquals("3", next().getStringExtra(GovNoticeActivity.GovType));
    }
}
