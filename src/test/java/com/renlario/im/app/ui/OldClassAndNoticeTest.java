/*
 * Drives the older class and notice screens under Robolectric as the parent, teacher or headmaster
 * account. Navigation is followed by taking the Intent a screen started through next() and opening
 * it with OldScreens.open, so chains of screens are checked one at a time. Changes are made
 * through taps and confirm dialogs and verified by polling the backend store read through
 * server.BackendServer.db(), or by waiting for the text a screen shows. One test swaps a stored
 * collection so the server fails, then puts it back before retrying, and another saves a pushed
 * comment into the user's local database before opening the circle.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.shows;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.PushCommentVo;
import com.renlario.im.vo.TestVo;
import com.torvalio.widget.XListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Older screens of a class and its notices: notices, parents' warnings, class works, news, the parent-child circle and the menus leading there. */
@RunWith(RobolectricTestRunner.class)
public class OldClassAndNoticeTest {

    /**
     * Pops the next Intent the activity started, or returns null when it started none; each call
     * consumes one, so a second call sees the Intent after it.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void headmasterSeesTheNoticesAndTheOnesSent() {
        OldScreens.login("13800000003", "head123");
        NewClassMovingActivity notices = open(NewClassMovingActivity.class);
        waitShows(notices, "开学通知");
        notices.findViewById(R.id.title_right_2).performClick();
        waitShows(open(NewNoticeWhoSendActivity.class, next(notices)), "开学通知");
        MyHisNoticeActivity his = open(MyHisNoticeActivity.class);
        // The history is requested only after the confirm button is pressed, so the notice is
        // awaited after the click.
        his.findViewById(R.id.btn_confirm).performClick();
        waitShows(his, "开学通知");
    }

    /** Tapping the date row above the history opens nothing and leaves the notices shown. */
    @Test
    public void headmasterTapsTheDateRowOfTheHistory() {
        OldScreens.login("13800000003", "head123");
        MyHisNoticeActivity his = open(MyHisNoticeActivity.class);
        his.findViewById(R.id.btn_confirm).performClick();
        waitShows(his, "开学通知");
        ListView list = his.findViewById(R.id.lstvw_notice);
        // Position header count minus one is the last header, the date row, so the click falls on
        // it and not on a notice; a null from next() shows no screen was started.
        list.performItemClick(null, list.getHeaderViewsCount() - 1, 0);
        assertEquals(null, next(his));
        waitShows(his, "开学通知");
    }

    /** A notice asking for a reply shows unread to its parent until she opens it, then read. */
    @Test
    public void parentsReplyMarksTheNoticeRead() {
        OldScreens.login("13800000001", "parent123");
        // The notice is sent straight through the API rather than from a screen, and the test then
        // polls until the store lists two notices before opening the list.
        new BusinessApi().phonePushAction("3001", "1", null, null, "1001", "0", "0", "http://www.school.example/notice/fee", "明天交餐费", 1, new PanLvApi.ClientAjaxCallback()); // the headmaster's
        waitFor(() -> server.BackendServer.db().getJSONArray("oldNotices").size() == 2);
        // Built with an ActivityController instead of open() so the test can drive pause and
        // resume later.
        ActivityController<NewClassMovingActivity> c = Robolectric.buildActivity(NewClassMovingActivity.class).setup();
        ListView list = c.get().findViewById(R.id.class_moving_list);
        OldScreens.rows(list);
        assertEquals("明天交餐费", OldScreens.text(list, 0, R.id.newnotice_title));
        assertEquals(R.drawable.notice_status_unread, status(list));
        // Position 1 assumes a single header, so this is the same row that status() reads.
        list.performItemClick(null, 1, 1); // opens it, then back
        // Pausing and resuming plays the return from the opened notice; the read icon is then
        // polled for rather than checked once.
        c.pause().resume();
        waitFor(() -> status(list) == R.drawable.notice_status_read);
    }

    /**
     * Builds the first row below the headers and reads, through Robolectric's shadow of the
     * drawable, which resource the status icon was created from, so the check compares resource
     * ids and not pixels.
     */
    private static int status(ListView list) {
        ImageView v = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.newnotice_status);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void teacherSeesTheWarningsAndWorksOfTheClass() {
        OldScreens.login("13800000002", "teacher123");
        // The class list opened with data 9 starts the warnings screen; the nested calls open each
        // started Intent in turn and wait for a warning's text.
        waitShows(open(ParentWarnActivity.class, next(open(ClassListActivity.class, new Intent().putExtra("data", 9)))), "午饭后请喂一包感冒冲剂");
        HomeTeachingActivity teach = open(HomeTeachingActivity.class);
        teach.findViewById(R.id.show_class).performClick();
        // The show-class button goes through the class list before reaching the class works
        // screen, so two started Intents are followed.
        waitShows(open(ClassShowActivity.class, next(open(ClassListActivity.class, next(teach)))), "我的小兔子");
    }

    /** The class works asked while the server is busy: the list's footer stops loading, and a tap on it once the server is back loads the works; the search's class-works list, refused for want of a class, stops loading too. */
    @Test
    public void classWorksLoadAgainAfterAServerError() {
        OldScreens.login("13800000002", "teacher123");
        // The collection is kept aside so it can be restored; replacing it with an empty object
        // instead of an array makes the server fail when reading it.
        Object kept = server.BackendServer.db().get("oldClassProducts");
        server.BackendServer.db().put("oldClassProducts", new JSONObject()); // the stand-in fails to read it: 服务器繁忙
        ClassVo cls = new ClassVo();
        cls.setClsId("11");
        XListView works = open(ClassShowActivity.class, new Intent().putExtra("classVo", cls)).findViewById(R.id.task_listview);
        // Waiting for the busy toast makes sure the failed load has finished before the footer is
        // read.
        waitFor(() -> "服务器繁忙,请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
        // The footer is the adapter's last item; its showing the "more" label means loading
        // stopped rather than hanging.
        View footer = works.getAdapter().getView(works.getAdapter().getCount() - 1, null, works);
        assertTrue(shows(footer, "查看更多"));
        server.BackendServer.db().put("oldClassProducts", kept);
        // Clicking the footer retries the load, now against the restored collection.
        footer.performClick();
        assertEquals(1, OldScreens.rows(works));
        View row = works.getAdapter().getView(works.getHeaderViewsCount(), null, works);
        // Walks from the progress view up to the row's root and requires every view on the way to
        // be VISIBLE, since a hidden parent would hide the button even if the view itself were
        // visible.
        for (View v = row.findViewById(R.id.progress); v != row; v = (View) v.getParent()) assertEquals(View.VISIBLE, v.getVisibility()); // its download button shows

        // A bare FragmentActivity hosts the fragment; setup() brings it to resumed before the
        // fragment is added.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once so its list can be looked up right after; it
        // gets only the user's ecode and no class, which leads to the choose-class refusal awaited
        // next.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ClassShowFragment.getFragment(((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getEcode())).commitNow(); // as the older search opens it
        XListView searched = host.findViewById(R.id.task_listview);
        waitFor(() -> "请选择班级".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(searched.getAdapter().getView(searched.getAdapter().getCount() - 1, null, searched), "查看更多"));
    }

    /** A class-moving row without a picture shows its text row, whose add-to-growth button asks to add it. */
    @Test
    public void classMovingRowWithoutPictureAsksToAddToGrowth() {
        OldScreens.login("13800000001", "parent123");
        ClassMovingActivity moving = open(ClassMovingActivity.class);
        TestVo row = new TestVo(); // nothing in the app fills this list yet
        row.setTitle("大一班春游");
        // The private testList is fetched reflectively and the row appended to that list, so the
        // adapter finds it when position 0 is built next.
        ReflectionHelpers.<List<TestVo>>getField(moving, "testList").add(row);
        ListView list = moving.findViewById(R.id.list);
        View shown = list.getAdapter().getView(0, null, list);
        assertTrue(shows(shown, "大一班春游"));
        shown.findViewById(R.id.add_to_growth).performClick();
        // The confirm prompt is read from the window of the latest dialog shown.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定加入成长档案？"));
    }

    @Test
    public void menusOpenTheirScreens() {
        OldScreens.login("13800000001", "parent123");
        HomeInteractiveActivity home = open(HomeInteractiveActivity.class);
        home.findViewById(R.id.home_interactive_item_week_recipe).performClick();
        // The week recipe item only shows a toast, so it is checked at once without waiting.
        assertEquals("此功能尚未开放", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.home_interactive_item_morning_check_msg).performClick();
        // The target class name of the started Intent identifies the screen without opening it.
        assertEquals(MorningCheckMsgDetailsActivity.class.getName(), next(home).getComponent().getClassName());
        NewInformationActivity info = open(NewInformationActivity.class);
        info.findViewById(R.id.information_item_circle_of_friends).performClick();
        assertEquals(FriendsCircle.class.getName(), next(info).getComponent().getClassName());
        HomeTeachingActivity teach = open(HomeTeachingActivity.class);
        teach.findViewById(R.id.show_class).performClick();
        assertEquals(5, next(teach).getIntExtra("data", 0)); // a parent's class show goes through the children
        InformationPushActivity.go(home, "11", "点点日报", ""); // as the older FindActivity opens its daily news
        // Text from the news list shows the Intent built by go() carried what the screen needs to
        // load.
        waitShows(open(InformationPushActivity.class, next(home)), "春季传染病预防");
    }

    @Test
    public void parentSeesTheCircleCommentsAndPosts() {
        OldScreens.login("13800000001", "parent123");
        CircleActivity circle = open(CircleActivity.class);
        waitShows(circle, "孩子们玩得真开心");
        ListView posts = circle.findViewById(R.id.listView); // the teacher's post, below the parent's own
        // Position header plus one is the second post; its add-content button opens a popup window
        // whose comment entry brings up the input box.
        posts.getAdapter().getView(posts.getHeaderViewsCount() + 1, null, posts).findViewById(R.id.addcontent).performClick();
        // The popup is taken from the application's shadow, which keeps the latest popup window
        // shown.
        shadowOf(circle.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.comment_linearlayout).performClick();
        ((EditText) circle.findViewById(R.id.album_comment_content_et)).setText("下次我们也去");
        circle.findViewById(R.id.album_comment_send_btn).performClick();
        waitShows(circle, "下次我们也去");
        // The avatar opens the poster's own circle, which must list her post but not the
        // teacher's.
        circle.findViewById(R.id.avatar_iv).performClick();
        CircleFriendActivity mine = open(CircleFriendActivity.class, next(circle));
        waitShows(mine, "小明学会了骑自行车");
        assertFalse(shows(mine.getWindow().getDecorView(), "大一班今天去公园春游"));

        PublishBabyCircleActivity publish = open(PublishBabyCircleActivity.class);
        publish.findViewById(R.id.title_right).performClick();
        // An empty text is refused synchronously with a toast, so no wait is needed here.
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.edit_talk_content)).setText("周末去看花");
        publish.findViewById(R.id.title_right).performClick();
        waitFor(() -> "发表成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The stored contents are matched with contains because the typed text sits inside other
        // markup.
        assertTrue(((JSONObject) server.BackendServer.db().getJSONArray("oldBabyCircles").get(0)).getString("contents").contains("周末去看花"));
        assertFalse(shows(open(CircleActivity.class).getWindow().getDecorView(), "周末去看花")); // the baby circle's HTML stays out of the parent-child circle
    }

    /** In the circle the parent deletes her comment on the teacher's post and her own post: the reopened circle shows neither. */
    @Test
    public void parentDeletesOwnCommentAndPostInTheCircle() {
        OldScreens.login("13800000001", "parent123");
        CircleActivity circle = open(CircleActivity.class);
        waitShows(circle, "孩子们玩得真开心");
        ListView posts = circle.findViewById(R.id.listView);
        // The comments list is nested inside the teacher's post row; its first entry is the
        // parent's comment.
        ListView comments = posts.getAdapter().getView(posts.getHeaderViewsCount() + 1, null, posts).findViewById(R.id.comcontents_list);
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.comcontent_line).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored comments are searched as one JSON string until the deleted comment's text is
        // gone.
        waitFor(() -> !server.BackendServer.db().getJSONArray("oldComments").toString().contains("孩子们玩得真开心"));
        // Position at the header count is the parent's own post, the top row.
        posts.getAdapter().getView(posts.getHeaderViewsCount(), null, posts).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // texts joins each row's content with a trailing '|', so this string matches only a list
        // holding exactly the teacher's post.
        waitFor(() -> "大一班今天去公园春游|".equals(OldScreens.texts(posts, R.id.content)));
        CircleActivity reopened = open(CircleActivity.class);
        // Reopening the circle reloads from the server, so this proves both deletions were stored
        // and not only removed from the screen.
        waitFor(() -> "大一班今天去公园春游|".equals(OldScreens.texts(reopened.findViewById(R.id.listView), R.id.content)));
        assertFalse(shows(reopened.getWindow().getDecorView(), "孩子们玩得真开心"));
    }

    /** The parent's own post, opened from a comment pushed on it (the circle's new-comments bar, then the comment) and deleted there: the reopened circle lists only the teacher's. */
    @Test
    public void parentDeletesOwnPostFromItsPushedComment() {
        OldScreens.login("13800000001", "parent123");
        PushCommentVo push = new PushCommentVo();
        push.setId("pc2");
        push.setRes_id("d902");
        push.setCom_user("2001");
        push.setCom_contents("骑得真稳");
        push.setCom_time("20260303080000");
        push.setIsread("0");
        // The pushed comment is saved into the logged-in user's local database built by
        // FinalFactory; res_id ties it to the parent's post and isread "0" makes it count toward
        // the new-message bar awaited next.
        FinalFactory.createFinalDb(RuntimeEnvironment.getApplication(), ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo()).save(push);
        CircleActivity circle = open(CircleActivity.class);
        waitShows(circle, "1条新消息");
        // The new-message bar opens the list of pushed comments.
        circle.findViewById(R.id.sns_notify_list).performClick();
        NewCommentActivity pushes = open(NewCommentActivity.class, next(circle));
        ListView rows = pushes.findViewById(R.id.listView);
        waitShows(pushes, "小明学会了骑自行车");
        // Tapping the comment row opens the post it was made on.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.comment_layout).performClick();
        RecordDetailActivity post = open(RecordDetailActivity.class, next(pushes));
        post.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success toast is awaited before reopening the circle to check the post is gone from
        // the server.
        waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        ListView posts = open(CircleActivity.class).findViewById(R.id.listView);
        waitFor(() -> "大一班今天去公园春游|".equals(OldScreens.texts(posts, R.id.content)));
    }
}
