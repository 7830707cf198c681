package com.renlario.im.app.ui;

import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Older screens that list what the stand-in holds: the popularity ranking, the kinds of activity to plan and a headmaster's classes. */
@RunWith(RobolectricTestRunner.class)
public class OldServerListsTest {

    @Test
    public void parentSeesTheRankingAndTheActivityKinds() {
        OldScreens.login("13800000001", "parent123");
        waitShows(open(PopularityActivity.class), "王老师");
        waitShows(open(NewActivitiesActivity.class), "手工课");
        waitShows(open(PlayAddActivity.class), "生日会");
    }

    @Test
    public void headmasterSeesTheClasses() {
        OldScreens.login("13800000003", "head123");
        waitShows(open(MyHisClassListActivity.class), "中一班");
    }
}
