package com.renlario.im.app.ui;

import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older message and growth screens that show the messages they hold: notices, attendance, calls, art, growth history, the sign-out tip. */
@RunWith(RobolectricTestRunner.class)
public class OldMessageScreensTest {

    @Test
    public void messageScreensShowTheirMessages() {
        OldScreens.login("13800000001", "parent123");
        waitShows(open(AnnouncementNotifyActivity.class), "明天学校去西湖参观");
        waitShows(open(AttendanceMsgDetails.class), "今天未有人迟到");
        waitShows(open(CallMsgDetails.class), "呼出电话时长00:42");
        waitShows(open(ArtActivity.class), "作品欣赏");
        waitShows(open(GrowthHistoryListActivity.class), "作品目录1");
        waitShows(open(OtherLoginTipActivity.class, new Intent().putExtra("loginTime", "2024-09-01 08:00")), "你的账号已于2024-09-01 08:00在另一台设备登录");
    }
}
