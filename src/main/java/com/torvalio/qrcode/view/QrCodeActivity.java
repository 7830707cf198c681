/*
 * Full-screen scanner that builds its layout in code, shows the camera preview on a SurfaceView
 * and decodes preview frames away from the UI thread. The camera is opened when the surface is
 * created and released when the surface is destroyed or the activity ends. Every frame passes
 * through onPreviewFrame, which hands at most one frame at a time to a HandlerThread running
 * zxing. A successful decode is posted back to the UI thread, where onDecoded sets the result once
 * and finishes.
 */
package com.torvalio.qrcode.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a QR code with the back camera. The text read is returned as the String extra
 * EXTRA_RESULT with RESULT_OK; back returns RESULT_CANCELED. Needs the CAMERA permission.
 */
public class QrCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String EXTRA_RESULT = "result";

    private Camera mCamera;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private final MultiFormatReader mReader = new MultiFormatReader();
    /**
     * Volatile because it is written on the decode thread and read where preview frames arrive. It
     * is true while a frame is queued or being decoded.
     */
    private volatile boolean mDecoding;
    /**
     * Once true, onPreviewFrame ignores new frames and onDecoded drops any further result.
     */
    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView surface = new SurfaceView(this);
        root.addView(surface);
        TextView hint = new TextView(this);
        hint.setText("将二维码放入框内，即可自动扫描");
        hint.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Converts 60 dp to pixels: at density 3 the hint sits 180 px above the bottom.
        lp.bottomMargin = (int) (60 * getResources().getDisplayMetrics().density);
        root.addView(hint, lp);
        setContentView(root);
        surface.getHolder().addCallback(this);
        mDecodeThread = new HandlerThread("qr-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            // Turns only the on-screen preview to portrait; frames passed to onPreviewFrame keep
            // the sensor's orientation.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters params = mCamera.getParameters();
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(params);
            }
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Decodes one preview frame at a time off the UI thread; frames arriving meanwhile are skipped.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (mDecoding || mDone) {
            return;
        }
        mDecoding = true;
        final Camera.Size size = camera.getParameters().getPreviewSize();
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the luminance plane at the start of the YUV frame, uses the whole
                    // frame as the crop area and does not mirror it.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                            0, 0, size.width, size.height, false);
                    final Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDecoded(result.getText());
                        }
                    });
                } catch (Exception e) {
                    // No code in this frame.
                } finally {
                    // Runs after every attempt, including failed ones. It clears the reader's
                    // state and lowers the flag so the next frame can be decoded.
                    mReader.reset();
                    mDecoding = false;
                }
            }
        });
    }

    private void onDecoded(String text) {
        // Stops a result that arrives after the activity has already taken one.
        if (mDone) {
            return;
        }
        mDone = true;
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        finish();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Clearing the callback first stops frames from arriving during release. Setting the
            // field to null makes the second call a no-op, since both surfaceDestroyed and
            // onDestroy call this.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        // Ends the decode looper; runnables still in its queue are dropped.
        mDecodeThread.quit();
        super.onDestroy();
    }
}
