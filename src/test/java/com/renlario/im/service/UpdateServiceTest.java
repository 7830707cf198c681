/*
 * Starts the update service with a download URL and version, and checks that a package not signed
 * as the app ends as a failed download: the notification text turns to the failure message, no
 * file is left in the download folder and no installer activity starts.
 */
package com.renlario.im.service;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.renlario.im.R;
import com.renlario.im.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /** As the settings screen starts it: the package the stand-in serves is not signed as this app, so it is not installed. */
    @Test
    public void downloadNotSignedAsTheAppIsDeletedAndNotInstalled() {
        TestSupport.startServer();
        // Mounted storage lets the service place the download under external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, UpdateService.class)
                .putExtra("url", "http://www.fileserver.example:9999/FileServer/app/school-5139.apk").putExtra("version", "5139");
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait ends when notification 0 shows the failure text.
        waitFor(() -> shadowOf(nm).getNotification(0) != null
                && "下载失败".equals(String.valueOf(shadowOf(shadowOf(nm).getNotification(0)).getContentText())));
        File dir = new File(Environment.getExternalStorageDirectory(), "download");
        String name = context.getString(R.string.app_name);
        // The expected name is the app name followed by the version, so it ends in 5139.apk here.
        assertFalse(new File(dir, name + "5139.apk").exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The failure reuses the one notification rather than adding a second.
        assertEquals(1, shadowOf(nm).size());
    }
}
