/*
 * Drives older child-related screens under Robolectric, each after logging in as the parent
 * account. Each screen is opened with a built Intent or one another screen started, its views are
 * acted on, and the test checks either the text shown or what the backend's store, read through
 * server.BackendServer.db(), now holds. In the child edit test, the edit Intent that
 * ChildInfoActivity starts is opened and saved, and its result is handed back so the info screen
 * redraws. The child record comes from MyApplication's user info, so login has to run before it is
 * read.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.vo.BabyWeekRecipeVo;
import com.renlario.im.vo.BrowseVo;
import com.renlario.im.vo.StudentVo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A parent edits a child (ChildInfoDetailActvity, from ChildInfoActivity) and writes its growth record (AddMultiplePhotoActivity), both kept by the stand-in, sees a day's recipe (BabyWeekRecipeDetail), a class record's visitors (BrowseActivity) and a task's requirements (PlayMediaActivity). */
@RunWith(RobolectricTestRunner.class)
public class OldChildWorkTest {

    @Test
    public void parentEditsTheChild() {
        OldScreens.login("13800000001", "parent123");
        // The child is read from the logged-in user's student list, so this works only after
        // login; index 0 is that account's first child.
        StudentVo child = ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getStudentList().get(0);
        ChildInfoActivity info = open(ChildInfoActivity.class, new Intent().putExtra("data", child));
        info.findViewById(R.id.title_right).performClick();
        // The title button starts the edit screen instead of editing in place; the started Intent
        // is kept so it can be opened now and matched with the result handed back further down.
        Intent edit = shadowOf(info).getNextStartedActivity();
        ChildInfoDetailActvity a = open(ChildInfoDetailActvity.class, edit);
        // Waiting for the birthday text makes sure the detail list is filled before its rows are
        // read; the screen shows it with slashes, while the stored value checked below has none.
        waitShows(a, "2019/05/01");
        ListView rows = a.findViewById(R.id.lstvw_child_info);
        ((EditText) rows.getAdapter().getView(3, null, rows).findViewById(R.id.edtxt_content)).setText("12345678"); // QQ and address; the others left empty
        ((EditText) rows.getAdapter().getView(5, null, rows).findViewById(R.id.edtxt_content)).setText("月光路1号");
        a.findViewById(R.id.title_right).performClick();
        // The save runs asynchronously, so the test polls for the success toast before reading the
        // store.
        waitFor(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject kept = server.BackendServer.db().getJSONArray("students").getJSONObject(0);
        // The four stored fields are joined with '|' so one assertion covers them all; the empty
        // segment is the phone field left blank, and the birthday is kept without separators.
        assertEquals("20190501|12345678||月光路1号", kept.getString("birth") + "|" + kept.getString("qq") + "|" + kept.getString("phone") + "|" + kept.getString("addr"));
        // Handing the edit screen's result Intent to the info screen as RESULT_OK is how the new
        // values reach it; without this the checks below would find the old values.
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        waitShows(info, "12345678");
        waitShows(info, "月光路1号");
        // Checks that no empty field is rendered as the literal text "null".
        assertFalse(OldScreens.shows(info.getWindow().getDecorView(), "null"));
    }

    @Test
    public void childWithoutBirthdayOpensForEditing() {
        OldScreens.login("13800000001", "parent123");
        StudentVo child = ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getStudentList().get(0);
        // Clearing the birthday on the logged-in user's child object means the detail screen
        // starts from a record with no birthday; the address label appearing shows the screen
        // still built its rows.
        child.setBirth(null); // a record kept with no birthday
        waitShows(open(ChildInfoDetailActvity.class, new Intent().putExtra("data", child)), "家庭地址：");
    }

    @Test
    public void parentWritesTheGrowthRecord() {
        OldScreens.login("13800000001", "parent123");
        AddMultiplePhotoActivity a = open(AddMultiplePhotoActivity.class, new Intent().putExtra("tag", "10").putExtra("uid", "1001").putExtra("sid", "101").putExtra("title", "成长档案"));
        ((EditText) a.findViewById(R.id.content)).setText("今天学会了系鞋带");
        a.findViewById(R.id.title_right).performClick();
        // The screen finishes itself after a successful save, so isFinishing marks the end of the
        // request.
        waitFor(a::isFinishing);
        assertEquals("今天学会了系鞋带", server.BackendServer.db().getJSONArray("oldGrowths").getJSONObject(0).getString("wkContent"));
    }

    @Test
    public void parentSeesTheRecipeVisitorsAndTask() {
        OldScreens.login("13800000001", "parent123");
        BabyWeekRecipeVo day = new BabyWeekRecipeVo();
        day.setWoy("12");
        // Week "3" must come out as the day name awaited below, so this also checks how the detail
        // screen turns the day number into text.
        day.setWeek("3");
        day.setLunch("番茄炒蛋");
        BabyWeekRecipeDetail recipe = open(BabyWeekRecipeDetail.class, new Intent().putExtra("data", day));
        waitShows(recipe, "星期三");
        waitShows(recipe, "番茄炒蛋");
        BrowseVo visitor = new BrowseVo();
        visitor.setUsername("王老师");
        ArrayList<BrowseVo> visitors = new ArrayList<>();
        visitors.add(visitor);
        waitShows(open(BrowseActivity.class, new Intent().putExtra("browseVoList", visitors)), "王老师");
        Intent task = new Intent().putExtra("paintId", "t1").putExtra("paintName", "画春天").putExtra("type", "0")
                .putExtra("workType", "1").putExtra("videoType", "2").putExtra("memo", "用三种颜色").putExtra("recordFilepath", "/sdcard/t1.mp3");
        // ShadowMediaPlayer needs media info registered for a data source before a player loads
        // it; the path matches the recordFilepath extra, with a 60000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/t1.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The memo extra is the text the task screen shows as its requirement.
        waitShows(open(PlayMediaActivity.class, task), "用三种颜色");
    }
}
