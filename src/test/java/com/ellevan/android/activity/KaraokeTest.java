/*
 * Exercises the song list, ranking, friend and song circles, follows, user pages, uploads and
 * online playback against the backend started by TestSupport. Robolectric records service starts
 * without running them, so after a screen asks for data the test passes the recorded intents to
 * SystemDataService through runDataService or runDataServices. It then polls with waitFor until a
 * list or text shows the answer. setUp logs in the parent account and waits for the application's
 * user info, and tests that need the teacher log in again. Rows are read through adapters with
 * header and footer views counted out, and kept data is checked directly in the backend's JSON
 * arrays.
 */
package com.ellevan.android.activity;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.app.api.KGBusinessApi;
import com.renlario.im.app.ui.CircleActivity;
import com.renlario.im.app.ui.PopularityActivity;
import com.renlario.im.app.ui.PopularityPerson;
import com.renlario.im.vo.FansVo;
import com.renlario.im.vo.RankingVo;
import com.renlario.im.ui.LoginActivityTest;
import com.video.android.data.MR_FanCricleDownloadVo;
import com.video.android.data.MR_FriendCommentVo;
import com.video.android.data.MR_ListDownloadVo;
import com.video.android.db.DBManager;
import com.video.android.entity.LrcInfo;
import com.video.android.entity.UserRecord;
import com.video.android.service.SystemDataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** The karaoke screens through the host, loading through the data service from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        LoginActivityTest.login("13800000001", "parent123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Screens built after setUp read the logged-in user from the application, so the test
        // waits until its phone matches the login.
        waitFor(() -> app.getUserInfoVo() != null && "13800000001".equals(app.getUserInfoVo().getPhone()));
    }

    /** Runs the data service request the screen started (Robolectric doesn't start services). */
    static void runDataService() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the oldest recorded service start, which must be for SystemDataService.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(SystemDataService.class.getName(), request.getComponent().getClassName());
        // Each call builds a new service and delivers one start command with flags 0 and start id
        // 1.
        Robolectric.buildService(SystemDataService.class, request).create().startCommand(0, 1);
    }

    /** Song list, as KG_MusicStoryActivity opens it for the new songs: only new songs of platform 1, under their letter; a song's
     * download fetches its three files and counts it, and it is then sung over them with its lyrics. */
    @Test
    public void songListDownloadsNewSongAndSingsIt() {
        // Downloads need external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bundle extras = new Bundle();
        extras.putInt("platform", 1);
        extras.putInt("isnew", 1);
        // KG_ListActivity reads platform and isnew from the intent's extras bundle.
        KG_ListActivity a = Robolectric.buildActivity(KG_ListActivity.class, new Intent().putExtras(extras)).setup().get();
        runDataService();
        ListView list = a.findViewById(R.id.singlist_listView);
        // The adapter may be unset until the service answers, so the wait checks for null before
        // counting rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        // The first row shows its song's letter heading.
        assertEquals("X", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.letter)).getText().toString());
        // The second row's button downloads that song.
        list.getAdapter().getView(1, null, list).findViewById(R.id.songList_btn).performClick();
        // The download is done when the row's isDown reaches 2 and the backend's first song shows
        // a download count of 13.
        waitFor(() -> ((MR_ListDownloadVo) list.getAdapter().getItem(1)).getIsDown() == 2 && "13".equals(server.BackendServer.db().getJSONArray("karaokeSongs").getJSONObject(0).getString("downloadTimes")));
        // Once the song is downloaded, the same button opens the sing screen over its files.
        list.getAdapter().getView(1, null, list).findViewById(R.id.songList_btn).performClick();
        // Every source gets a 480 ms duration, so each file the sing screen opens can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(480, 0));
        KG_MusicAudioActivity sing = Robolectric.buildActivity(KG_MusicAudioActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The sing screen's private lyric list holds the parsed lines; the first line, trimmed, is
        // the song's title.
        assertEquals("小星星", ((List<LrcInfo>) ReflectionHelpers.getField(sing, "list")).get(0).getInfo().trim());
        assertFalse(sing.isFinishing());
    }

    /** The ranking, as the little star home's ranking tile opens it: the works by their likes, the user's own entry heading the screen with
     * its comments, and its listens on the share card; all entries list in their places. */
    @Test
    public void rankingShowsOwnEntryFromStandIn() {
        Application app = RuntimeEnvironment.getApplication();
        for (String[] c : new String[][] {{"13800000001", "0", null}, {"13800000002", "0", null}, {"13800000002", "1", "真好听"}, {"13800000002", "3", null}}) {
            new KGBusinessApi().KGCommentAction(app, c[0], null, null, c[1], "w2", c[2], null, null, "ranking"); // 两只老虎 liked twice, commented, listened to
        }
        // All four comment actions queue service starts, and they are run together here.
        runDataServices();
        // The four actions count as kept once the backend's comment array holds six entries.
        waitFor(() -> server.BackendServer.db().getJSONArray("karaokeComments").size() == 6);
        PopularityActivity a = Robolectric.buildActivity(PopularityActivity.class, new Intent()).setup().get();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("两只老虎", ((TextView) a.findViewById(R.id.my_music)).getText().toString());
        // The user's work ranks first, with the two likes and the one comment sent above.
        assertEquals("1", ((TextView) a.findViewById(R.id.my_sort)).getText().toString());
        assertEquals("2", ((TextView) a.findViewById(R.id.my_love)).getText().toString());
        assertEquals("1", ((TextView) a.findViewById(R.id.my_comment)).getText().toString());
        a.findViewById(R.id.my_share).performClick();
        // The share button passes the work's RankingVo under "data"; its listen count is 1, from
        // the single listen action.
        assertEquals("1", ((RankingVo) shadowOf(a).getNextStartedActivity().getSerializableExtra("data")).getAuditionNum());
        StringBuilder ranked = new StringBuilder(); // every work in its place, the user's own too
        // Only adapter positions between the header views and the footer views are works.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            ranked.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.pop_music)).getText()).append('|');
        }
        assertEquals("两只老虎|小星星|", ranked.toString());
    }

    /** A work reposted from the friend circle's repost count, confirmed: it shows in the circle as a post of the user's. */
    @Test
    public void repostedWorkShowsInTheCircle() {
        // The circle screens read the current user from the userId preference, so it is set to the
        // login name.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userId", "13800000001").commit();
        KG_FriendCricleActivity a = Robolectric.buildActivity(KG_FriendCricleActivity.class, new Intent()).setup().get();
        runDataServices();
        ListView works = a.findViewById(R.id.xlistView);
        // The circle is ready once it holds two works, apart from header and footer rows.
        waitFor(() -> works.getAdapter().getCount() - works.getHeaderViewsCount() - works.getFooterViewsCount() == 2);
        works.getAdapter().getView(works.getHeaderViewsCount() + 1, null, works).findViewById(R.id.sing_reserved_count).performClick(); // 小星星
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "转载成功!".equals(ShadowToast.getTextOfLatestToast()));
        CircleActivity circle = Robolectric.buildActivity(CircleActivity.class).setup().get();
        ListView posts = circle.findViewById(R.id.listView);
        // The reposted work becomes a third post in the circle, listed first.
        waitFor(() -> posts.getAdapter().getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount() == 3);
        View post = posts.getAdapter().getView(posts.getHeaderViewsCount(), null, posts);
        assertEquals("分享了一首歌曲", ((TextView) post.findViewById(R.id.tip)).getText().toString());
        post.findViewById(R.id.video_image).performClick();
        // Tapping the post's picture opens the player with the backend's address joined to the
        // work's path as its url.
        assertEquals("http://www.edu-server.example:9999/works/w1.mp3", shadowOf(circle).getNextStartedActivity().getStringExtra("url"));
    }

    /**
     * Created from the first request runDataServices sees and reused after that, so every request
     * reaches one service instance, as on a device.
     */
    private static ServiceController<SystemDataService> service;

    /** Runs every data service request the screens started, in turn on one service, as the device would. */
    static void runDataServices() {
        Intent request;
        // The loop consumes recorded starts until none remain, including any that a run request
        // starts itself.
        while ((request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(SystemDataService.class, request).create();
            // withIntent sets the current request before its start command is delivered.
            service.withIntent(request).startCommand(0, 1);
        }
    }

    /** A work played online, as the ranking opens it: its likes and comments load from the stand-in, and a comment sent is kept and listed. */
    @Test
    public void onlineWorkShowsAndTakesComments() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userId", "13800000001").commit();
        MR_FanCricleDownloadVo work = new MR_FanCricleDownloadVo();
        work.setId("w1");
        work.setName("小星星");
        work.setPath("works/w1.mp3");
        // The work's id, name and relative path are all the online player needs; they arrive as
        // the downloadVo extra.
        OnLinePlayActivity a = Robolectric.buildActivity(OnLinePlayActivity.class, new Intent().putExtra("downloadVo", work)).setup().get();
        runDataServices();
        ListView list = a.findViewById(R.id.listView);
        TextView likes = a.findViewById(R.id.praise_count);
        // The screen is loaded once the like count reads 1 and at least one comment row sits
        // between the header and footer rows.
        waitFor(() -> "1".equals(likes.getText().toString()) && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals("唱得真好", ((MR_FriendCommentVo) list.getAdapter().getItem(list.getHeaderViewsCount())).getCom_contents());

        // The comment text view opens the input box that the send button reads.
        a.findViewById(R.id.commenttextview).performClick();
        ((EditText) a.findViewById(R.id.album_comment_content_et)).setText("好听");
        a.findViewById(R.id.album_comment_send_btn).performClick();
        runDataServices();
        // The comment is kept once the backend holds it with status "1" under the logged-in user's
        // name.
        waitFor(() -> server.BackendServer.db().getJSONArray("karaokeComments").stream().anyMatch(c -> "好听".equals(((JSONObject) c).getString("com_contents"))
                && "1".equals(((JSONObject) c).getString("stutas")) && "13800000001".equals(((JSONObject) c).getString("userName"))));
        // The list reload is requested only after the send is answered, so each poll runs the
        // services again until two comments show.
        waitFor(() -> { runDataServices(); return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2; });
        // The new comment is listed first.
        assertEquals("好听", ((MR_FriendCommentVo) list.getAdapter().getItem(list.getHeaderViewsCount())).getCom_contents());
    }

    /** A work played online whose file can't be fetched: the screen says so, drops its spinner, and closes cleanly. */
    @Test
    public void onlineWorkThatFailsToLoadSaysSoAndCloses() {
        MR_FanCricleDownloadVo work = new MR_FanCricleDownloadVo();
        work.setId("w1");
        work.setName("小星星");
        work.setPath("works/w1.mp3");
        // Preparing the work's full address on the shadow player throws an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://www.edu-server.example:9999/works/w1.mp3"), new IOException("unreachable"));
        ActivityController<OnLinePlayActivity> c = Robolectric.buildActivity(OnLinePlayActivity.class, new Intent().putExtra("downloadVo", work)).setup();
        // Playback starts when the surface is created, so the failure only appears after this
        // call.
        KaraokePlayScreensTest.surfaceCreated((SurfaceView) c.get().findViewById(R.id.surfaceview));
        waitFor(() -> "播放失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress bar is hidden.
        assertEquals(View.GONE, c.get().findViewById(R.id.pbar).getVisibility());
        // The remaining lifecycle steps are driven to check that the screen closes after the
        // failed load.
        c.pause().stop().destroy();
    }

    /** The friend circle, newest work first, and its "my follows" button opening the follows list from the stand-in. */
    @Test
    public void friendCircleListsWorksAndFollows() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userId", "13800000001").commit();
        KG_FriendCricleActivity a = Robolectric.buildActivity(KG_FriendCricleActivity.class, new Intent()).setup().get();
        runDataServices();
        ListView works = a.findViewById(R.id.xlistView);
        waitFor(() -> works.getAdapter().getCount() - works.getHeaderViewsCount() - works.getFooterViewsCount() == 2);
        // The newer work comes first in the list.
        assertEquals("两只老虎", ((MR_FanCricleDownloadVo) works.getAdapter().getItem(works.getHeaderViewsCount())).getName());
        View w1 = works.getAdapter().getView(works.getHeaderViewsCount() + 1, null, works);
        // The second work shows one like and one comment.
        assertEquals("1", ((TextView) w1.findViewById(R.id.sing_praise_count)).getText().toString());
        assertEquals("1", ((TextView) w1.findViewById(R.id.sing_comments_count)).getText().toString());
        w1.findViewById(R.id.sing_typeImg).performClick();
        // Tapping the work's type picture opens the author's page, passing the author's login
        // name.
        assertEquals("13800000002", shadowOf(a).getNextStartedActivity().getStringExtra("loginName"));

        // The second title button opens the follows list.
        a.findViewById(R.id.view_title_img_right_2).performClick();
        Intent follows = shadowOf(a).getNextStartedActivity();
        FollowsAndFansActivity f = Robolectric.buildActivity(FollowsAndFansActivity.class, follows).setup().get();
        runDataServices();
        ListView people = f.findViewById(R.id.listView);
        waitFor(() -> people.getAdapter().getCount() - people.getHeaderViewsCount() - people.getFooterViewsCount() == 1);
        View row = people.getAdapter().getView(people.getHeaderViewsCount(), null, people);
        assertEquals("(阳光幼儿园)", ((TextView) row.findViewById(R.id.fans_school)).getText().toString());
        // The follows row puts the fan count and its label on two lines.
        assertEquals("2\n粉丝", ((TextView) row.findViewById(R.id.fans_num)).getText().toString());
    }

    /** A teacher's fans, as the friend circle's fans button opens them: the parent's two children, who follow for the parent, with their school;
     * a child the teacher follows from its work's picture is then in the teacher's follows under the child's name. */
    @Test
    public void fansListsFollowingChildren() {
        // This test needs the teacher account, so it logs in again over the parent login from
        // setUp.
        LoginActivityTest.login("13800000002", "teacher123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> app.getUserInfoVo() != null && "13800000002".equals(app.getUserInfoVo().getPhone()));
        KG_FriendCricleActivity a = Robolectric.buildActivity(KG_FriendCricleActivity.class, new Intent()).setup().get();
        // The first title button opens the fans list.
        a.findViewById(R.id.view_title_img_right).performClick();
        FollowsAndFansActivity f = Robolectric.buildActivity(FollowsAndFansActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        runDataServices();
        ListView people = f.findViewById(R.id.listView);
        waitFor(() -> people.getAdapter().getCount() - people.getHeaderViewsCount() - people.getFooterViewsCount() == 2);
        View row = people.getAdapter().getView(people.getHeaderViewsCount() + 1, null, people);
        // The second fan row is the second child, shown with the school.
        assertEquals("王小红", ((TextView) row.findViewById(R.id.fans_name)).getText().toString());
        assertEquals("(阳光幼儿园)", ((TextView) row.findViewById(R.id.fans_school)).getText().toString());

        ListView works = a.findViewById(R.id.xlistView);
        waitFor(() -> works.getAdapter().getCount() - works.getHeaderViewsCount() - works.getFooterViewsCount() == 2);
        // The first work's picture opens its author's page.
        works.getAdapter().getView(works.getHeaderViewsCount(), null, works).findViewById(R.id.sing_typeImg).performClick();
        PopularityPerson child = Robolectric.buildActivity(PopularityPerson.class, shadowOf(a).getNextStartedActivity()).setup().get();
        runDataServices();
        // The page is loaded once the fan count reads 0, which is also the state before following.
        waitFor(() -> "0".equals(((TextView) child.findViewById(R.id.fansnum)).getText().toString()));
        // The attention button follows this child, and the follows list opened next should show
        // that child.
        child.findViewById(R.id.attention).performClick();
        runDataServices();
        a.findViewById(R.id.view_title_img_right_2).performClick();
        FollowsAndFansActivity follows = Robolectric.buildActivity(FollowsAndFansActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        runDataServices();
        ListView followed = follows.findViewById(R.id.listView);
        waitFor(() -> followed.getAdapter().getCount() - followed.getHeaderViewsCount() - followed.getFooterViewsCount() == 1);
        assertEquals("王小明", ((TextView) followed.getAdapter().getView(followed.getHeaderViewsCount(), null, followed).findViewById(R.id.fans_name)).getText().toString());
    }

    /** A song take of the logged-in user (userId: the login name kept at login) uploaded from the records list, its upload confirmed. */
    private static void uploadTake(String userId) throws IOException {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The upload screen takes the uploader from the userId preference, so it is written before
        // the screen is built.
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
        File take = new File(app.getFilesDir(), "我的歌.m4a");
        Files.write(take.toPath(), new byte[2048]);
        UserRecord r = new UserRecord();
        r.setName("我的歌");
        r.setSong_path(take.getPath());
        r.setPoint("80");
        r.setIsLoad(1);
        // The record is added to table 1, the table the song upload list shows for platform 1.
        new DBManager(app).add(r, 1);
        KG_UploadActivity up = Robolectric.buildActivity(KG_UploadActivity.class, new Intent().putExtra("platform", 1)).setup().get();
        ListView records = up.findViewById(R.id.recordlist_listView);
        // The first row's upload button asks for confirmation before uploading.
        records.getAdapter().getView(0, null, records).findViewById(R.id.recordList_upload).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Any later dialog, such as the child choice a parent gets, is left open for the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A teacher's take (no child to choose) is uploaded under the teacher's name and school, though no screen has fetched the second profile. */
    @Test
    public void teachersTakeIsUploadedUnderTheirName() throws IOException {
        LoginActivityTest.login("13800000002", "teacher123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> "13800000002".equals(app.getUserInfoVo().getPhone()));
        uploadTake("13800000002");
        // The backend starts with two works, so the upload is the third, at index 2.
        waitFor(() -> server.BackendServer.db().getJSONArray("karaokeWorks").size() == 3);
        JSONObject kept = server.BackendServer.db().getJSONArray("karaokeWorks").getJSONObject(2);
        // The teacher's upload is kept with user type "1" and the teacher's real name and school.
        assertEquals("1", kept.getString("userType"));
        assertEquals("张敏", kept.getString("trueName"));
        assertEquals("阳光幼儿园", kept.getString("schoolName"));
    }

    /** A take uploaded from the records list, a parent's for the chosen child, shows first in the friend circle under the child's name, and in the song circle. */
    @Test
    public void uploadedTakeShowsInFriendCircle() throws IOException {
        uploadTake("13800000001");
        // For a parent, the upload asks which child it is for, and the second child is chosen.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        waitFor(() -> server.BackendServer.db().getJSONArray("karaokeWorks").size() == 3);
        KG_FriendCricleActivity a = Robolectric.buildActivity(KG_FriendCricleActivity.class, new Intent()).setup().get();
        runDataServices();
        ListView works = a.findViewById(R.id.xlistView);
        waitFor(() -> works.getAdapter().getCount() - works.getHeaderViewsCount() - works.getFooterViewsCount() == 3);
        View row = works.getAdapter().getView(works.getHeaderViewsCount(), null, works);
        assertEquals("我的歌", ((TextView) row.findViewById(R.id.sing_name)).getText().toString());
        // The work shows under the chosen child's name, not the parent's.
        assertEquals("王小红", ((TextView) row.findViewById(R.id.sing_username)).getText().toString());
        assertEquals("(歌曲)", ((TextView) row.findViewById(R.id.sing_type)).getText().toString());
        Bundle songCircle = new Bundle();
        songCircle.putInt("platform", 1);
        // The song circle is MR_FanCricleActivity opened with platform 1.
        MR_FanCricleActivity c = Robolectric.buildActivity(MR_FanCricleActivity.class, new Intent().putExtras(songCircle)).setup().get();
        runDataServices();
        ListView circle = c.findViewById(R.id.fancricle_listView);
        waitFor(() -> circle.getAdapter().getCount() == 2);
        // In the song circle the upload is listed second.
        assertEquals("我的歌", ((TextView) circle.getAdapter().getView(1, null, circle).findViewById(R.id.sing_name)).getText().toString());
    }

    /** The little star home: the works list loads from the stand-in, and its ranking tile opens the ranking. */
    @Test
    public void littleStarHomeListsWorksAndOpensRanking() {
        ListtleStartActivity a = Robolectric.buildActivity(ListtleStartActivity.class, new Intent()).setup().get();
        runDataServices();
        ListView works = a.findViewById(R.id.listView);
        // The works list has loaded once two works sit between the header and footer rows.
        waitFor(() -> works.getAdapter().getCount() - works.getHeaderViewsCount() - works.getFooterViewsCount() == 2);
        // The little_star9 tile opens the ranking.
        a.findViewById(R.id.little_star9).performClick();
        assertEquals(PopularityActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The song home's search, as the happy garden's sing tile opens it: an empty search only prompts, a word lists the matching songs. */
    @Test
    public void songHomeSearchListsMatchingSongs() {
        SongOrStoryActivity home = Robolectric.buildActivity(SongOrStoryActivity.class, new Intent().putExtra("platform", 1)).setup().get();
        home.findViewById(R.id.main_reserch).performClick();
        // An empty search starts no activity.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        ((EditText) home.findViewById(R.id.reserch_text)).setText("老虎");
        home.findViewById(R.id.main_reserch).performClick();
        // A search word starts the song list built from the home's intent.
        KG_ListActivity a = Robolectric.buildActivity(KG_ListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        runDataServices();
        ListView list = a.findViewById(R.id.singlist_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        // The matching song is the second adapter item.
        assertEquals("两只老虎", ((MR_ListDownloadVo) list.getAdapter().getItem(1)).getName());
    }

    /** A user's page, as the friend circle's head picture opens it: the user's works list, and unfollowing is kept by the stand-in. */
    @Test
    public void userPageListsWorksAndUnfollows() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userId", "13800000001").commit();
        // The page is for the teacher's account, identified by login name, user id, display name,
        // user type and school id.
        Intent i = new Intent().putExtra("loginName", "13800000002").putExtra("userId", "13800000002").putExtra("name", "王老师").putExtra("userType", "1").putExtra("uidOrStuId", "2001");
        PopularityPerson a = Robolectric.buildActivity(PopularityPerson.class, i).setup().get();
        runDataServices();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        TextView fans = a.findViewById(R.id.fansnum);
        // Before unfollowing, the teacher's page shows 2 fans.
        assertEquals("2", fans.getText().toString());
        a.findViewById(R.id.attention).performClick();
        runDataServices();
        // One unfollow click brings the count from 2 straight to 0.
        waitFor(() -> "0".equals(fans.getText().toString()));
        a.findViewById(R.id.attention).performClick();
        runDataServices();
        // Clicking again follows, and the count returns to 2.
        waitFor(() -> "2".equals(fans.getText().toString()));
        PopularityPerson again = Robolectric.buildActivity(PopularityPerson.class, i).setup().get();
        runDataServices();
        // A newly built page also reads 2, so the backend kept the follow and the count does not
        // come only from the first page.
        waitFor(() -> "2".equals(((TextView) again.findViewById(R.id.fansnum)).getText().toString()));
    }

    /** The story home, as login opens it: its new-stories tile opens the story list in new mode. */
    @Test
    public void storyHomeOpensNewStories() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        home.findViewById(R.id.main_new_rel1).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(KG_ListActivity.class.getName(), list.getComponent().getClassName());
        // The new-stories tile opens KG_ListActivity with isnew set to 1.
        assertEquals(1, list.getIntExtra("isnew", 0));
    }
}
