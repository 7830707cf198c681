/*
 * Robolectric tests that log in through OldScreens with a parent or headmaster account, open an
 * older list screen and wait until it shows an expected row. The screens load their rows from the
 * backend, so each check waits rather than reading the views at once. The attendance check waits
 * for the total and then reads the absent count. The last test adds a record to the backend
 * database's oldActivities array itself before it opens the screen.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;
import static com.renlario.im.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Older screens that list what the stand-in holds: the popularity ranking, the kinds of activity to plan, a child's growth works, a headmaster's classes, competitions and today's attendance. */
@RunWith(RobolectricTestRunner.class)
public class OldServerListsTest {

    @Test
    public void parentSeesTheRankingAndTheActivityKinds() {
        OldScreens.login("13800000001", "parent123");
        waitShows(open(PopularityActivity.class), "王老师");
        waitShows(open(NewActivitiesActivity.class), "手工课");
        waitShows(open(PlayAddActivity.class), "生日会");
        OldScreens.grow("1001", "101", "2", "春天的画"); // the screen asks for the last days' works
        // The "sid" extra carries the same 101 that grow was given, so the screen asks for that
        // child's works and finds the one just added.
        waitShows(open(FriendsGrowthShowActivity.class, new Intent().putExtra("sid", "101")), "春天的画");
    }

    @Test
    public void headmasterSeesTheClasses() {
        OldScreens.login("13800000003", "head123");
        waitShows(open(MyHisClassListActivity.class), "中一班");
        waitShows(open(CompetionAtcivity.class), "亲子绘画比赛");
        Activity att = open(AttendanceStatisticsActivity.class);
        // The statistics arrive after the screen opens, so the test waits for the total of 3
        // first; only then is the absent count of 2 read.
        waitFor(() -> "3".equals(((TextView) att.findViewById(R.id.student_count)).getText().toString()));
        org.junit.Assert.assertEquals("2", ((TextView) att.findViewById(R.id.no_attent_stu_count)).getText().toString());
    }

    @Test
    public void competitionWithoutItsTimesIsListed() {
        OldScreens.login("13800000003", "head123");
        // The record has only a type, an id, a name, a uid and a state, with no times. It is added
        // after login but before the screen opens, so the screen's first load already includes it.
        server.BackendServer.db().getJSONArray("oldActivities").add(com.alibaba.fastjson.JSON.parseObject("{\"type\": \"1\", \"activityId\": \"802\", \"name\": \"亲子手工比赛\", \"uid\": \"3001\", \"state\": \"1\"}"));
        waitShows(open(CompetionAtcivity.class), "亲子手工比赛");
    }
}
