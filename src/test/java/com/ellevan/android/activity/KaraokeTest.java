package com.ellevan.android.activity;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.MyApplication;
import com.renlario.im.TestSupport;
import com.renlario.im.app.ui.PopularityActivity;
import com.renlario.im.ui.LoginActivityTest;
import com.video.android.data.MR_ListDownloadVo;
import com.video.android.service.SystemDataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The karaoke screens through the host, loading through the data service from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KaraokeTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        LoginActivityTest.login("13800000001", "parent123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> app.getUserInfoVo() != null && "13800000001".equals(app.getUserInfoVo().getPhone()));
    }

    /** Runs the data service request the screen started (Robolectric doesn't start services). */
    static void runDataService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(SystemDataService.class.getName(), request.getComponent().getClassName());
        Robolectric.buildService(SystemDataService.class, request).create().startCommand(0, 1);
    }

    /** Song list, as KG_MusicStoryActivity opens it for the new songs: only new songs of platform 1. */
    @Test
    public void songListShowsNewSongsFromStandIn() {
        Bundle extras = new Bundle();
        extras.putInt("platform", 1);
        extras.putInt("isnew", 1);
        KG_ListActivity a = Robolectric.buildActivity(KG_ListActivity.class, new Intent().putExtras(extras)).setup().get();
        runDataService();
        ListView list = a.findViewById(com.renlario.im.R.id.singlist_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("小星星", ((MR_ListDownloadVo) list.getAdapter().getItem(0)).getName());
    }

    /** The ranking, as the little star home's ranking tile opens it: the user's own entry heads the screen, all entries list. */
    @Test
    public void rankingShowsOwnEntryFromStandIn() {
        PopularityActivity a = Robolectric.buildActivity(PopularityActivity.class, new Intent()).setup().get();
        ListView list = a.findViewById(com.renlario.im.R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("两只老虎", ((TextView) a.findViewById(com.renlario.im.R.id.my_music)).getText().toString());
        assertEquals(2, list.getAdapter().getCount() - ((ListView) list).getHeaderViewsCount() - ((ListView) list).getFooterViewsCount());
    }
}
