/*
 * Exercises the class album flow against the seeded test server: the album list for a parent's
 * first child, then from an album to its gallery, a photo and that photo's comment screen, and
 * adding comments and photos. Each screen is built with Robolectric from the intent the previous
 * screen started. Results are checked both on screen and in BackendServer's database, where the
 * stored albums, photos and comments are read directly. detail() is the shared path from a gallery
 * to the first photo's comment screen and is used by the parent test and by the teacher's reply
 * test.
 */
package com.renlario.im.ui.home.classhow;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.vo.home.classhow.CommentListVo;
import com.torvalio.widget.grid.XStaggeredGridView;

import server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Class show: a parent opens the class's album from the home menu's way in, a photo, and comments on it. */
@RunWith(RobolectricTestRunner.class)
public class ClasshowTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void parentCommentsOnAPhoto() {
        Activity login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        // The album list takes a studentVo extra; the user's first student comes from the
        // application's user info, which the finished login has filled.
        Intent intent = new Intent(login, ClasshowListActivity.class)
                .putExtra("studentVo", ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getStudentList().get(0));
        ClasshowListActivity albums = Robolectric.buildActivity(ClasshowListActivity.class, intent).setup().get();
        ListView lv = albums.findViewById(R.id.xlv);
        // More than two rows must be loaded before row 1 is read.
        waitFor(() -> lv.getAdapter().getCount() > 2);
        // getView builds the row straight from the adapter, so the test does not wait for the list
        // to lay out.
        android.view.View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("六一儿童节", ((TextView) row.findViewById(R.id.tv_clshow_title)).getText().toString());
        assertEquals("1张", ((TextView) row.findViewById(R.id.tv_photo_num)).getText().toString());
        // Clicking the built row starts the gallery, whose intent is then read from the album
        // list's shadow.
        row.performClick();

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
        waitFor(() -> "六一儿童节".equals(((TextView) gallery.findViewById(R.id.title)).getText().toString()));
        PhotoDetailActivity detail = detail(gallery);
        ListView comments = detail.findViewById(R.id.comment_list);
        // The seeded photo already has one comment, read from the adapter's first item.
        assertEquals("宝宝们好可爱", ((CommentListVo) comments.getAdapter().getItem(0)).getContent());
        ((EditText) detail.findViewById(R.id.album_comment_content_et)).setText("老师辛苦了");
        detail.findViewById(R.id.album_comment_send_btn).performClick();
        // The sent comment appears once the server answers, and a count of 2 means exactly one was
        // added.
        waitFor(() -> comments.getAdapter().getCount() == 2);
        // Reads comment 1 of the first album's first photo straight from the server's database,
        // which shows that the comment was stored with the parent's userId 1001.
        JSONObject kept = server.BackendServer.db().getJSONArray("albums").getJSONObject(0).getJSONArray("photos").getJSONObject(0).getJSONArray("comments").getJSONObject(1);
        assertEquals("老师辛苦了", kept.getString("content"));
        assertEquals("1001", kept.getString("userId"));
    }

    /** The album's first photo, opened from its gallery and then its comment button. */
    private static PhotoDetailActivity detail(GalleryActivity gallery) {
        XStaggeredGridView grid = gallery.findViewById(R.id.xsgv_classhow);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        // Clicking row 0 starts the picture viewer for the first photo.
        grid.getAdapter().getView(0, null, grid).performClick();
        GalleryPicShowActivity show = Robolectric.buildActivity(GalleryPicShowActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        show.findViewById(R.id.iv_pinglun).performClick();
        // The comment button may start the detail screen asynchronously, so the test waits for an
        // intent before taking it.
        waitFor(() -> shadowOf(show).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(PhotoDetailActivity.class, shadowOf(show).getNextStartedActivity()).setup().get();
    }

    /** The teacher replies to the parent's comment and the server answers it without the new comment: the next comment is a plain one again. */
    @Test
    public void commentAfterAReplyAnsweredWithoutDataIsPlain() {
        Activity login = LoginActivityTest.login("13800000002", "teacher123");
        waitFor(login::isFinishing);
        // The teacher opens the gallery of album "1" directly and reaches the same first photo
        // through detail().
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, GalleryActivity.getStartIntent(login, false, "1")).setup().get();
        // TestSupport sends the reply and then the comment against the /stuBlob/comment path,
        // using the two given texts.
        TestSupport.replyThenCommentAnsweredWithoutData(detail(gallery), "/stuBlob/comment", "谢谢家长", "明天见");
        JSONArray kept = BackendServer.db().getJSONArray("albums").getJSONObject(0).getJSONArray("photos").getJSONObject(0).getJSONArray("comments");
        // Comment 1 is the reply, aimed at user 1001; comment 2 has an empty replyTo, so it was
        // sent as a plain comment.
        assertEquals("1001", kept.getJSONObject(1).getString("replyTo"));
        assertEquals("明天见", kept.getJSONObject(2).getString("content"));
        assertEquals("", kept.getJSONObject(2).getString("replyTo"));
    }

    /** The teacher adds two photos picked from the gallery to the album: each is uploaded, then kept in the album. */
    @Test
    public void teacherAddsAPhoto() throws Exception {
        Activity login = LoginActivityTest.login("13800000002", "teacher123");
        waitFor(login::isFinishing);
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        // Writes a real 40 by 30 JPEG to the cache directory, so the upload has a readable image
        // of known size.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        List<PhotoInfo> photos = new ArrayList<>();
        // The same file is picked twice, giving two photos.
        for (int i = 0; i < 2; i++) {
            PhotoInfo picked = new PhotoInfo();
            picked.setPath_absolute(jpg.getAbsolutePath());
            photos.add(picked);
        }
        // The list is cast to Serializable so that putExtra's Serializable overload is chosen.
        Intent intent = new Intent(login, AddPhotoActivity.class).putExtra("photoList", (java.io.Serializable) photos).putExtra("albumId", "1");
        AddPhotoActivity add = Robolectric.buildActivity(AddPhotoActivity.class, intent).setup().get();
        assertEquals(3, ((android.widget.GridView) add.findViewById(R.id.gridview)).getAdapter().getCount()); // the photos and the add button
        add.findViewById(R.id.title_right).performClick();
        // Saving uploads the photos, and the screen finishes once the whole save is done.
        waitFor(add::isFinishing);
        JSONArray kept = server.BackendServer.db().getJSONArray("albums").getJSONObject(0).getJSONArray("photos");
        // The album held one photo before, so three means both new photos were kept.
        assertEquals(3, kept.size());
        // The new photos are stored under the teacher's userId 2001.
        assertEquals("2001", kept.getJSONObject(1).getString("userId"));
        // The stored URL carries the uploaded image's width and height, which match the 40 by 30
        // image written above.
        assertEquals("http://www.fileserver.example:9999/FileServer/upload/7001.jpg?width=40&height=30", kept.getJSONObject(2).getString("photoUrl"));
    }
}
