/*
 * Records with CameraActivity when the device reports a camera: checking the record box starts
 * recording and shows the remaining-time row, unchecking stops it, and finish returns RESULT_OK
 * with a ".mp4" path as "data". Without the camera feature the activity finishes already in
 * onCreate.
 */
package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.CheckBox;

import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** Recording a short video (CameraActivity.go, quality default, 60 s): record, stop, finish hands the file back. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void recordsAndReturnsTheFile() {
        OldScreens.login("13800000001", "parent123");
        // Both the camera feature flag and camera 0's info are set so that the activity finds a
        // camera to open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        ShadowCamera.addCameraInfo(0, info);
        // "TIME" is 60, the recording limit.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("TIME", 60);
        CameraActivity a = OldScreens.open(CameraActivity.class, intent);
        CheckBox record = a.findViewById(R.id.ckbox_recode);
        record.setChecked(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lnrlyt_last_time).getVisibility());
        record.setChecked(false);
        // The box is unchecked first, so the recording has stopped before finish hands the file
        // back.
        a.findViewById(R.id.btn_recode_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getStringExtra("data").endsWith(".mp4"));
    }

    @Test
    public void withoutACameraTheScreenCloses() {
        OldScreens.login("13800000001", "parent123");
        // The feature is turned off, so the activity is only created, never resumed, and its
        // finishing flag is checked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        // finished in onCreate, the screen is never resumed (where it would use the recorder it has not made)
        assertTrue(Robolectric.buildActivity(CameraActivity.class, new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)).create().get().isFinishing());
    }
}
