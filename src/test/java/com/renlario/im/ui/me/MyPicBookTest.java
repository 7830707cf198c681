/*
 * Seeds the local database with a picture book marked as having music and creates an empty mp3 on
 * external storage. It then opens the picture-book list from the me screen, waits for a data row
 * and clicks it. The intent that click starts must carry a detail object with the book's name and
 * the mp3's path as "ori_path". The file only has to exist; its contents are never read by the
 * test.
 */
package com.renlario.im.ui.me;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.MeActivityTest.loginAs;
import static com.renlario.im.ui.me.points.ExchangeTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.vo.teach.picbook.MyPic;
import com.renlario.im.vo.teach.picbook.PaintDetailVo;
import com.torvalio.db.XUtilsDbFactory;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPicBookTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
        loginAs("13800000001", "parent123");
    }

    @Test
    public void downloadedOwnReadingOpensWithTheBookPages() throws Exception {
        // External storage is reported as mounted so that code checking the storage state before
        // using the external directory goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        MyPic pic = new MyPic();
        pic.setData_id("7900");
        pic.setName("好饿的毛毛虫");
        pic.setIsMusic(1);
        // Saved through the same factory with the logged-in user's info, so the list screen of
        // that user can read the record back.
        XUtilsDbFactory.createFinalDb(app, app.getUserInfoVo()).save(pic);
        // The canonical path is used so the final comparison is not thrown off by symbolic links
        // in the external storage directory.
        File mp3 = new File(Environment.getExternalStorageDirectory().getCanonicalFile(), "youqusong/mp3/501.mp3");
        mp3.getParentFile().mkdirs();
        mp3.createNewFile();

        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        me.findViewById(R.id.tv_picbook_me).performClick();
        MyPicBookActivity books = Robolectric.buildActivity(MyPicBookActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) books.findViewById(R.id.xlv);
        // Data rows start after the header views, so index first is the first book row.
        int first = lv.getHeaderViewsCount();
        // Loading is asynchronous; the count exceeds headers plus footers only once at least one
        // book row is present.
        waitFor(() -> lv.getAdapter().getCount() > first + lv.getFooterViewsCount());
        // The row is built straight from the adapter, so its views and click listener can be used
        // without laying out the list.
        android.view.View row = lv.getAdapter().getView(first, null, lv);
        assertEquals("好饿的毛毛虫", ((TextView) row.findViewById(R.id.story_name)).getText().toString());
        row.performClick();
        Intent detail = next(books);
        PaintDetailVo vo = (PaintDetailVo) detail.getSerializableExtra("detailVo");
        assertEquals("好饿的毛毛虫", vo.getPaintName());
        // Both sides go through File so that path separators are normalised the same way before
        // comparing.
        assertEquals(mp3.getPath(), new File(detail.getStringExtra("ori_path")).getPath());
    }
}
