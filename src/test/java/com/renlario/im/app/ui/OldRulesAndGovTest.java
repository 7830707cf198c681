package com.renlario.im.app.ui;

import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A competition's rules (CompetitionThemeActivity's extra) and the government notices' list (GovCatActivity's extras). */
@RunWith(RobolectricTestRunner.class)
public class OldRulesAndGovTest {

    @Test
    public void theRulesAndTheNoticeListShow() {
        OldScreens.login("13800000001", "parent123");
        waitShows(open(DetailRulesActivity.class, new Intent().putExtra("data", "<p>每人限投<b>一件</b>作品</p>")), "每人限投一件作品");
        Intent gov = new Intent().putExtra(GovNoticeActivity.GovTitle, GovNoticeActivity.GovTitleValue2).putExtra(GovNoticeActivity.GovType, "4");
        waitShows(open(GovNoticeActivity.class, gov), GovNoticeActivity.GovTitleValue2);
    }
}
