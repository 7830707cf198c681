/*
 * Robolectric tests that drive the older points and play screens. Each test logs in through
 * OldScreens.login, opens activities with their callers' extras, and clicks views. Results are
 * checked in three places: toasts, the next started intent, and the JSON arrays that
 * server.BackendServer.db() keeps. Activity results and list reloads are asynchronous, so each
 * check goes through waitFor or waitShows. The tests assume the store already holds rows such as
 * activity "701" and its sign-ups before they run.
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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ellevan.android.activity.KG_FriendCricleActivity;
import com.renlario.im.R;
import com.renlario.im.app.vo.ActivitiesVo;
import com.renlario.im.vo.ExpertVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Points (the menu, the interaction details, my points and its lottery), activities to play (my activities and strategies in tabs,
 *  an activity's detail to withdraw from), an expert's questions, and screens with fixed content (recipes, password page, karaoke
 *  home). */
@RunWith(RobolectricTestRunner.class)
public class OldPlayAndPointsTest {

    /**
     * Waits because the start often follows an asynchronous reply. The peek leaves the intent in
     * place and the get consumes it, so a second call returns the next activity started, not the
     * same one again.
     */
    private static Intent next(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Scans the named array in order and returns the first object whose key holds exactly this
     * value. It returns null if none matches, which parentWithdrawsFromAnActivity uses to show
     * that a row is gone.
     */
    private static JSONObject kept(String name, String key, String value) {
        for (Object o : server.BackendServer.db().getJSONArray(name)) if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        return null;
    }

    /** The list of a play tab (page), once loaded. */
    private static ListView list(PlayActivityOrStrategy a, int page) {
        // The page index selects from getFragments(), so it depends on the order in which the tab
        // fragments were added.
        ListView list = a.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.listView);
        // Blocks until the tab has at least one data row, so calling this on a tab that stays
        // empty only ends when waitFor gives up.
        OldScreens.rows(list);
        return list;
    }

    private static View row(PlayActivityOrStrategy a, int page, int i) {
        ListView list = list(a, page);
        // A null convertView makes the adapter build and bind a fresh row on each call. Adding the
        // header count maps data row i to its adapter position.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Whether a play tab offers to load more (its footer's hint shows). */
    private static int loadMore(String mode) {
        ListView list = list(open(PlayActivityOrStrategy.class, new Intent().putExtra("activity", mode)), 0);
        // The last adapter item is taken to be the footer, and its first child is the hint.
        // VISIBLE means the tab would load another page; GONE means the last page came back short.
        return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).getVisibility();
    }

    @Test
    public void teacherOpensPointsMenuAndDetails() {
        OldScreens.login("13800000002", "teacher123");
        PointManagerActivity menu = open(PointManagerActivity.class);
        ListView items = menu.findViewById(R.id.lstvw_point);
        // Position 1 is the second menu item, which must open PointDetailActivity.
        items.performItemClick(null, 1, 1);
        waitShows(open(PointDetailActivity.class, next(menu)), "发布日志");
        MyPointActicity mine = open(MyPointActicity.class, new Intent().putExtra("data", "120"));
        assertEquals("账户总积分：120", text(mine, R.id.my_point_all));
        mine.findViewById(R.id.btn_point_mall).performClick();
        // The mall link carries the teacher's uid 2001, the phone she logged in with and type=1.
        assertTrue(next(mine).getStringExtra("url").endsWith("uid=2001&mobile=13800000002&type=1"));
    }

    @Test
    public void headmastersLotteryGoesAsType1() {
        OldScreens.login("13800000003", "head123");
        MyPointActicity mine = open(MyPointActicity.class, new Intent().putExtra("data", "0"));
        mine.findViewById(R.id.btn_point_mall).performClick();
        assertTrue(next(mine).getStringExtra("url").endsWith("&type=1"));
    }

    @Test
    public void teacherFollowsOwnActivityAndPicksAStrategy() {
        OldScreens.login("13800000002", "teacher123");
        PlayMyActivity menu = open(PlayMyActivity.class);
        // Following her own activities opens the list as a creator (utype 2).
        menu.findViewById(R.id.layout1).performClick();
        assertEquals(2, next(menu).getIntExtra("utype", 0));
        PlayActivityOrStrategy mine = open(PlayActivityOrStrategy.class, new Intent().putExtra("activity", "myActivity"));
        assertEquals("我的活动", text(mine, R.id.title));
        // In myActivity mode the fourth tab button is hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.rb4).getVisibility());
        View own = row(mine, 0, 0);
        assertEquals("亲子运动会", ((TextView) own.findViewById(R.id.play_describe)).getText().toString());
        assertEquals("¥ 50", ((TextView) own.findViewById(R.id.present_price)).getText().toString());
        // The follow tap adds the teacher's uid to the activity's concerned list in the store.
        own.findViewById(R.id.attention_img).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(kept("oldActivities", "activityId", "701").getJSONArray("concerned").contains("2001"));

        PlayActivityOrStrategy strategy = open(PlayActivityOrStrategy.class, new Intent().putExtra("activity", "strategy"));
        assertEquals("攻略", text(strategy, R.id.title));
        View pick = row(strategy, 0, 0);
        assertEquals("原价：80", ((TextView) pick.findViewById(R.id.original_price)).getText().toString());
        View confirm = strategy.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.confirm_btn);
        // In strategy mode, confirming with nothing picked is refused with a toast.
        confirm.performClick();
        assertEquals("请选择活动项目", ShadowToast.getTextOfLatestToast());
        // In strategy mode the same image selects the row, so the next confirm passes the picked
        // activity on to NewActivitiesActivity.
        pick.findViewById(R.id.attention_img).performClick();
        confirm.performClick();
        Intent add = next(strategy);
        assertEquals(NewActivitiesActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("701", ((ActivitiesVo) add.getSerializableExtra("activitiesVo")).getActivityId());
    }

    /** Of her activities, one followed and one not: a tap on the other follows it, whichever row was drawn last. */
    @Test
    public void teacherFollowsTheActivityOfTheRowTapped() {
        OldScreens.login("13800000002", "teacher123");
        // Adds a second activity of hers that uid 2001 already follows, so the two rows differ
        // only in their follow state.
        server.BackendServer.db().getJSONArray("oldActivities").add(new JSONObject().fluentPut("type", "0").fluentPut("activityId", "702").fluentPut("name", "植物园春游").fluentPut("uid", "2001").fluentPut("concerned", new JSONArray(java.util.List.of("2001"))));
        PlayActivityOrStrategy mine = open(PlayActivityOrStrategy.class, new Intent().putExtra("activity", "myActivity"));
        // Row order is not fixed, so the index comes from whether the joined texts begin with the
        // unfollowed activity's name.
        int own = OldScreens.texts(list(mine, 0), R.id.play_describe).startsWith("亲子运动会") ? 0 : 1;
        View ownRow = row(mine, 0, own);
        row(mine, 0, 1 - own); // the followed one, drawn last
        // The tap must act on the activity of ownRow (701), even though another row was bound
        // after it.
        ownRow.findViewById(R.id.attention_img).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(kept("oldActivities", "activityId", "701").getJSONArray("concerned").contains("2001"));
    }

    @Test
    public void aFullPageOfStrategiesOrMyActivitiesKeepsLoadingMoreOn() {
        OldScreens.login("13800000002", "teacher123");
        // With 701, these make three activities owned by uid 2001.
        for (String id : new String[] {"702", "703"}) {
            server.BackendServer.db().getJSONArray("oldActivities").add(new JSONObject().fluentPut("type", "0").fluentPut("activityId", id).fluentPut("name", "活动" + id).fluentPut("uid", "2001"));
        }
        assertEquals(View.VISIBLE, loadMore("strategy")); // 3 of a page of 3
        assertEquals(View.GONE, loadMore("myActivity")); // 3 of a page of 6
    }

    @Test
    public void parentWithdrawsFromAnActivity() {
        OldScreens.login("13800000001", "parent123");
        // utype 3 lists the activities a parent joined.
        PlayListActivity list = open(PlayListActivity.class, new Intent().putExtra("utype", 3));
        waitShows(list, "王老师");
        ListView rows = list.findViewById(R.id.listView);
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.layout).performClick();
        PlayDetailActivity detail = open(PlayDetailActivity.class, next(list));
        assertEquals("亲子运动会", text(detail, R.id.name));
        assertEquals("取消报名", text(detail, R.id.apply));
        assertEquals("2024年09月30日", text(detail, R.id.endDate));
        detail.findViewById(R.id.apply).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // The parent's sign-up row is deleted from oldApplyVos, not just marked.
        assertEquals(null, kept("oldApplyVos", "applyId", "7101"));
        assertFalse(kept("oldActivities", "activityId", "701").getJSONArray("joined").contains("1001")); // no longer among 我参与的活动
        waitShows(open(PlayListActivity.class), "已有0人报名参加"); // its 2 audited people gone
    }

    @Test
    public void parentsQuestionShowsAmongTheExpertsAnswers() {
        OldScreens.login("13800000001", "parent123");
        ExpertVo expert = new ExpertVo();
        expert.setUserId("801");
        ExpertQAActivity qa = open(ExpertQAActivity.class, new Intent().putExtra("data", expert).putExtra("tag", "1"));
        // The title's right image opens the ask screen for this expert.
        qa.findViewById(R.id.view_title_img_right).performClick();
        Intent ask = next(qa);
        AskExpertActivity asking = open(AskExpertActivity.class, ask);
        ((EditText) asking.findViewById(R.id.edit_talk_content)).setText("孩子挑食怎么办");
        asking.findViewById(R.id.title_right).performClick();
        waitFor(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast())); // shown once the question is kept on the phone
        // Hands RESULT_OK back as the ask screen would, so the answers list reloads and shows the
        // new question.
        shadowOf(qa).receiveResult(ask, Activity.RESULT_OK, null);
        waitShows(qa, "孩子挑食怎么办");
    }

    @Test
    public void fixedScreensAndMenusLeadOn() {
        OldScreens.login("13800000001", "parent123");
        waitShows(open(FeedBackActivity.class), "午餐:卤面");
        ForgetPwdWebVwActivity pwd = open(ForgetPwdWebVwActivity.class);
        WebView web = pwd.findViewById(R.id.webview);
        // The reset page URL carries a timer query whose value is not checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://www.school.example/KMS/jsps/password/findBack.jsp?timer="));
        // Loading the site root counts as the password having been changed: the screen toasts
        // success, finishes, and leaves the load to the WebView.
        assertFalse(pwd.shouldOverrideUrlLoading(web, "http://www.school.example/KMS/"));
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        waitFor(pwd::isFinishing);
        KG_MainActivity kg = open(KG_MainActivity.class);
        kg.findViewById(R.id.tablerow_02).performClick();
        // The second row opens a screen with platform 2.
        assertEquals(2, next(kg).getIntExtra("platform", 0));
        kg.findViewById(R.id.tablerow_04).performClick();
        assertEquals(KG_FriendCricleActivity.class.getName(), next(kg).getComponent().getClassName());
    }
}
