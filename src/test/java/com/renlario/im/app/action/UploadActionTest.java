/*
 * Checks UploadAction's two uploads to BackendServer: uploadBitmap sends the photo and gets back a
 * URL, kept in "oldUploads" with the uploader's uid and the file's size, then uploadBigBitmap
 * sends the same file under that URL. The listener writes each returned URL into urls at the
 * position given with the call, and the test waits on each slot because both uploads finish
 * asynchronously.
 */
package com.renlario.im.app.action;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
import com.renlario.im.TestSupport;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.ui.LoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The older screens' photo upload: a photo file the test makes goes to the file server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadActionTest {
    /**
     * Slot 0 takes the first upload's URL and slot 1 the second's; the positions 0 and 1 passed to
     * the two uploads choose the slot.
     */
    private final String[] urls = new String[2];

    @Test
    public void photoIsUploadedThenItsOriginalUnderTheThumbnailsName() throws Exception {
        TestSupport.startServer();
        LoginActivityTest.login("13800000001", "parent123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> "13800000001".equals(app.getUserInfoVo().getPhone()));
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        // A 64 x 48 red bitmap written as JPEG gives a real, non-empty image file to upload.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        UploadAction action = new UploadAction(activity);
        action.setListener(new UploadAction.IUploadListener() {
            @Override public void onUpload(int pos, String url) { urls[pos] = url; }
            @Override public void onBigUpload(int pos, String url) { urls[pos] = url; }
        });

        action.uploadBitmap(0, photo.getAbsolutePath(), 32, 32);
        waitFor(() -> urls[0] != null);
        JSONObject kept = (JSONObject) server.BackendServer.db().getJSONArray("oldUploads").get(0);
        assertEquals(urls[0], kept.getString("photoUrl"));
        assertEquals(app.getUserInfoVo().getUid(), kept.getString("uid"));
        // The store records the file part as a byte count, so "<2048 bytes>" passes while "<0
        // bytes>" or an empty part fails.
        assertTrue(kept.getString("userfile").matches("<[1-9][0-9]* bytes>"));

        action.uploadBigBitmap(1, photo.getAbsolutePath(), urls[0]);
        waitFor(() -> urls[1] != null);
        // The second upload reuses the first one's URL as its name, so both answers match, and it
        // adds a second entry rather than replacing the first.
        assertEquals(urls[0], urls[1]);
        assertEquals(2, server.BackendServer.db().getJSONArray("oldUploads").size());
    }
}
