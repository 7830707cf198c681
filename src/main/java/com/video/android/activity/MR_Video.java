/*
 * Shows a camera preview on a SurfaceView and records camera video with camcorder audio into an
 * MPEG-4 file. The surface callback starts the preview when the surface appears and tears down
 * both recorder and camera when it goes away. ShowVideo reopens the preview on the camera picked
 * by isFont. startRecord builds the recorder around the running camera and starts it; stopRecord
 * or finishRecord stop and release it. Camera or recorder failures show a toast and finish the
 * host, so the context must be an Activity.
 */
package com.video.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

public class MR_Video {
	private SurfaceView surfaceView;
	private String musicFile;
	private SurfaceHolder surfaceHolder;
	private MediaRecorder mediaRecorder;
	private Context context;
	private float vol = 1;
	private Handler handler;
	private String listenFile;
	private String outputFileName;
	private int width;
	private int height;
	private Camera camera;
	protected boolean isPreview;
	private boolean isRecordStarted = false;
	private int isFont = 0;

	public MR_Video(SurfaceView surfaceView, Context context,
			String outputFileName) {
		this.surfaceView = surfaceView;
		this.context = context;
		this.outputFileName = outputFileName;
		this.surfaceHolder = surfaceView.getHolder();
		// The callback field is initialized before this constructor body runs, so the listener
		// registered here is never null.
		surfaceHolder.addCallback(callback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void ShowVideo(int isFont) {
		this.isFont = isFont;
		setPreview();

	}

	/**
	 * Returns true only when it built a new recorder; if one already exists it returns false and
	 * startRecord does nothing. The preview is stopped and the camera unlocked first, because
	 * MediaRecorder can use a camera only after the app releases its lock.
	 */
	@SuppressLint("NewApi")
	private boolean create() {
		if (mediaRecorder == null) {
			try {
				mediaRecorder = new MediaRecorder();
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(context, "请确认杀毒软件是否阻止了录音功能", 5000).show();
				((Activity) context).finish();
				return false;
			}
			if (camera != null && isPreview) {
				camera.stopPreview();
				camera.unlock();
			}

			surfaceHolder.setKeepScreenOn(true);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.setFixedSize(width, height);
			mediaRecorder.setCamera(camera);
			// An isFont value of 1 gets 270 degrees and any other value gets 90, matching
			// setPreview's choice of camera 1 versus camera 0.
			if (isFont == 1) {
				mediaRecorder.setOrientationHint(270);
			} else {
				mediaRecorder.setOrientationHint(90);
			}
			mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			// Sources must come before the output format, and the format before the encoders and
			// output file, as MediaRecorder's state order requires.
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			// 设置输出文件的格式
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// 设置视频与声音编码格式
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// 设置输出文件
			mediaRecorder.setOutputFile(outputFileName);
			return true;
		}
		return false;
	}

	@SuppressLint("NewApi")
	public void startRecord() {
		if (create()) {
			try {
				mediaRecorder.prepare();
				mediaRecorder.start();
				// Set only after start succeeds, so stopRecord and finishRecord call stop only on
				// a recorder that is running.
				isRecordStarted = true;

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "请检查是否开启了其他录音软件", 5000).show();
				((Activity) context).finish();
			}
		}
	}

	public void finishRecord() {
		if (mediaRecorder != null) {
			if (isRecordStarted) {
				mediaRecorder.stop();
				isRecordStarted = false;
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		surfaceView = null;
		surfaceHolder = null;

	}

	/**
	 * Like finishRecord, but a failing stop is caught and the surface references are kept.
	 */
	public void stopRecord() {
		if (mediaRecorder != null) {
			if (isRecordStarted) {
				isRecordStarted = false;
				try {
					mediaRecorder.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}		
	}

	/**
	 * Returns -1 when there is no recorder, so callers can tell that case from a quiet reading of
	 * 0.
	 */
	public int getMaxAmplitude() {
		if (mediaRecorder != null) {
			return mediaRecorder.getMaxAmplitude();
		} else {
			return -1;
		}
	}

	SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// setPreview runs while surfaceHolder still holds the holder taken in the constructor;
			// the field is replaced only afterwards.
			setPreview();
			surfaceHolder = holder;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			surfaceHolder = holder;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The recorder is stopped and released, then the camera is locked back from it before
			// the preview is stopped and the camera released.
			stopRecord();
			if (camera != null) {
				if (isPreview) {
					camera.lock();
					camera.stopPreview();
					// Clearing isPreview keeps a later setPreview from stopping and releasing this
					// camera again after it is released below.
					isPreview = false;
				}
				camera.release();
				camera = null;

			}
			mediaRecorder = null;

		}
	};
	
	@SuppressLint("NewApi")
	private void setPreview() {
		try {
			
			// A camera with a running preview is stopped and released first, because a camera
			// can't be opened again while it is still held.
			if (isPreview) {
				isPreview = false;
				camera.stopPreview();
				camera.release();
			}
			if (isFont == 1) {				
				camera = Camera.open(1);
			} else {			
				camera = Camera.open(0);
			}
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			isPreview = true;
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "相机打开失败，请确认相机是否正常", 5000).show();
			((Activity) context).finish();
		}

	}

}
