/*
 * Checks the crash recorder's resend path end to end. After a parent login against the test
 * server, two JSON crash reports are written into the xiaodiandian folder on external storage.
 * ErrorRecorder.Upload then runs through a helper that turns its process exit into an exception.
 * The test expects both reports in the server's errorReports list and no files left in the folder.
 */
package com.zaldatra.android.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.security.Permission;

/** The crash recorder's resend path: reports cached while offline reach the stand-in on the next start, and leave the cache. */
@RunWith(RobolectricTestRunner.class)
public class ErrorRecorderTest {

    /** The recorder ends the process after resending: stopped here so the test can look. */
    @SuppressWarnings("removal")
    private static void uploadWithoutExit(ErrorRecorder recorder) {
        // The current manager is kept and put back in finally; left installed, the blocking
        // manager would refuse every later System.exit in this JVM.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Granting every other permission means only the exit is refused once this manager is
            // installed.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            recorder.Upload(RuntimeEnvironment.getApplication());
        } catch (SecurityException ended) {
            // Upload is expected to exit with status 1; if it returns without exiting, nothing is
            // asserted here.
            assertEquals("exit 1", ended.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void cachedReportsAreResentAndRemoved() {
        TestSupport.startServer();
        LoginActivityTest.login("13800000001", "parent123");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cache = new File(Environment.getExternalStorageDirectory(), "xiaodiandian");
        cache.mkdirs();
        FileUtil.save("{\"uid\":\"1001\",\"error\":\"NullPointerException at KG_AudioActivity\"}".getBytes(), new File(cache, "2016_03_01_10_00_00.txt").getPath());
        FileUtil.save("{\"uid\":\"1001\",\"error\":\"OutOfMemoryError\"}".getBytes(), new File(cache, "2016_03_01_10_05_00.txt").getPath());

        uploadWithoutExit(new ErrorRecorder());

        // Two entries mean both cached reports reached the server.
        JSONArray kept = server.BackendServer.db().getJSONArray("errorReports");
        assertEquals(2, kept.size());
        assertTrue(kept.stream().anyMatch(r -> "NullPointerException at KG_AudioActivity".equals(((JSONObject) r).getString("error"))));
        // An empty folder shows each report file was removed after sending.
        assertEquals(0, cache.listFiles().length);
    }
}
