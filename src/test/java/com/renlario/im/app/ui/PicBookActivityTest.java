/*
 * Checks the older picture-book menu and its free recording. One test clicks the menu's two
 * entries and reads the intents they start. The other records a take whose length Robolectric's
 * media player is told in advance. It checks that the upload is refused until a picture is picked,
 * then returns a small JPEG as the picker's result. After the upload it expects a
 * TeachUploadActivity carrying the uploaded files' address and the recording's path.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.ui.teach.FreedomAudioRecordActivity;
import com.renlario.im.app.ui.teach.PicBookListActivity;
import com.renlario.im.app.ui.teach.TeachUploadActivity;
import com.renlario.im.photo.bean.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The older picture-book menu and its free recording: record over picked pictures, upload them, then on to the classes. */
@RunWith(RobolectricTestRunner.class)
public class PicBookActivityTest {

    @Test
    public void menuOpensTheLibraryAndTheRecording() {
        OldScreens.login("13800000002", "teacher123");
        PicBookActivity menu = OldScreens.open(PicBookActivity.class);
        menu.findViewById(R.id.item_pic_book).performClick();
        Intent list = shadowOf(menu).getNextStartedActivity();
        assertEquals(PicBookListActivity.class.getName(), list.getComponent().getClassName());
        // The default 0 makes a missing platform extra fail instead of passing by chance.
        assertEquals(2, list.getIntExtra("platform", 0));
        menu.findViewById(R.id.img_speak).performClick();
        assertEquals(FreedomAudioRecordActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTakeWithItsPictureIsUploadedAndGoesToTheClasses() throws Exception {
        OldScreens.login("13800000002", "teacher123");
        FreedomAudioRecordActivity a = OldScreens.open(FreedomAudioRecordActivity.class);
        // ShadowMediaPlayer needs media info registered for a data source before it can play it;
        // the 3000 ms duration is what later shows as "00:03".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a.recordFilepath), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The first click starts recording and relabels the button; the second click, two lines
        // down, stops it.
        a.findViewById(R.id.beginorfinishlayout).performClick();
        assertEquals("完成录制", a.<TextView>findViewById(R.id.beginorfinishtextview).getText().toString());
        a.findViewById(R.id.beginorfinishlayout).performClick();
        // Idling the main looper runs the posted work that fills in the total time before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("00:03", a.<TextView>findViewById(R.id.totaltime).getText().toString());
        a.findViewById(R.id.uploadlayout).performClick();
        // No picture has been added yet, so the upload must stop at the toast asking for at least
        // one picture.
        assertEquals("至少添加一张图片", ShadowToast.getTextOfLatestToast());
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page1.jpg");
        // An 8 by 8 bitmap is compressed into a real JPEG file so the upload has a readable image
        // to send.
        try (FileOutputStream out = new FileOutputStream(jpg)) { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out); }
        PhotoInfo page = new PhotoInfo();
        page.setPath_absolute(jpg.getPath());
        ArrayList<PhotoInfo> picked = new ArrayList<>();
        picked.add(page);
        a.findViewById(R.id.add_img).performClick();
        // Answers the picker started by add_img with RESULT_OK and the list under "ImageList", as
        // if the user had picked one page.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("ImageList", picked));
        a.findViewById(R.id.uploadlayout).performClick();
        // The upload runs in the background, so this waits until the application records any
        // started activity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TeachUploadActivity.class.getName(), next.getComponent().getClassName());
        // Only the prefix is compared, so the rest of the uploaded file's address may vary.
        assertTrue(next.getStringExtra("allphotoUrl").startsWith("http://www.fileserver.example:9999/FileServer/upload/"));
        assertEquals(a.recordFilepath, next.getStringExtra("recordFilepath"));
    }
}
