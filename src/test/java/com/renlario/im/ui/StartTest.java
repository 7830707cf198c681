package com.renlario.im.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.home.MyHome;
import com.renlario.im.vo.FuncInfoVo;
import com.torvalio.widget.LimitSpeedViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/** The start: launcher -> welcome (version check) -> main tabs. The README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void launcherOpensMainTabsForLoggedInUser() {
        LoginActivity login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        shadowApp.clearNextStartedActivities();

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowApp.getNextStartedActivity()) != null);
        assertEquals(IndexTabActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        org.robolectric.android.controller.ActivityController<IndexTabActivity> tabs = Robolectric.buildActivity(IndexTabActivity.class, next[0]).setup();
        IndexTabActivity index = tabs.get();
        // Robolectric's TabHost keeps the tab specs without starting their activities: the first
        // tab's screen is started here as the tab host would, with its plain intent.
        for (String tag : new String[]{"myClass", "circle", "post", "find", "me"}) {
            assertNotNull(shadowOf(index.getTabHost()).getSpecByTag(tag));
        }
        assertEquals("myClass", index.getTabHost().getCurrentTabTag());
        // the parent's unread DIY notice lights the teach tab's dot only
        View teachDot = tabDot(index, "find");
        waitFor(() -> teachDot.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tabDot(index, "myClass").getVisibility());
        Activity home = Robolectric.buildActivity(MyHome.class, new Intent(index, MyHome.class)).setup().get();
        // the home menu holds the functions of the parent's role, from the login answer
        GridView menu = (GridView) home.findViewById(R.id.chart_face_gv);
        waitFor(() -> menu.getAdapter().getCount() > 0);
        assertEquals(app.getUserInfoVo().getPowerListFiltered().size(), menu.getAdapter().getCount());
        List<String> texts = new ArrayList<>();
        waitFor(() -> {
            texts.clear();
            collectTexts(home.getWindow().getDecorView(), texts);
            return texts.contains("阳光幼儿园");
        });
        // the banner and the picture books' covers show the seed's pictures (100 and 60 pixels wide), not their placeholders
        waitFor(() -> shows(home.findViewById(R.id.ultra_view_pager), 0, 100) && shows(home.findViewById(R.id.chart_face_gv).getRootView(), R.id.picbook_img, 60));
        // the chosen articles, newest first, each row showing its author and title
        ListView list = home.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        List<String> row = new ArrayList<>();
        collectTexts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), row);
        assertTrue(row.toString(), row.contains("小明妈妈") && row.contains("周末做的纸灯笼"));
        List<String> menuCodes = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            menuCodes.add(((FuncInfoVo) menu.getAdapter().getItem(i)).getCode());
        }
        System.out.println("Main tab shows: " + texts + ", menu: " + menuCodes);
        tabs.destroy(); // its timer would start SnsService in later tests
    }

    /** Once the school's banners arrive, the home banner goes back from its first picture as well as on. */
    @Test
    public void homeBannerGoesBackFromItsFirstPicture() {
        waitFor(LoginActivityTest.login("13800000001", "parent123")::isFinishing);
        MyHome home = Robolectric.buildActivity(MyHome.class).setup().get();
        LimitSpeedViewPager banner = home.findViewById(R.id.ultra_view_pager);
        banner.disableAutoScroll();
        waitFor(() -> shows(banner, 0, 100));
        assertTrue(banner.canScrollHorizontally(-1));
    }

    /** An update is offered and the screen turns: one dialog stays, with the server's note, and its cancel goes on to the tabs. */
    @Test
    public void updateDialogOutlivesTurningTheScreen() {
        server.BackendServer.db().getJSONObject("app").fluentPut("versionNo", "9999").put("memo", "修复了一些问题");
        org.robolectric.android.controller.ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> !welcome.get().getSupportFragmentManager().getFragments().isEmpty());
        welcome.recreate();
        java.util.function.Supplier<List<androidx.fragment.app.Fragment>> dialogs = () -> welcome.get().getSupportFragmentManager().getFragments();
        waitFor(() -> dialogs.get().size() == 1 && ((AppUpdateDialogFragment) dialogs.get().get(0)).getDialog() != null
                && "修复了一些问题".equals(((TextView) ((AppUpdateDialogFragment) dialogs.get().get(0)).getDialog().findViewById(R.id.tv_message)).getText().toString()));
        shadowApp.clearNextStartedActivities();
        ((AppUpdateDialogFragment) dialogs.get().get(0)).getDialog().findViewById(R.id.tv_negative).performClick();
        waitFor(() -> shadowApp.peekNextStartedActivity() != null);
        assertEquals(IndexTabActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestTappingPostIsSentToLogin() {
        app.setUserInfoVo(null);
        IndexTabActivity index = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
        shadowApp.clearNextStartedActivities();
        index.getTabHost().setCurrentTab(2);
        Intent next = shadowApp.getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("myClass", index.getTabHost().getCurrentTabTag());
    }

    private static View tabDot(IndexTabActivity index, String tag) {
        return shadowOf(shadowOf(index.getTabHost()).getSpecByTag(tag)).getIndicatorAsView().findViewById(R.id.iv_unread_tip);
    }

    /** Whether an image view of the id (any, for 0) under the view shows a picture of the width. */
    static boolean shows(View view, int id, int width) {
        if (view instanceof android.widget.ImageView && (id == 0 || view.getId() == id) && ((android.widget.ImageView) view).getDrawable() != null
                && ((android.widget.ImageView) view).getDrawable().getIntrinsicWidth() == width) return true;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), id, width)) return true;
        return false;
    }

    static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
