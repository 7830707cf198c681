package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.renlario.im.R;
import com.renlario.im.vo.BabyWeekRecipeVo;
import com.renlario.im.vo.BrowseVo;
import com.renlario.im.vo.StudentVo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A parent edits a child (ChildInfoDetailActvity) and writes its growth record (AddMultiplePhotoActivity), both kept by the stand-in, sees a day's recipe (BabyWeekRecipeDetail), a class record's visitors (BrowseActivity) and a task's requirements (PlayMediaActivity). */
@RunWith(RobolectricTestRunner.class)
public class OldChildWorkTest {

    @Test
    public void parentEditsTheChild() {
        OldScreens.login("13800000001", "parent123");
        StudentVo child = new StudentVo();
        child.setSid("101");
        child.setStuName("王小明");
        child.setBirth("20120305");
        ChildInfoDetailActvity a = open(ChildInfoDetailActvity.class, new Intent().putExtra("data", child));
        waitShows(a, "2012/03/05");
        a.findViewById(R.id.title_right).performClick();
        waitFor(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("20120305", server.BackendServer.db().getJSONArray("students").getJSONObject(0).getString("birth"));
    }

    @Test
    public void parentWritesTheGrowthRecord() {
        OldScreens.login("13800000001", "parent123");
        AddMultiplePhotoActivity a = open(AddMultiplePhotoActivity.class, new Intent().putExtra("tag", "10").putExtra("uid", "1001").putExtra("sid", "101").putExtra("title", "成长档案"));
        ((EditText) a.findViewById(R.id.content)).setText("今天学会了系鞋带");
        a.findViewById(R.id.title_right).performClick();
        waitFor(a::isFinishing);
        assertEquals("今天学会了系鞋带", server.BackendServer.db().getJSONArray("oldGrowths").getJSONObject(0).getString("wkContent"));
    }

    @Test
    public void parentSeesTheRecipeVisitorsAndTask() {
        OldScreens.login("13800000001", "parent123");
        BabyWeekRecipeVo day = new BabyWeekRecipeVo();
        day.setWoy("12");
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
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/t1.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        waitShows(open(PlayMediaActivity.class, task), "用三种颜色");
    }
}
