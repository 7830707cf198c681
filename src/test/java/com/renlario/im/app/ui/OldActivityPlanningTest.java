/*
 * Tests for publishing and sharing on the older screens, built on four helpers. next polls for and
 * takes the next activity a screen started, type sets a text field, pick drives a date dialog and
 * drains the main looper, and last reads the newest entry of a backend JSON array. A test chains
 * screens by opening each with the intent next returned, then checks both the toast and the record
 * stored in server.BackendServer.db(). Months are entered counting from 0 and read back in stored
 * form, so 2030, 4, 20 is stored as 20300520000000.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.app.control.DialogMultSelect;
import com.renlario.im.vo.RankingVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Planning an activity (the teacher's form from the strategies, its friends invited from its detail, the kind picked in "what I published") and reposting a ranking card to the circle. */
@RunWith(RobolectricTestRunner.class)
public class OldActivityPlanningTest {

    private static Intent next(Activity a) {
        // Polling with peek leaves the intent queued, and only the get below removes it, so each
        // call takes exactly one start.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A day picked in the date dialog a field opens (month from 0). */
    private static void pick(Activity a, int id, int year, int month, int day) {
        a.findViewById(id).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a month counted from 0, so 4 is May.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date callback run and fill the field before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject last(String name) {
        JSONArray a = server.BackendServer.db().getJSONArray(name);
        // A missing or empty array makes this throw, so a test reading it fails instead of passing
        // on older entries.
        return a.getJSONObject(a.size() - 1);
    }

    @Test
    public void teacherPublishesAnActivityAndFindsItAmongHers() {
        OldScreens.login("13800000002", "teacher123");
        PlayActivityOrStrategy strategy = open(PlayActivityOrStrategy.class, new Intent().putExtra("activity", "strategy"));
        // rb4 on the strategy screen starts the new-activity form, which next takes below.
        strategy.findViewById(R.id.rb4).performClick();
        NewActivitiesActivity a = open(NewActivitiesActivity.class, next(strategy));
        Spinner kinds = a.findViewById(R.id.activities_type_spinner);
        // The kind spinner's adapter is filled from a request, so selection waits for it; index 1
        // is stored as typeId 802, asserted below.
        waitFor(() -> kinds.getAdapter() != null);
        kinds.setSelection(1); // 手工课
        type(a, R.id.activities_name_et, "植物园春游");
        // With the month counted from 0, the event falls on 2030-05-20 and the deadline ten days
        // earlier.
        pick(a, R.id.date_picker, 2030, 4, 20);
        pick(a, R.id.deadline_tv, 2030, 4, 10);
        type(a, R.id.cost_et, "30");
        type(a, R.id.call_together_num_et, "20");
        type(a, R.id.fragment_et, "认识花草");
        type(a, R.id.fragment_et_second, "上午看花，下午野餐");
        a.findViewById(R.id.title_right).performClick();
        waitFor(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The newest oldActivities entry is the one just sent; its activityDate 20300520000000 is
        // the picked day at midnight, in yyyyMMddHHmmss form.
        JSONObject kept = last("oldActivities");
        assertEquals("植物园春游", kept.getString("name"));
        assertEquals("802", kept.getString("typeId"));
        assertEquals("20300520000000", kept.getString("activityDate"));
        assertEquals("认识花草", kept.getString("description"));
        assertEquals("上午看花，下午野餐", kept.getString("trip"));
        assertEquals("20", kept.getString("totals"));

        PlayActivityOrStrategy mine = open(PlayActivityOrStrategy.class, new Intent().putExtra("activity", "myActivity"));
        waitShows(mine, "植物园春游");
        ListView rows = mine.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        // The play_time column shows the day of publishing, so that part of the expected text is
        // built from today's date when the test runs.
        assertEquals("手工课 2030-05-20 " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), // its kind and day as sent, published today
                OldScreens.text(rows, 0, R.id.activity_type) + " " + OldScreens.text(rows, 0, R.id.activity_date) + " " + OldScreens.text(rows, 0, R.id.play_time));
        // Clicking the row's img view starts the detail, whose intent next returns.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.img).performClick();
        TegetherPlayDetailActicity detail = open(TegetherPlayDetailActicity.class, next(mine));
        detail.findViewById(R.id.btn_invite).performClick(); // 邀请好友: the friends to send its link to
        Intent invite = next(detail);
        assertEquals(PlayShareFriendListActivity.class.getName(), invite.getComponent().getClassName());
        // The invite carries the stored activity's url as urlString, so the link sent matches the
        // one the backend kept.
        assertEquals(kept.getString("url"), invite.getStringExtra("urlString"));
    }

    /** Confirmed while the third tab shows, the form is published with the first tab's text. */
    @Test
    public void teacherPublishesAnActivityFromTheThirdTab() {
        OldScreens.login("13800000002", "teacher123");
        // The form is opened directly here, without first picking a kind, unlike the first test.
        NewActivitiesActivity a = open(NewActivitiesActivity.class);
        type(a, R.id.activities_name_et, "植物园春游");
        pick(a, R.id.date_picker, 2030, 4, 20);
        pick(a, R.id.deadline_tv, 2030, 4, 10);
        type(a, R.id.cost_et, "30");
        type(a, R.id.call_together_num_et, "20");
        type(a, R.id.fragment_et, "认识花草");
        // Clicking journey_tv and then map_tv moves the visible tab to the third one before
        // saving.
        a.findViewById(R.id.journey_tv).performClick(); // the tabs in turn, to the third
        a.findViewById(R.id.map_tv).performClick();
        a.findViewById(R.id.title_right).performClick();
        waitFor(a::isFinishing);
        // The description typed on the first tab is what gets stored, even though the third tab is
        // showing when the form is saved.
        assertEquals("认识花草", last("oldActivities").getString("description"));
    }

    @Test
    public void parentPicksTheKindAndPublishesIt() {
        OldScreens.login("13800000001", "parent123");
        // utype 2 opens the parent's published list, and its title button starts the add form.
        PlayListActivity published = open(PlayListActivity.class, new Intent().putExtra("utype", 2));
        published.findViewById(R.id.title_right).performClick();
        Intent add = next(published);
        PlayAddActivity a = open(PlayAddActivity.class, add);
        // Waiting for a kind label shows that the kinds have loaded into layout_type; child 2 is
        // then clicked and stored as typeId 803.
        waitShows(a, "生日会");
        ((ViewGroup) a.findViewById(R.id.layout_type)).getChildAt(2).performClick();
        type(a, R.id.name, "小明的生日会");
        type(a, R.id.description, "周日下午在家里");
        type(a, R.id.edit_totals, "12");
        // Only the deadline is picked here; month 4 is May.
        pick(a, R.id.edit_endtime, 2030, 4, 10);
        a.findViewById(R.id.title_right).performClick();
        waitFor(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JSONObject kept = last("oldActivities");
        assertEquals("小明的生日会", kept.getString("name"));
        assertEquals("803", kept.getString("typeId"));
        assertEquals("12", kept.getString("totals"));

        // The add form's result code is handed back to the published list on the add intent, and
        // the list must then show the new entry.
        shadowOf(published).receiveResult(add, shadowOf(a).getResultCode(), null);
        waitShows(published, "小明的生日会");
    }

    @Test
    public void parentRepostsARankingCardToTheCircle() {
        OldScreens.login("13800000001", "parent123");
        RankingVo vo = new RankingVo();
        vo.setTrueName("小明");
        vo.setSongName("小星星");
        vo.setSort(7);
        ShareActivity a = open(ShareActivity.class, new Intent().putExtra("data", vo));
        // Share opens a multi-select dialog; its button 0 leads to the repost dialog, read next as
        // the latest dialog.
        a.findViewById(R.id.btn_share).performClick();
        ((DialogMultSelect) ShadowDialog.getLatestDialog()).getBtnButton(0).performClick(); // 转载到动态
        ClassGrowthShareInfo info = (ClassGrowthShareInfo) ShadowDialog.getLatestDialog();
        info.getTextShare().setText("小明唱得真好");
        info.getBtnShare().performClick();
        // Posting is asynchronous, so the toast is polled before the stored post is read.
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject post = server.BackendServer.db().getJSONArray("oldDynamics").getJSONObject(0);
        assertEquals("小明唱得真好", post.getString("val"));
        // The post is kept under the logged-in parent's uid 1001, with a url that ends in .jpg.
        assertEquals("1001", post.getString("uid"));
        assertTrue(post.getString("url").endsWith(".jpg"));
    }
}
