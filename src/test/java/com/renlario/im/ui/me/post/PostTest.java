/*
 * Covers the "me" screen's own posts and post drafts. A published post is listed, liked and
 * opened, and a draft saved on leaving the posting screen is listed and then deleted. The backend
 * is started and the parent logged in before each test. The sure helper answers the confirmation
 * dialogs that both flows raise.
 */
package com.renlario.im.ui.me.post;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.MeActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.circle.posting.PostingActivity;
import com.renlario.im.ui.me.MeActivity;
import com.renlario.im.vo.circle.OtherCircleVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
        loginAs("13800000001", "parent123");
    }

    /**
     * Presses the positive button of the latest alert dialog. It then runs everything queued on
     * the main looper, so the work the button triggers is done before the test continues.
     */
    static void sure() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownPublishedPostsListedAndLiked() {
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        me.findViewById(R.id.tv_published_post).performClick();
        PublishedPostListActivity list = Robolectric.buildActivity(PublishedPostListActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.xlv);
        int first = lv.getHeaderViewsCount();
        // Waits for at least one data row between headers and footers; the next assertion then
        // requires exactly one.
        waitFor(() -> lv.getAdapter().getCount() > first + lv.getFooterViewsCount());
        assertEquals(first + 1 + lv.getFooterViewsCount(), lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(first, null, lv);
        assertEquals("周末做的纸灯笼", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.findViewById(R.id.like_layout).performClick();
        // The like count is read from a newly inflated row view, which is built from the adapter's
        // data after the server answers.
        waitFor(() -> "6".equals(((TextView) lv.getAdapter().getView(first, null, lv).findViewById(R.id.like_num)).getText().toString()));
        row.performClick(); // the row opens its post
        Intent detail = shadowOf(list).getNextStartedActivity();
        // Class name and article id are joined into one string so a single assertion checks both.
        assertEquals(com.renlario.im.ui.circle.ArticleDetailActivity.class.getName() + " 952", detail.getComponent().getClassName() + " " + detail.getStringExtra("articleId"));
    }

    @Test
    public void draftSavedOnLeavingAPostIsListedAndDeleted() {
        OtherCircleVo circle = new OtherCircleVo();
        circle.setId("901");
        circle.setTitle("育儿交流");
        // The posting screen reads its circle from the intent; an object with only an id and a
        // title is enough to open it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostingActivity.class).putExtra("curCircle", circle);
        PostingActivity post = Robolectric.buildActivity(PostingActivity.class, intent).setup().get();
        ((EditText) post.findViewById(R.id.eet_title)).setText("没写完的游记");
        // Leaving with a typed title raises a dialog, and confirming it keeps the draft that the
        // list below shows.
        post.onBackPressed();
        sure();

        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        me.findViewById(R.id.tv_post_draft).performClick();
        PostDraftListActivity drafts = Robolectric.buildActivity(PostDraftListActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) drafts.findViewById(R.id.xlv);
        int first = lv.getHeaderViewsCount();
        View row = lv.getAdapter().getView(first, null, lv);
        assertEquals("没写完的游记", ((TextView) row.findViewById(R.id.nickName_tv)).getText().toString());
        // A long press raises a delete confirmation. Once it is answered, only headers and footers
        // remain in the list.
        row.performLongClick();
        sure();
        assertEquals(first + lv.getFooterViewsCount(), lv.getAdapter().getCount());
    }
}
