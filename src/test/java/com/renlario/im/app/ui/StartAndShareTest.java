/*
 * Checks three older screens: the start screen's routing, the register-type chooser's hand-off to
 * web registration, and the share card filled from a RankingVo passed in the intent. Started
 * intents are read from the application's shadow, so activities launched from any context are
 * seen.
 */
package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.IndexTabActivity;
import com.renlario.im.ui.WelcomeActivity;
import com.renlario.im.vo.RankingVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older launcher, the register-type chooser and the ranking share card. */
@RunWith(RobolectricTestRunner.class)
public class StartAndShareTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsTheWelcomeOnceAVersionThenTheTabs() {
        // The first opening must lead to the welcome screen, and the same opening must record that
        // fact, because the second opening below expects the tabs.
        OldScreens.open(StartActivity.class);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        OldScreens.open(StartActivity.class);
        assertEquals(IndexTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRegisterTypeOpensTheWebRegistrationWithIt() {
        OldScreens.login("13800000001", "parent123");
        RegisterChangeTypeActivity a = OldScreens.open(RegisterChangeTypeActivity.class);
        a.findViewById(R.id.button4).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterWebVwActivity.class.getName(), next.getComponent().getClassName());
        // The fourth button hands type "8" to the web registration.
        assertEquals("8", next.getStringExtra("registertype"));
    }

    @Test
    public void shareShowsTheRankingItIsGiven() {
        OldScreens.login("13800000001", "parent123");
        RankingVo vo = new RankingVo();
        vo.setTrueName("小明");
        vo.setSongName("小星星");
        vo.setSort(7);
        ShareActivity a = OldScreens.open(ShareActivity.class, new Intent(app, ShareActivity.class).putExtra("data", vo));
        assertEquals("小明", ((TextView) a.findViewById(R.id.share_name)).getText().toString());
        // The sort number 7 is shown as text in the ranking view.
        assertEquals("7", ((TextView) a.findViewById(R.id.img_ranking)).getText().toString());
    }
}
