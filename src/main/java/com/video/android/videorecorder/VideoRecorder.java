/*
 * Couples a camera preview on a SurfaceView with a MediaRecorder that records camera video and
 * microphone audio to MP4, while two KGeMusicPlayer instances play musicFile and listenFile. Only
 * one of the two players is audible at a time. The constructor registers a surface callback, and
 * surfaceCreated opens the camera preview. createRecorder only stores parameters. startRecord then
 * builds the recorder and players, starts recording and starts both players. finishRecord and
 * stopRecord destroy the players and release the recorder, and surfaceDestroyed also releases the
 * camera. The camera, isPreview and mediaRecorder fields are shared between these paths, so
 * preview must be running before recording can take over the camera.
 */
package com.video.android.videorecorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.video.android.kgeplayer.KGeMusicPlayer;

public class VideoRecorder {
	private SurfaceHolder surfaceHolder;
	private KGeMusicPlayer musicPlayer;
	private KGeMusicPlayer listenPlayer;
	private MediaRecorder mediaRecorder;
	private SurfaceView surfaceView;
	private Camera camera;

	private int width;// 视频宽
	private int height;// 视频高
	private float vol = 1f;
	private boolean isYuanChang = false;
	private String outputFileName;
	private String musicFile;// 伴唱轨文件
	private String listenFile;// 原唱轨音频文件
	private Handler handler;// 回调handle
	private Context context;

	private boolean isRecordStarted = false;// 录制是否已经开始

	public VideoRecorder(SurfaceView surfaceView, Context context) {
		this.surfaceView = surfaceView;
		this.context = context;
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(callback);
		surfaceHolder.setType(android.view.SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Chooses which camera setPreview opens and which orientation hint create writes into the
	 * file.
	 */
	private int isFont = 0;// 0为后置摄像头 1为前置摄像头

	/**
	 * Reopens the preview with the chosen camera and releases any running one first.
	 */
	public void ShowVideo(int isFont) {
		this.isFont = isFont;
		setPreview();
	}

	/**
	 * 设置relecorder参数
	 * 
	 * @param width
	 * @param height
	 * @param outputFileName
	 * @param musicFile
	 * @param listenFile
	 * @param recordeCallBack
	 */
	public void createRecorder(int width, int height, String outputFileName,
			String musicFile, String listenFile, Handler recordeCallBack) {
		// Nothing is built here. create reads these fields when startRecord runs.
		this.width = width;
		this.height = height;
		this.outputFileName = outputFileName;
		this.musicFile = musicFile;
		this.listenFile = listenFile;
		this.handler = recordeCallBack;
	}

	/**
	 * 创建各种录制视频相关对象
	 */
	@SuppressLint("NewApi")
	private boolean create() {
		// A recorder is built only when none exists. A second startRecord while one is alive
		// therefore returns false and does nothing until finishRecord or stopRecord sets
		// mediaRecorder back to null.
		if (mediaRecorder == null) {
			try {
				mediaRecorder = new MediaRecorder();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "请确认杀毒软件是否阻止了录音功能", 5000)
						.show();
				((Activity) context).finish();
				return false;
			}
			// The preview is stopped and the camera unlocked so that MediaRecorder can take the
			// camera through setCamera. This happens only while a preview is running.
			if (camera != null && isPreview) {
				camera.stopPreview();
				camera.unlock();
			}
			surfaceHolder.setKeepScreenOn(true);
			surfaceHolder
					.setType(android.view.SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.setFixedSize(width, height);
			mediaRecorder.setCamera(camera);
			// The hint is a rotation in degrees stored in the file: 270 for the front camera and
			// 90 for the back, matching the 90 degree preview rotation.
			if (isFont == 1) {
				// 前置
				mediaRecorder.setOrientationHint(270);
			} else {
				mediaRecorder.setOrientationHint(90);
			}
			mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			// MediaRecorder requires the sources before setOutputFormat and the encoders and
			// output file after it, all before prepare. Reordering these calls throws
			// IllegalStateException.
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 支持相机
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 支持mic录音
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setOutputFile(outputFileName);
			// Only musicPlayer gets the handler, so progress messages come from it alone.
			// listenPlayer starts muted, which matches isYuanChang being false.
			musicPlayer = new KGeMusicPlayer(musicFile, null, null, handler);
			listenPlayer = new KGeMusicPlayer(listenFile, null, null, null);
			listenPlayer.setVolume(0f);
			isYuanChang = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取音乐播放到的时间
	 * 
	 * @return
	 */
	public long getPosition() {
		if (musicPlayer != null) {
			return musicPlayer.getPosition();
		}
		return height;
	}

	/**
	 * 开始录制视频
	 */
	@SuppressLint("NewApi")
	public void startRecord() {
		// If prepare or start fails, the activity is finished and neither player is started,
		// although both were already created by create.
		if (create()) {
			try {
				mediaRecorder.prepare();
				mediaRecorder.start();
				isRecordStarted = true;
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "请检查是否开启了其他录音软件", 5000).show();
				((Activity) context).finish();
				return;
			}

			if (musicPlayer != null) {
				musicPlayer.start();
			}
			if (listenPlayer != null) {
				listenPlayer.start();
			}
		}
	}

	/**
	 * 结束视频录制
	 */
	public void finishRecord() {
		// stop is called only after a successful start, because MediaRecorder.stop throws when
		// recording never began.
		if (musicPlayer != null) {
			musicPlayer.destroy();
			musicPlayer = null;
		}

		if (listenPlayer != null) {
			listenPlayer.destroy();
			listenPlayer = null;
		}

		if (mediaRecorder != null) {
			if (isRecordStarted) {
				mediaRecorder.stop();
				isRecordStarted = false;
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	public void stopRecord() {

		if (musicPlayer != null) {
			musicPlayer.destroy();
			musicPlayer = null;
		}

		if (listenPlayer != null) {
			listenPlayer.destroy();
			listenPlayer = null;
		}

		if (mediaRecorder != null) {
			if (isRecordStarted) {
				// The flag is cleared before stop and any exception from stop is caught, so
				// release still runs even when stop fails, for example when no data was recorded.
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
	 * 获取录音音量
	 * 
	 * @return
	 */
	public int getMaxAmplitude() {
		// Returns -1 when no recorder exists.
		if (mediaRecorder != null) {
			return mediaRecorder.getMaxAmplitude();
		}
		return -1;
	}

	/**
	 * 设置音量
	 * 
	 * @param vol
	 */
	public void setVolume(float vol) {
		// Applies the new volume to whichever track is currently selected. After selectBanChang,
		// isYuanChang is false, so the second check never also runs.
		this.vol = vol;
		if (!isYuanChang) {
			selectBanChang();
		}
		if (isYuanChang) {
			selectYuanChang();
		}
	}

	/**
	 * 选择伴唱道
	 */
	public void selectBanChang() {
		// Both players keep running, and only their volumes change. Switching tracks therefore
		// keeps both at the same playback position.
		if (listenPlayer != null) {
			listenPlayer.setVolume(0f);
		}
		if (musicPlayer != null) {
			musicPlayer.setVolume(vol);
		}
		isYuanChang = false;
	}

	/**
	 * 选择原唱道
	 */
	public void selectYuanChang() {
		if (listenPlayer != null) {
			listenPlayer.setVolume(vol);
		}
		if (musicPlayer != null) {
			musicPlayer.setVolume(0f);
		}
		isYuanChang = true;
	}

	protected boolean isPreview;

	@SuppressLint("NewApi")
	private void setPreview() {
		try {
			// Any previous camera is released before another is opened.
			if (isPreview) {
				isPreview = false;
				camera.stopPreview();
				camera.release();
			}
			if (isFont == 1) {
				// 前置
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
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

	/**
	 * When the surface goes away, recording is stopped and the camera is released. It is reopened
	 * with a new preview when a surface is created again.
	 */
	SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			stopRecord();
			if (camera != null) {
				if (isPreview) {
					// lock takes the camera back from MediaRecorder, after create unlocked it,
					// before stopPreview and release.
					camera.lock();
					camera.stopPreview();
					isPreview = false;
				}
				camera.release();
				camera = null;
			}
			mediaRecorder = null;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			setPreview();
			surfaceHolder = holder;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			surfaceHolder = holder;
		}
	};
}
