/*
 * Robolectric tests for the older teaching screens, run after a @Before step that logs in with the
 * teacher account. Two tests open a screen and wait for one known entry to show. The third builds
 * the extras that the upload screen reads when it starts, ticks the first class row and types a
 * note. It then taps the title bar's right button, waits for the screen to finish and reads the
 * newest record in the backend's oldTasks array.
 */
package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.app.ui.teach.SongActivitys;
import com.renlario.im.app.ui.teach.TeachUploadActivity;
import com.renlario.im.vo.ClassVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The older teaching screens: the teaching news, the songs, a recorded work set as a class task. */
@RunWith(RobolectricTestRunner.class)
public class OldTeachScreensTest {

    @Before
    public void login() {
        // JUnit runs this before every test, so each screen opens with the teacher's session
        // already in place.
        OldScreens.login("13800000002", "teacher123");
    }

    @Test
    public void teachInformationListsTheSchoolsNews() {
        OldScreens.waitShows(OldScreens.open(TeachInformationActivity.class), "开学通知");
    }

    @Test
    public void songsOpenUnderTheSharedTitleBar() {
        OldScreens.waitShows(OldScreens.open(SongActivitys.class), "两只老虎");
    }

    @Test
    public void aWorkSetAsTaskIsKeptForTheTickedClass() {
        ClassVo cls = new ClassVo();
        cls.setClsId("11");
        cls.setClsName("大一班");
        ArrayList<ClassVo> classes = new ArrayList<>();
        classes.add(cls);
        Bundle b = new Bundle(); // as the recording's finish screen passes them
        b.putString("paintName", "小星星");
        b.putString("paintType", "0");
        b.putString("sourceId", "s9");
        b.putString("uploadtype", "0");
        // The ticked row stands for this ClassVo, so its clsId "11" is the value expected later as
        // the kept task's classId.
        b.putSerializable("classVoList", classes);
        TeachUploadActivity a = OldScreens.open(TeachUploadActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeachUploadActivity.class).putExtras(b));
        ListView talk = a.findViewById(R.id.taskListView);
        // The first row's view is read straight from the adapter just after this, so the list must
        // already hold the single class.
        OldScreens.rows(talk);
        ((CheckBox) talk.getAdapter().getView(0, null, talk).findViewById(R.id.classCheckBox)).setChecked(true);
        ((EditText) a.findViewById(R.id.content)).setText("和爸爸妈妈一起唱");
        // Tapping the right title button sends the task, and the screen finishing is taken as the
        // sign that the save went through.
        a.findViewById(R.id.title_right).performClick();
        TestSupport.waitFor(a::isFinishing);
        // The last element is read, so tasks stored earlier in the array do not affect the check;
        // an empty array would make size() - 1 equal -1 and the get would throw.
        JSONObject kept = (JSONObject) server.BackendServer.db().getJSONArray("oldTasks").get(server.BackendServer.db().getJSONArray("oldTasks").size() - 1);
        assertEquals("11", kept.getString("classId"));
        // The "sourceId" extra "s9" comes back as the task's paintId, so the screen stores the
        // source id under that other key.
        assertEquals("s9", kept.getString("paintId"));
    }
}
