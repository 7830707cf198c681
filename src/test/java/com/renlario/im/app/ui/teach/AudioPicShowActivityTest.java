/*
 * Starts the backend, logs a parent in, then opens the picture viewer directly with two empty
 * PhotoInfo items and a start index. It checks the title and that the pager begins on the page the
 * index names.
 */
package com.renlario.im.app.ui.teach;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.renlario.im.R;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.LoginActivityTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pictures of an audio work, shown page by page from the "list" and "index" extras. */
@RunWith(RobolectricTestRunner.class)
public class AudioPicShowActivityTest {

    @Test
    public void showsThePicturesFromTheIndex() {
        com.renlario.im.TestSupport.startServer();
        LoginActivityTest.login("13800000001", "parent123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPicShowActivity.class)
                .putExtra("list", new ArrayList<>(Arrays.asList(new PhotoInfo(), new PhotoInfo()))).putExtra("index", 1);
        AudioPicShowActivity a = Robolectric.buildActivity(AudioPicShowActivity.class, intent).setup().get();
        assertEquals("图片", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals(1, ((ViewPager) a.findViewById(R.id.photo_view)).getCurrentItem());
    }
}
