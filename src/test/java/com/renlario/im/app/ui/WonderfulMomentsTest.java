/*
 * Adds one activity record straight into the backend's in-memory data, then checks that the
 * moments list shows it by name and that a search opened with part of that name shows its
 * organiser.
 */
package com.renlario.im.app.ui;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** The activities of parents and teachers, as the finder opens them, and searched by a word. */
@RunWith(RobolectricTestRunner.class)
public class WonderfulMomentsTest {

    @Test
    public void listAndSearchShowTheOrganiserAndTitle() {
        OldScreens.login("13800000001", "parent123");
        // Appended to the backend's oldActivities array after login and before the list opens, so
        // the list already finds it when it loads.
        BackendServer.db().getJSONArray("oldActivities").add(JSONObject.parseObject("{type:'0',activityId:'702',name:'周末踏青',uid:'2001',trueName:'王老师',createTime:{time:'1725242400000'},userInfo2Vo:{uid:'2001',trueName:'王老师'}}"));
        OldScreens.waitShows(OldScreens.open(WonderfulMomentsActivity.class), "周末踏青");
        // The search screen reads its word from the input extra; the word is part of the added
        // record's name, so the record matches and its organiser appears.
        OldScreens.waitShows(OldScreens.open(WonderfulMomentsSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WonderfulMomentsSearchActivity.class).putExtra("input", "踏青")), "王老师");
    }
}
