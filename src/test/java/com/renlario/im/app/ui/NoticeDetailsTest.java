/*
 * Opens notice and search-result screens straight from hand-built intents that carry a data extra.
 * That extra is either a NewNoticeVo whose contents and otherStr fields hold JSON, or a raw JSON
 * array string, and each test checks what the screen renders from it. The vote test also reads the
 * backend's oldVotes array to see what was sent. The parent login runs before every test.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.vo.NewNoticeVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Screens opened on a pushed notice or a search's result: the safe-arrival detail, a vote (kept by the stand-in), the people found. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDetailsTest {

    @Before
    public void login() {
        OldScreens.login("13800000001", "parent123");
    }

    @Test
    public void safeArrivalShowsStatusTemperatureAndPictures() {
        NewNoticeVo n = new NewNoticeVo();
        // The contents carry a status, a body temperature and a list of picture URLs. The screen
        // shows the status as it is, puts 体温： before the temperature, and adds one child view per
        // picture, so one URL gives one child.
        n.setContents("{\"status\":\"已入园\",\"personHeat\":\"36.5\",\"pics\":[\"http://www.fileserver.example:9999/FileServer/upload/1.jpg\"]}");
        SafeSchoolDetailActivity a = OldScreens.open(SafeSchoolDetailActivity.class, new Intent().putExtra("data", n));
        assertEquals("已入园", ((TextView) a.findViewById(R.id.safe_tip)).getText().toString());
        assertEquals("体温：36.5", ((TextView) a.findViewById(R.id.safe_temp)).getText().toString());
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.liner)).getChildCount());
    }

    @Test
    public void safeArrivalWithoutPicturesShowsItsStatus() {
        NewNoticeVo n = new NewNoticeVo();
        // Only the status is present here; the screen must still open and show it when the
        // temperature and pictures are missing.
        n.setContents("{\"status\":\"已入园\"}");
        SafeSchoolDetailActivity a = OldScreens.open(SafeSchoolDetailActivity.class, new Intent().putExtra("data", n));
        assertEquals("已入园", ((TextView) a.findViewById(R.id.safe_tip)).getText().toString());
    }

    @Test
    public void aVoteIsSentAndKept() {
        NewNoticeVo n = new NewNoticeVo();
        n.setDesc("最喜欢的活动");
        // otherStr holds the vote id and type; type 1 appears as (单选) after the desc in the title
        // asserted below, and contents lists the choices in display order.
        n.setOtherStr("{\"voteId\":\"71\",\"voteType\":\"1\"}");
        n.setContents("[{\"itemId\":\"1\",\"itemName\":\"画画\"},{\"itemId\":\"2\",\"itemName\":\"唱歌\"}]");
        VoteBehaceActivity a = OldScreens.open(VoteBehaceActivity.class, new Intent().putExtra("data", n));
        assertEquals("最喜欢的活动(单选)", ((TextView) a.findViewById(R.id.vote_behace_details)).getText().toString());
        ListView list = a.findViewById(R.id.vote_listView);
        assertEquals("唱歌", OldScreens.text(list, 1, R.id.list_name));
        // Clicking the vote layout of row 1 chooses the second item, whose itemId 2 is what the
        // backend keeps as voteInfo.
        list.getAdapter().getView(1, null, list).findViewById(R.id.vote_layout).performClick();
        a.findViewById(R.id.votesubmit).performClick();
        // Submitting is asynchronous, so the toast is polled rather than read once.
        waitFor(() -> "投票成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", ((JSONObject) server.BackendServer.db().getJSONArray("oldVotes").get(0)).getString("voteInfo"));
    }

    @Test
    public void peopleFoundLeaveOutOneselfAndOpenAFriendsChat() {
        // Two people are found. Uid 1001 is the logged-in parent and is left out of the list, so
        // only the entry with friend flag 1 remains as a single row.
        String found = "[{\"uid\":\"1001\",\"name\":\"王丽\",\"sex\":\"2\"},{\"uid\":\"2001\",\"name\":\"张敏\",\"sex\":\"2\",\"friend\":\"1\"}]";
        SearchFriendResultActivity a = OldScreens.open(SearchFriendResultActivity.class, new Intent().putExtra("data", found));
        ListView list = a.findViewById(R.id.notify_list_lv);
        assertEquals(1, OldScreens.rows(list));
        // Item 0 is that friend, and clicking a friend starts FriendChattingActivity.
        shadowOf(list).performItemClick(0);
        assertEquals(FriendChattingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPersonFoundWithoutHeadOrSexIsListed() {
        // With no head or sex fields, the row must still be built and show the name.
        String found = "[{\"uid\":\"2001\",\"name\":\"张敏\",\"friend\":\"1\"}]";
        SearchFriendResultActivity a = OldScreens.open(SearchFriendResultActivity.class, new Intent().putExtra("data", found));
        ListView list = a.findViewById(R.id.notify_list_lv);
        assertEquals(1, OldScreens.rows(list));
        assertEquals("张敏", OldScreens.text(list, 0, R.id.parents_name));
    }
}
