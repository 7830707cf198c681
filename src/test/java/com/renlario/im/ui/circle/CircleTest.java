/*
 * Exercises the circle screens as the seeded parent account against the in-process backend:
 * listing and joining, paged article lists, search, article detail with comments, reporting,
 * posting, and picking a circle. Every test starts from a reset backend and a finished login, so
 * the seed ids, counts and positions the asserts use (article 951, comment 7001, an empty reports
 * list) hold whatever order the tests run in. Screens are opened from the intents earlier clicks
 * queued. Outcomes are checked both in the views and directly in the backend's JSON store.
 */
package com.renlario.im.ui.circle;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivity;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.circle.posting.PostingActivity;
import com.renlario.im.vo.circle.CircleInfoVo;
import com.renlario.im.vo.circle.OtherCircleVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Circles as a parent (小明妈妈, member of 育儿交流): browse, join, read and comment, report, post. */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    /**
     * Shadow of the application, whose queue of started activities tells which screen a click
     * opened.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Restores the seed data so rows one test adds (joins, comments, reports, posts) don't
        // shift the indexes and sizes another test asserts.
        BackendServer.reset();
        LoginActivity login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        // The login leaves its own start of the main screen in the queue, so the queue is cleared
        // and each test only sees intents its own clicks add.
        app.clearNextStartedActivities();
    }

    /**
     * Title of the item at i. The cast to OtherCircleVo limits this to adapters whose items are of
     * that type.
     */
    private static String row(ListAdapter a, int i) {
        return ((OtherCircleVo) a.getItem(i)).getTitle();
    }

    @Test
    public void browseCirclesOpenAnotherAndJoinIt() {
        IntoCircleActivity circles = Robolectric.buildActivity(IntoCircleActivity.class).setup().get();
        ListView other = (ListView) circles.findViewById(R.id.other_circle_listview);
        ListView mine = (ListView) circles.findViewById(R.id.my_circle);
        // Both lists load from the backend. The seed gives exactly one circle the parent hasn't
        // joined and more than one row in the joined list.
        waitFor(() -> other.getAdapter().getCount() == 1 && mine.getAdapter().getCount() > 1);
        assertEquals("亲子手工", row(other.getAdapter(), 0));
        assertEquals(View.VISIBLE, circles.findViewById(R.id.my_join_tv).getVisibility());

        // getView builds a fresh row bound to item 0. Clicking its layout fires the listener the
        // adapter sets, without the ListView having to lay the row out.
        other.getAdapter().getView(0, null, other).findViewById(R.id.other_circle_layout).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = app.getNextStartedActivity()) != null);
        CircleInfoVo info = (CircleInfoVo) next[0].getSerializableExtra("circleInfoVo");
        assertEquals("亲子手工", info.getTitle());
        // A row from the other-circles list must put tag 2 on the intent, next to the circle's
        // info.
        assertEquals(2, next[0].getIntExtra("tag", 0));

        ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, next[0]).setup().get();
        ListView articles = (ListView) list.findViewById(R.id.artitle_listview);
        // Waits until real article rows exist beyond the headers and footers before the join bar
        // is checked.
        waitFor(() -> articles.getAdapter().getCount() > articles.getHeaderViewsCount() + articles.getFooterViewsCount());
        View joinBar = list.findViewById(R.id.add_layout);
        assertEquals(View.VISIBLE, joinBar.getVisibility());
        joinBar.performClick();
        waitFor(() -> joinBar.getVisibility() == View.GONE);
        // The join is confirmed twice: the bar hides, and the second seeded circle's member list
        // in the store gains the parent's id 1001.
        JSONArray members = BackendServer.db().getJSONArray("circles").getJSONObject(1).getJSONArray("members");
        assertTrue(members.contains("1001"));
    }

    @Test
    public void articleListLoadsMoreAfterSwitchingTab() {
        JSONArray stored = BackendServer.db().getJSONArray("articles");
        // Appends seven more articles with ids 960 to 966, based on the first stored one, so the
        // list has more than one page to load.
        for (int i = 960; i < 967; i++) {
            stored.add(new JSONObject(stored.getJSONObject(0)).fluentPut("articleId", String.valueOf(i)).fluentPut("title", "帖子" + i));
        }
        CircleInfoVo info = new CircleInfoVo();
        info.setId("901");
        info.setTitle("育儿交流");
        // Built by hand with id 901 and isJoin "1", standing for a circle the parent already
        // belongs to.
        info.setIsJoin("1");
        ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class).putExtra("circleInfoVo", info)).setup().get();
        ListView articles = (ListView) list.findViewById(R.id.artitle_listview);
        // Unwraps the header and footer wrapper so the counts below are article rows only.
        ListAdapter rows = ((android.widget.HeaderViewListAdapter) articles.getAdapter()).getWrappedAdapter();
        // The wrapper's last position is the footer. getView returns that footer view, and
        // clicking it asks for the next page.
        View footer = articles.getAdapter().getView(articles.getAdapter().getCount() - 1, null, articles);
        waitFor(() -> rows.getCount() == 6);
        footer.performClick();
        // Pages hold six: the first load gives 6, and the footer click brings the remaining 2 for
        // a total of 8.
        waitFor(() -> rows.getCount() == 8);

        // the newest tab ended with a short page; the replied tab still pages
        list.findViewById(R.id.rb2).performClick();
        // Switching to the second tab reloads from page one, so the count falls back to 6 before
        // its own footer click.
        waitFor(() -> rows.getCount() == 6);
        footer.performClick();
        waitFor(() -> rows.getCount() == 8);
    }

    @Test
    public void searchOpensResultsOnlyWhenSomethingMatches() {
        IntoCircleActivity circles = Robolectric.buildActivity(IntoCircleActivity.class).setup().get();
        circles.searchAction("没有这个");
        // The first search matches nothing and must start no screen. Only this second one may
        // queue the results screen.
        circles.searchAction("手工");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = app.getNextStartedActivity()) != null);
        assertEquals(SearchCircleActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("手工", next[0].getStringExtra("searchVal"));
        // Runs the main looper forward 500 ms so any delayed start would have fired. The queue
        // must then be empty, meaning the two searches started exactly one screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(null, app.getNextStartedActivity());
        // Building the results screen from the queued intent checks that it opens with only the
        // searchVal extra.
        Robolectric.buildActivity(SearchCircleActivity.class, next[0]).setup();
    }

    @Test
    public void readArticleAndCommentWithAReply() {
        // Opens seeded article 951, whose title, circle and comments the assertions below expect.
        Intent intent = ArticleDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), false, "951");
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        ListView comments = (ListView) detail.findViewById(R.id.comment_listview);
        // Comments come from the backend, so the test waits for an adapter with rows.
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() > 0);
        assertEquals("如何培养孩子的阅读习惯", ((android.widget.TextView) detail.findViewById(R.id.image_listview).findViewById(R.id.title)).getText().toString());
        assertEquals("来自:育儿交流", ((android.widget.TextView) detail.findViewById(R.id.from_tv)).getText().toString());
        View first = comments.getAdapter().getView(0, null, comments);
        // The first comment's floor label must be the one used for floor one.
        assertEquals("沙发", ((android.widget.TextView) first.findViewById(R.id.floor_num)).getText().toString());

        // reply to the first comment (the parent's own), with an emoji-free text
        first.findViewById(R.id.reply_btn).performClick();
        EditText input = (EditText) detail.findViewById(R.id.eet_article_comment);
        // The reply click switches the input's hint to address the first comment's author, so the
        // send that follows goes out as a reply to it.
        assertEquals("回复小明妈妈:", input.getHint().toString());
        input.setText("我也试试");
        detail.findViewById(R.id.btn_send_comment).performClick();
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray kept = BackendServer.db().getJSONArray("comments");
        JSONObject reply = kept.getJSONObject(kept.size() - 1);
        assertEquals("我也试试", reply.getString("content"));
        assertEquals("1001", reply.getString("comUserId"));
        assertEquals("7001", reply.getString("commId"));
        // The last stored comment must carry the text, the sender 1001 and the replied-to comment
        // 7001, and the article's commentNum must have risen to 2.
        assertEquals("2", BackendServer.db().getJSONArray("articles").getJSONObject(0).getString("commentNum"));

        // an empty comment is not sent
        input.setText("  ");
        // Input of spaces only is refused on the client, so the toast is checked straight after
        // the click with no wait.
        detail.findViewById(R.id.btn_send_comment).performClick();
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportNeedsAReasonAndIsKept() {
        // Points the report at id 951. The reason list shown comes from the backend, hence the
        // wait for its 5 entries.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("reportType", "2").putExtra("relationId", "951");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        GridView reasons = (GridView) report.findViewById(R.id.report_gridview);
        waitFor(() -> reasons.getAdapter().getCount() == 5);
        // Sending with no reason picked is refused at once with a toast, before any request.
        report.findViewById(R.id.report_btn).performClick();
        assertEquals("请先选择举报理由", ShadowToast.getTextOfLatestToast());

        // Picks the second reason. The stored reason must later be that entry's text.
        reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.selete_btn).performClick();
        ((EditText) report.findViewById(R.id.report_edit)).setText("不适合孩子");
        report.findViewById(R.id.report_btn).performClick();
        waitFor(report::isFinishing);
        // Reports were reset to empty, so the new report is at index 0.
        JSONObject kept = BackendServer.db().getJSONArray("reports").getJSONObject(0);
        assertEquals("色情、低俗", kept.getString("reason"));
        assertEquals("951", kept.getString("relationId"));
        assertEquals("不适合孩子", kept.getString("content"));
    }

    @Test
    public void postToACircleFromItsArticleList() {
        // Only id and title are set. The posting screen is given this as the target circle.
        OtherCircleVo circle = new OtherCircleVo();
        circle.setId("901");
        circle.setTitle("育儿交流");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostingActivity.class).putExtra("curCircle", circle);
        PostingActivity post = Robolectric.buildActivity(PostingActivity.class, intent).setup().get();
        // Sending with both title and body empty is refused before any request.
        post.findViewById(R.id.title_right).performClick();
        assertEquals("标题和正文至少写一个", ShadowToast.getTextOfLatestToast());

        ((EditText) post.findViewById(R.id.eet_title)).setText("春天的手工");
        post.findViewById(R.id.title_right).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = app.getNextStartedActivity()) != null);
        assertEquals(ArticleListActivity.class.getName(), next[0].getComponent().getClassName());
        // With a title alone the post goes through: the screen finishes, the article list is
        // started, and the last stored article must carry the title, circle 901 and user 1001.
        assertTrue(post.isFinishing());
        JSONArray articles = BackendServer.db().getJSONArray("articles");
        JSONObject kept = articles.getJSONObject(articles.size() - 1);
        assertEquals("春天的手工", kept.getString("title"));
        assertEquals("901", kept.getString("circleId"));
        assertEquals("1001", kept.getString("userId"));
    }

    @Test
    public void selectCircleReturnsThePickedOne() {
        SelectCircleActivity select = Robolectric.buildActivity(SelectCircleActivity.class).setup().get();
        GridView others = (GridView) select.findViewById(R.id.other_circle_gridview);
        // The seed leaves one unjoined circle, 902, for the grid.
        waitFor(() -> others.getAdapter().getCount() == 1);
        others.getAdapter().getView(0, null, others).findViewById(R.id.select_content).performClick();
        // Tapping its cell finishes the screen at once with the circle as the result, so no wait
        // is needed.
        assertTrue(select.isFinishing());
        OtherCircleVo picked = (OtherCircleVo) shadowOf(select).getResultIntent().getSerializableExtra("curCircle");
        assertEquals("902", picked.getId());
        assertNotNull(picked.getTitle());
        assertFalse(picked.getTitle().isEmpty());
    }
}
