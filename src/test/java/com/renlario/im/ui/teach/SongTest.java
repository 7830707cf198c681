package com.renlario.im.ui.teach;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.teach.song.SongActivitys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

/** Songs: the teach tab's tile opens the song lists, filled from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SongTest {
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    @Test
    public void teacherOpensTheSongList() {
        // the song lists need a mounted memory card with room on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MyTeach teach = PicBookTest.teachTab("13800000002", "teacher123");
        shadowApp.clearNextStartedActivities();
        teach.findViewById(R.id.teach_layout13).performClick();
        Intent intent = PicBookTest.next(shadowApp);
        assertEquals(SongActivitys.class.getName(), intent.getComponent().getClassName());
        Activity songs = Robolectric.buildActivity(SongActivitys.class, intent).setup().visible().get();
        waitFor(() -> texts(songs.getWindow().getDecorView(), new ArrayList<>()).contains("两只老虎"));
        assertTrue(texts(songs.getWindow().getDecorView(), new ArrayList<>()).contains("小星星"));
    }
}
