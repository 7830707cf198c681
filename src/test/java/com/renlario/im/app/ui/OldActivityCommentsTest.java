/*
 * Each test logs in as one account and walks the older activity and comment screens. Each screen
 * opens from an intent the test builds or from the intent the previous screen started, and
 * waitShows waits until a given text appears. The detail() helper, shared by three tests, opens
 * the activity list, taps the first row's image and returns the detail only once its comment list
 * holds the kept comment, because a tap made before that load ends can be lost. Backend effects
 * are checked in the JSON arrays of server.BackendServer.db(), such as oldOrders and oldGrowths.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.vo.ActivityVo;
import com.renlario.im.vo.ApplyVo;
import com.renlario.im.vo.ExpertAskListVo;
import com.renlario.im.vo.InfomationVo;
import com.renlario.im.vo.RecordDetailVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.TogetherPlayVo;
import com.renlario.im.vo.UserInfo2Vo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Activities to play together (TogetherPlayActivity's list, TegetherPlayDetailActicity asking the sign-ups for ApplyInfoActivity, a sign-up made and withdrawn there, comments kept and sent there, PlayApplyDetailActivity), comments from the stand-in (an expert's answer, a friend-circle post, a competition) and a class picture taken into a child's record (PicShowActivity). */
@RunWith(RobolectricTestRunner.class)
public class OldActivityCommentsTest {

    @Test
    public void teacherSeesTheActivityAndItsSignUps() {
        OldScreens.login("13800000002", "teacher123");
        // The first stored activity's pics are replaced with an empty array before the list opens,
        // so its row is built without pictures.
        server.BackendServer.db().getJSONArray("oldActivities").getJSONObject(0).put("pics", new JSONArray());
        waitShows(open(TogetherPlayActivity.class), "王老师");
        // The detail is opened from a value built by hand, with activity id 701 and an empty
        // sign-up list, rather than from a list row.
        TogetherPlayVo vo = new TogetherPlayVo();
        vo.setActivityId("701");
        vo.setActivityName("亲子运动会");
        vo.setUid("2001");
        vo.setPics(new ArrayList<>());
        TegetherPlayDetailActicity detail = open(TegetherPlayDetailActicity.class, new Intent().putExtra("data", vo).putExtra("applyVoList", new ArrayList<ApplyVo>()));
        waitFor(() -> { // the comments loading on open closes the wait dialog, and a reply it closed on is dropped: tap again
            // Each poll taps the sign-up count again only while the wait dialog is closed; the
            // loop ends once any activity start reaches the application's queue.
            if (!detail.getWaitDialog().isShowing()) detail.findViewById(R.id.play_txt_num).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        // The start is read from the application's shadow, not the detail's, and this same intent
        // is used twice below: to open ApplyInfoActivity and to supply the applyVoList extra.
        Intent apply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The number of people in parentheses is part of the text waited for, so a change in how
        // the count is formatted fails here.
        waitShows(open(ApplyInfoActivity.class, apply), "王丽(2人)");
        ActivityVo act = new ActivityVo();
        act.setUid("2001");
        act.setName("亲子运动会");
        act.setUserInfo2Vo(new UserInfo2Vo());
        act.setActivityPic(new ArrayList<>());
        // PlayApplyDetailActivity gets a hand-built ActivityVo plus the applyVoList carried in the
        // apply intent, and must show the signed-up name.
        waitShows(open(PlayApplyDetailActivity.class, new Intent().putExtra("activityVo", act).putExtra("applyVoList", apply.getSerializableExtra("applyVoList"))), "王丽");
    }

    /** The first activity's detail, opened from 一起玩's list, its comments loaded. */
    private static TegetherPlayDetailActicity detail() {
        TogetherPlayActivity list = open(TogetherPlayActivity.class);
        ListView rows = list.findViewById(R.id.listView);
        OldScreens.rows(rows);
        // Position getHeaderViewsCount() is the first data row; clicking its img_together view,
        // not the row itself, opens the detail.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.img_together).performClick();
        // The start may come after the click returns, so it is polled before being taken.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        TegetherPlayDetailActicity detail = open(TegetherPlayDetailActicity.class, shadowOf(list).getNextStartedActivity());
        ListView comments = detail.findViewById(R.id.listView); // loaded, its wait dialog closed: a reply after it would be ignored
        // texts joins the comment texts, each followed by '|', so contains finds the kept comment
        // wherever it sits in the list.
        waitFor(() -> OldScreens.texts(comments, R.id.comment_txt_content).contains("孩子们都盼着这次运动会|"));
        return detail;
    }

    @Test
    public void newUserSignsUpOnTheDetailAndWithdrawsThere() {
        OldScreens.login("13800000003", "head123");
        TegetherPlayDetailActicity detail = detail();
        detail.findViewById(R.id.btn_play_together).performClick(); // 我要一起玩
        // The sign-up intent is kept so the form's result can be handed back to the detail on it
        // after the pay step.
        Intent signUp = shadowOf(detail).getNextStartedActivity();
        PlayApplyActivity a = open(PlayApplyActivity.class, signUp);
        ((EditText) a.findViewById(R.id.userName)).setText("刘强");
        ((EditText) a.findViewById(R.id.counts)).setText("3");
        ((EditText) a.findViewById(R.id.phone)).setText("13800000003");
        // Saving the form starts the payment screen, and the wait below watches for that start.
        a.findViewById(R.id.title_right).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null); // on to pay
        // The pay screen's result goes to the form first; the form then sets its own result, which
        // the next line forwards to the detail.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent()); // back, unpaid
        shadowOf(detail).receiveResult(signUp, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent()); // its order's id as the sign-up
        detail.findViewById(R.id.btn_play_together).performClick(); // 取消报名
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The withdrawal is complete once the button text returns to the sign-up label.
        waitFor(() -> "我要一起玩".equals(((TextView) detail.findViewById(R.id.btn_play_together)).getText().toString()));
        assertEquals(1, server.BackendServer.db().getJSONArray("oldOrders").size()); // its unpaid order gone, the seed's stays
    }

    @Test
    public void parentCommentsOnTheActivity() {
        OldScreens.login("13800000001", "parent123");
        TegetherPlayDetailActicity detail = detail();
        ListView comments = detail.findViewById(R.id.listView);
        waitFor(() -> "孩子们都盼着这次运动会|".equals(OldScreens.texts(comments, R.id.comment_txt_content))); // the comment kept
        // Two comments are sent in turn, and each pass waits until its text heads the list before
        // sending the next, so the final order is the reverse of sending.
        for (String text : new String[] {"我们家去两个人", "几点集合？"}) {
            // The comment button brings up the input box and send button used in the next two
            // steps.
            detail.findViewById(R.id.btn_comment).performClick();
            ((EditText) detail.findViewById(R.id.album_comment_content_et)).setText(text);
            detail.findViewById(R.id.album_comment_send_btn).performClick();
            waitFor(() -> OldScreens.texts(comments, R.id.comment_txt_content).startsWith(text + "|")); // newest first
        }
        // Texts run newest first, each followed by '|', with the kept comment last.
        assertEquals("几点集合？|我们家去两个人|孩子们都盼着这次运动会|", OldScreens.texts(comments, R.id.comment_txt_content));
        // Row 0 is the newest comment, so it carries the logged-in parent's name.
        assertEquals("王丽", OldScreens.text(comments, 0, R.id.comment_txt_name));
    }

    @Test
    public void volumeKeyLeavesTheActivityDetailOpen() {
        OldScreens.login("13800000001", "parent123");
        TegetherPlayDetailActicity detail = detail();
        // Only an ACTION_DOWN event for the volume-up key is sent, and the detail must not treat
        // it as a way to leave.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void parentSeesTheComments() {
        OldScreens.login("13800000001", "parent123");
        ExpertAskListVo ask = new ExpertAskListVo();
        ask.setRespId("r71");
        ask.setName("孩子不爱看书怎么办");
        // The answer is looked up by respId r71, and waitShows passes once the answer text is on
        // screen.
        waitShows(open(ExpertAskListDetailActivity.class, new Intent().putExtra("data", ask)), "多陪孩子读绘本");
        RecordDetailVo post = new RecordDetailVo();
        post.setResId("d51");
        post.setUid("2001");
        post.setType("1");
        post.setPicUrlList(new ArrayList<>());
        // The post is given an empty picture list before opening, and the screen is expected to
        // load a comment for resId d51.
        waitShows(open(CircleFriendDetailActivity.class, new Intent().putExtra("tag", "5").putExtra("data", post)), "画得真好");
        InfomationVo competition = new InfomationVo();
        competition.setCompetitionId(31);
        // Competition id 31 alone is enough for the screen to load and show its theme title.
        waitShows(open(CompetitionThemeActivity.class, new Intent().putExtra("InfomationVo", competition)), "六一儿童画大赛");
    }

    @Test
    public void classPictureGoesToTheChildsRecord() {
        OldScreens.login("13800000001", "parent123");
        // The picture screen is opened with a share text and one picture URL; resid d51 is what
        // the stored record below must carry.
        PicShowActivity a = open(PicShowActivity.class, new Intent().putExtra("tag", "2").putExtra("fuid", "2001").putExtra("resid", "d51")
                .putExtra("shareString", "大一班的画").putExtra("list", new ArrayList<>(Arrays.asList("http://www.fileserver.example:9999/FileServer/upload/1.jpg"))));
        StudentVo child = new StudentVo();
        child.setSid("101");
        // onActivityResult is called directly with the child-selection request code, as if a
        // selector had returned the StudentVo with sid 101.
        a.onActivityResult(PicShowActivity.SELECTCHILDRENREQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("studentVo", child));
        // The oldGrowths array is polled until it exists; its first entry must then carry sid 101
        // and resid d51.
        waitFor(() -> server.BackendServer.db().getJSONArray("oldGrowths") != null);
        JSONObject kept = server.BackendServer.db().getJSONArray("oldGrowths").getJSONObject(0);
        assertEquals("101", kept.getString("sid"));
        assertEquals("d51", kept.getString("resid"));
    }
}
