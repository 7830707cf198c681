/*
 * Walks from the parent's attendance screen for one child to the QR scanner and feeds it a built
 * camera frame. The test grants the camera permission, registers a camera, and fires the surface
 * callbacks so the scanner opens the camera and starts its preview. It then paints a QR code into
 * a preview buffer and delivers it through the preview callback. The scanner must decode it,
 * finish, and return the encoded text with RESULT_OK under EXTRA_RESULT.
 */
package com.torvalio.qrcode.view;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.home.attendancenew.parent.AttendanceStudentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The parent's scan button on the child's attendance opens the scanner; a preview frame holding a QR code is read and returned. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeActivityTest {

    @Test
    public void scansACodeFromThePreview() throws Exception {
        TestSupport.startServer();
        Activity login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AttendanceStudentActivity student = Robolectric.buildActivity(AttendanceStudentActivity.class,
                AttendanceStudentActivity.getStartIntent(login, "101", "王小明")).setup().get();
        student.findViewById(R.id.view_title_img_right_2).performClick();
        // The scanner is started for a result, so its decoded text comes back to the attendance
        // screen.
        ShadowActivity.IntentForResult scan = shadowOf(student).getNextStartedActivityForResult();
        assertEquals(QrCodeActivity.class.getName(), scan.intent.getComponent().getClassName());

        // Robolectric reports no cameras until one is registered; id 0 uses a default CameraInfo.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, scan.intent).setup().get();
        // The scanner's content view has the camera surface as its first child and the hint text
        // as its second.
        ViewGroup root = (ViewGroup) ((ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("将二维码放入框内，即可自动扫描", ((TextView) root.getChildAt(1)).getText().toString());
        SurfaceView surface = (SurfaceView) root.getChildAt(0);
        // The fake holder never creates a surface by itself. Calling every callback's
        // surfaceCreated is what makes the scanner open the camera and start its preview.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        Camera camera = ReflectionHelpers.getField(qr, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 preview frame holds width × height luminance bytes followed by half as many
        // chroma bytes, hence × 3 / 2. For example, 640×480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A luminance of 255 makes every pixel white, the light background for the code.
        Arrays.fill(frame, (byte) 255);
        String text = "https://www.school-portal.example/qr/att?sid=101";
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // Dark modules are written as 0 into the luminance plane, offset 20 pixels right and down;
        // the index is row × width + column. This needs a preview of at least 220×220.
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) frame[(y + 20) * size.width + x + 20] = 0;
        // Decoding may finish later than this call returns, so the test waits for the scanner to
        // finish.
        shadowOf(camera).invokePreviewCallback(frame);
        waitFor(qr::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        assertEquals(text, shadowOf(qr).getResultIntent().getStringExtra(QrCodeActivity.EXTRA_RESULT));
    }
}
