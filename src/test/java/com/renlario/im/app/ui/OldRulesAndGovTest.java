package com.renlario.im.app.ui;

import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;

import android.content.Intent;

import com.renlario.im.vo.OrderVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A competition's rules (CompetitionThemeActivity's extra), the government notices' list (GovCatActivity's extras), a page opened with its title (MeActivity's extras), a fee's detail (PayActivity's order) and a teacher's notice with whom to send it to. */
@RunWith(RobolectricTestRunner.class)
public class OldRulesAndGovTest {

    @Test
    public void theRulesAndTheNoticeListShow() {
        OldScreens.login("13800000001", "parent123");
        waitShows(open(DetailRulesActivity.class, new Intent().putExtra("data", "<p>每人限投<b>一件</b>作品</p>")), "每人限投一件作品");
        Intent gov = new Intent().putExtra(GovNoticeActivity.GovTitle, GovNoticeActivity.GovTitleValue2).putExtra(GovNoticeActivity.GovType, "4");
        waitShows(open(GovNoticeActivity.class, gov), GovNoticeActivity.GovTitleValue2);
        waitShows(open(MyWebView.class, new Intent().putExtra("url", "http://localhost/draw").putExtra("title", "积分抽奖")), "积分抽奖");
        OrderVo fee = new OrderVo();
        fee.setName("秋季伙食费");
        fee.setStuName("王小明");
        waitShows(open(PayDetailActivity.class, new Intent().putExtra("PayDetailActivity", fee)), "秋季伙食费");
    }

    @Test
    public void teacherChoosesWhomToSendTheNoticeTo() {
        OldScreens.login("13800000002", "teacher123");
        waitShows(open(NewWriteLogActivity.class), "全班家长");
    }
}
