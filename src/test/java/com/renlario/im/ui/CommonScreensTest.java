/*
 * Robolectric tests for screens opened from many places: each test builds one screen or popup with
 * the extras its callers pass, drives it by clicks or page changes, and checks shown text, toasts,
 * finishing state or stored records. Every test first starts the test server and logs in as the
 * parent account, so the application holds a user before any screen is built; the advert test also
 * needs that user to open its database.
 */
package com.renlario.im.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZVideoPlayerStandard;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.op.vo.PushSystemNotifyVo;
import com.torvalio.db.XUtilsDbFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;

import java.util.ArrayList;
import java.util.List;

/** The shared screens many callers open: share popup, image viewer, text notice, video player, advert. */
@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {
    /**
     * The running application, cast so tests can read the logged-in user and resolve string
     * resources to compare with toasts.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /**
     * The server must be up before login sends its request, and waiting until the login screen
     * finishes means the user is set before any screen reads it.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
        LoginActivity login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
    }

    @Test
    public void sharingToWechatTellsThereIsNoClient() {
        // as the DIY work screens open it: url, title, introduction
        ShareBaseActivity host = Robolectric.buildActivity(ShareBaseActivity.class).setup().visible().get();
        // Arguments go in the order url, title, introduction; the host is made visible so the
        // popup can be shown over its decor view.
        KG_SharePopupWindow popup = new KG_SharePopupWindow(host, "https://www.app.example/diy/1202", "纸杯小兔子", "用纸杯做小兔子");
        popup.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The popup is dismissed at once on the tap, so isShowing is false straight away, while
        // the toast comes later and has to be awaited.
        popup.getContentView().findViewById(R.id.share_friend_cricle).performClick();
        assertFalse(popup.isShowing());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.wechat_client_inavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagesPageFromTheTappedOne() {
        // Index 1 is zero-based, so with three urls the title reads (2/3): position plus one over
        // the list size.
        ArrayList<String> urls = new ArrayList<>(List.of("http://www.fileserver.example:9999/FileServer/a.jpg",
                "http://www.fileserver.example:9999/FileServer/b.jpg", "http://www.fileserver.example:9999/FileServer/c.jpg"));
        Activity screen = Robolectric.buildActivity(ImageDisplayActivity.class, new Intent(app, ImageDisplayActivity.class)
                .putStringArrayListExtra("list", urls).putExtra("index", 1)).setup().visible().get();
        TextView title = (TextView) screen.findViewById(R.id.title);
        assertEquals("(2/3)", title.getText().toString());
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("(3/3)", title.getText().toString());
    }

    @Test
    public void aNoticeWithoutPageShowsItsText() {
        // Only title and content are given, no page address, so the text itself is expected in
        // tv_content_detail.
        Activity screen = Robolectric.buildActivity(ContentDetailActivity.class, new Intent(app, ContentDetailActivity.class)
                .putExtra("title", "系统通知").putExtra("content", "明天放假一天")).setup().get();
        assertEquals("系统通知", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("明天放假一天", ((TextView) screen.findViewById(R.id.tv_content_detail)).getText().toString());
    }

    @Test
    public void videosPlayOneAfterTheOtherAndAnEmptyUrlIsRefused() {
        // One intent serves both clips: title and video url are overwritten on each pass, while
        // the empty thumbnail and auto-play flag stay.
        Intent intent = new Intent(app, VideoPlayActivity.class).putExtra("KEY_URL_THUMB", "").putExtra("KEY_AUTO_PLAY", true);
        for (String title : new String[] {"科学小实验", "做早操"}) { // each clip plays, and back from it closes the player
            // The file name is the title length, so the two clips get 5.mp4 and 3.mp4.
            intent.putExtra("KEY_TITLE", title).putExtra("KEY_URL_VIDEO", "http://www.fileserver.example:9999/FileServer/" + title.length() + ".mp4");
            org.robolectric.android.controller.ActivityController<VideoPlayActivity> played = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
            JZVideoPlayerStandard player = (JZVideoPlayerStandard) played.get().findViewById(R.id.video_player);
            assertEquals(title, player.titleTextView.getText().toString());
            // With auto-play on, the player is already preparing right after setup.
            assertEquals(JZVideoPlayerStandard.CURRENT_STATE_PREPARING, player.currentState);
            player.backButton.performClick();
            assertTrue(played.get().isFinishing());
            // The finished player is taken through pause, stop and destroy before the next clip
            // builds a new one.
            played.pause().stop().destroy();
        }

        // putExtra changes the shared intent, so this run keeps the last title but has an empty
        // video url; the screen must finish itself during setup and toast the illegal-url message.
        Activity refused = Robolectric.buildActivity(VideoPlayActivity.class, intent.putExtra("KEY_URL_VIDEO", "")).setup().get();
        assertTrue(refused.isFinishing());
        assertEquals(app.getString(R.string.error_illegal_url_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheAdvertDropsItsRecord() throws Exception {
        // Opened for the user logged in by setUp, so record 88 lands in the same store the advert
        // screen deletes from; it must exist first for the final null check to prove the delete.
        DbManager db = XUtilsDbFactory.createFinalDb(app, app.getUserInfoVo());
        PushSystemNotifyVo ad = new PushSystemNotifyVo();
        ad.setNotifyId("88");
        ad.setContent("亲子运动会报名开始啦");
        db.saveOrUpdate(ad);
        Activity screen = Robolectric.buildActivity(AdActivity.class, new Intent(app, AdActivity.class)
                .putExtra(AdActivity.EXTRAL_TEXT, "亲子运动会报名开始啦").putExtra(AdActivity.EXTRAL_ID, "88")).setup().get();
        assertEquals("亲子运动会报名开始啦", ((TextView) screen.findViewById(R.id.txtvw_ad_content)).getText().toString());
        screen.findViewById(R.id.imgbtn_close).performClick();
        assertTrue(screen.isFinishing());
        assertNull(db.findById(PushSystemNotifyVo.class, "88"));
    }
}
