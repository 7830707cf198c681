package com.renlario.im.command;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.torvalio.widget.CameraPreview;

import java.io.File;

/**
 * Records video from the back camera into a file of the app's cache, showing the preview on a
 * CameraPreview: create() opens the camera, start()/stop() record, destory() lets the camera go.
 * The quality is a CamcorderProfile quality; -1 records with the recorder's defaults.
 */
public class CameraRecorder {

	private CameraPreview preview;
	private Camera camera;
	private MediaRecorder recorder;
	private int quality = -1;
	private File recAudioFile;

	public CameraRecorder(CameraPreview preview) {
		this.preview = preview;
	}

	public static boolean checkCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	/** Opens the camera and shows its preview; false when it can't be had. */
	public boolean create() {
		try {
			camera = Camera.open();
			if (camera == null) return false;
			preview.setCamera(camera);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void start() {
		File dir = preview.getContext().getExternalCacheDir();
		if (dir == null) dir = preview.getContext().getCacheDir();
		recAudioFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
		try {
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			if (quality >= 0) {
				recorder.setProfile(CamcorderProfile.get(quality));
			} else {
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			}
			recorder.setOutputFile(recAudioFile.getAbsolutePath());
			recorder.setPreviewDisplay(preview.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			release();
		}
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
			camera.lock();
		}
	}

	public void destory() {
		stop();
		if (camera != null) {
			preview.setCamera(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** The file of the last recording (null before the first). */
	public File getRecAudioFile() {
		return recAudioFile;
	}
}
