/*
 * Records up to five minutes of camera video with sound into an MP4 file, then opens a save screen
 * with the file path. onResume resets the UI and registers the surface callback. When the surface
 * exists, setPreview opens the chosen camera and starts the preview, and the begin button hands
 * that camera to a new MediaRecorder. A one-second timer, started in onCreate, counts only while
 * timeisstop is false. It posts the display text to mHandler and samples the input level every
 * third second. Finishing by button or by the five-minute limit stops the recorder, relocks the
 * camera and calls finishRecord.
 */
package com.ellevan.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.video.android.utils.ActivityContext;
import com.video.android.utils.Utilities;
import com.renlario.im.R;
import com.renlario.im.service.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MR_VideoActivity extends SystemBasicActivity {

	private MediaRecorder mMediaRecorder = null;
	/**
	 * True from a successful start until finish; it decides whether back shows the discard dialog
	 * and whether onPause stops the recorder.
	 */
	private Boolean isStart = false;
	/**
	 * Set once the recorder has been stopped, so the finish handler and onPause do not call stop a
	 * second time.
	 */
	private Boolean isEnd = false;
	private AudioManager audioManager;

	/**
	 * 录像文件类
	 */
	private File soundFile;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private CamcorderProfile profile;
	protected String recordFilepath;
	/**
	 * True while this activity holds a camera with a running preview; setPreview and the begin
	 * button depend on it.
	 */
	protected boolean isPreview = false;

	private ImageView closeImageView;
	private TextView tipTextView;
	private TextView timeTextView;

	private Button beginButton;
	private Button finishButton;
	private Button videotypeButton;
	private Button volButton;

	private RelativeLayout volRelativeLayout;
	private ImageView volcolseImageView;
	private SeekBar volSeekBar;

	private Context context;
	private Handler mHandler;

	/**
	 * 计时
	 */
	private Timer timer = new Timer(true);
	private TimerTask mTimerTask;
	/**
	 * Seconds elapsed in the current recording, advanced only on the timer thread.
	 */
	private int m_nTime = 0;
	private boolean timeisstop = true;

	/**
	 * 相机类
	 */
	private Camera camera = null;
	/**
	 * 声音算分
	 */
	protected int sumPoint = 0;
	/**
	 * Number of level samples taken; finishRecord divides sumPoint by it to get the average score.
	 */
	protected int pointIndex = 0;

	private int CamNum = 0; // 获取相机的数量
	/**
	 * 1 selects the front camera and a 270 degree hint, 0 the back camera and a 90 degree hint.
	 */
	private int isFont = 0; // 是否使用前置相机
	protected int platform = 2; // 录制的模块

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
		setContentView(R.layout.mr_video_layout);
		this.context = this;

		BindView();
		Logger.v("xdyLog.Show", "添加监听");
		addLisener();
		Logger.v("xdyLog.Show", "初始化数据");
		InitData();
	}

	// 绑定控件
	private void BindView() {
		surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
		closeImageView = (ImageView) findViewById(R.id.close_imageview);
		tipTextView = (TextView) findViewById(R.id.tip_textview);
		timeTextView = (TextView) findViewById(R.id.time_textview);

		volRelativeLayout = (RelativeLayout) findViewById(R.id.vol_relativelayout);
		volcolseImageView = (ImageView) findViewById(R.id.volclose_imageview);
		volSeekBar = (SeekBar) findViewById(R.id.vol_seekbar);
		volButton = (Button) findViewById(R.id.vol_button);

		beginButton = (Button) findViewById(R.id.begin_button);
		videotypeButton = (Button) findViewById(R.id.videotype_button);
		finishButton = (Button) findViewById(R.id.finish_button);
	}

	// 初始化数据
	@SuppressLint({ "HandlerLeak", "NewApi" })
	private void InitData() {
		try {
			// getExtras() is null when the activity starts without extras; the catch then keeps
			// the default of 2.
			platform = getIntent().getExtras().getInt("platform", 2);
		} catch (Exception e1) {
		}

		// 多摄像头支持
		CamNum = Camera.getNumberOfCameras();
		// The front/back switch is hidden on devices that report zero or one camera.
		if (CamNum <= 1) {
			videotypeButton.setVisibility(View.GONE);
		}
		// 系统声音调整
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The seek bar range equals the music stream's volume steps, so its progress is used
		// directly as a volume index.
		volSeekBar.setMax(maxVolume);
		volSeekBar.setProgress(curVolume);
		Logger.v("xdyLog.Show", "CamNum:" + CamNum + "  maxVolume:" + maxVolume + "  curVolume:" + curVolume);

		volSeekBar.setOnSeekBarChangeListener(seekSystemChangel);

		// 计时显示及超时处理
		mHandler = new Handler() {

			@SuppressLint({ "NewApi" })
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// The timer task sends what 1 at 300 seconds. isEnd is set before performClick so
				// the finish handler skips a second stop.
				case 1:
					timer.cancel();
					timeTextView.setText("05:00");
					isEnd = true;
					tipTextView.setText(R.string.videotip3_textview);
					try {
						mMediaRecorder.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					finishButton.performClick();
					return;
				default:
					// Other messages carry the formatted "time" string built by the timer task.
					Bundle bundle = msg.getData();
					timeTextView.setText(bundle.getString("time", "00:00"));
					break;
				}
			}
		};

		// The timer starts here but counts nothing until the begin button clears timeisstop.
		timeisstop = true;
		BeginTime();
	}

	// 添加监听
	private void addLisener() {

		beginButton.setOnClickListener(new OnClickListener() {
			@SuppressLint({ "ShowToast", "NewApi" })
			public void onClick(View v) {

				// Recording is refused unless external storage is mounted.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 提示信息
					Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
				} else {
					try {
						// Path is getPatch("video") plus the UUID and timestamp name from
						// createFilePath, plus ".mp4".
						recordFilepath = getPatch("video") + createFilePath() + ".mp4";
						soundFile = new File(recordFilepath);
						mMediaRecorder = new MediaRecorder();
						mMediaRecorder.reset();
						// MediaRecorder can drive the camera only after it is unlocked; unlock
						// happens only while a preview is running.
						if (camera != null && isPreview) {
							camera.unlock();
						}
						mMediaRecorder.setCamera(camera);
						// 一定要在setOutputFormat之前调用
						mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
						mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
						// Sources, then output format, then encoders is the order MediaRecorder
						// requires; calling these out of order throws IllegalStateException.
						mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
						mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
						mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
						// 针对4.0做高配版处理
						if (Build.VERSION.RELEASE.contains("4.0")) {
							// Only on release strings containing "4.0", size and frame rate come
							// from the QUALITY_HIGH profile read in onResume.
							mMediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
							mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
						}
						mMediaRecorder.setOutputFile(soundFile.getAbsolutePath());
						mMediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
						// The hint rotates playback to match the 90 degree preview rotation: 270
						// for the front camera, 90 for the back.
						if (isFont == 1) {
							mMediaRecorder.setOrientationHint(270);
						} else {
							mMediaRecorder.setOrientationHint(90);
						}

						// Any failure from here back to the constructor lands in the catch, shows
						// a toast and leaves the buttons unchanged.
						mMediaRecorder.prepare();
						mMediaRecorder.start();
						Logger.v("xdyLog.Show", "录像开启成功");

						beginButton.setEnabled(false);
						finishButton.setEnabled(true);
						videotypeButton.setEnabled(false);
						tipTextView.setText(R.string.videotip2_textview);
						isStart = true;
						// Counting resumes from zero, because every tick while stopped reset
						// m_nTime.
						timeisstop = false;
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "请检查是否开启了其他录音软件", 5000).show();
					}
				}
			}
		});

		finishButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// If recording never started, the recorder is null and the click does nothing.
				if (null != mMediaRecorder) {
					try {
						// A stop already made by the five-minute message must not be repeated.
						if (!isEnd)
							mMediaRecorder.stop();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.v("xdyLog.Error", "录像完成抛出异常");
					}

					Logger.v("xdyLog.Show", "录像完成,跳转到保存界面");
					// lock returns the camera to this activity after the recorder used it.
					camera.lock();
					beginButton.setEnabled(true);
					finishButton.setEnabled(false);
					videotypeButton.setEnabled(true);
					tipTextView.setText(R.string.videotip3_textview);
					isStart = false;
					isEnd = true;
					EndTime();
					finishRecord();
				}
			}
		});
		closeImageView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				MR_VideoActivity.this.onBackPressed();
			}
		});
		volcolseImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				volRelativeLayout.setVisibility(View.GONE);
			}
		});
		volButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				if (volRelativeLayout.getVisibility() == View.VISIBLE) {
					volRelativeLayout.setVisibility(View.GONE);
				} else {
					volRelativeLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		videotypeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggles between cameras, swaps the button label, and reopens the preview with
				// the other camera.
				if (isFont == 0) {
					isFont = 1;
					videotypeButton.setText(R.string.postposition_tag);
				} else {
					isFont = 0;
					videotypeButton.setText(R.string.front_tag);
				}

				setPreview(isFont);

			}
		});
	}

	/** 计时 ****************************************************** */
	// 开启计时
	private void BeginTime() {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread, so it only posts a Message and leaves the
				// views to mHandler.
				if (timeisstop == false) {
					m_nTime++;
					Message mesasge = new Message();

					// Example: 45 gives "00:45"; 75 gives 75/60=1 and 75%60=15, so "01:15"; 125
					// gives "02:05".
					if (m_nTime <= 59) {
						String tempTime = "";
						if (m_nTime < 10) {
							tempTime = "00:0" + m_nTime;
						} else {
							tempTime = "00:" + m_nTime;
						}
						Bundle bundle = new Bundle();
						bundle.putString("time", tempTime);
						mesasge.setData(bundle);
					} else if (59 < m_nTime && 300 > m_nTime) {
						String tempTime = "";
						if (10 > m_nTime % 60) {
							tempTime = "0" + m_nTime / 60 + ":0" + m_nTime % 60;
						} else {
							tempTime = "0" + m_nTime / 60 + ":" + m_nTime % 60;
						}
						Bundle bundle = new Bundle();
						bundle.putString("time", tempTime);
						mesasge.setData(bundle);
					} else {// 达到5分钟录制上限
						// At 300 seconds the message carries what 1 and no bundle, which triggers
						// the stop path in the handler.
						mesasge.what = 1;
					}
					mHandler.sendMessage(mesasge);

					// getMaxAmplitude returns the peak since its last call, 0 to 32767. It is
					// scaled by 120/32768, so 16384 gives 60. Anything above 100 is counted as
					// 100.
					if (m_nTime % 3 == 0) {
						try {
							int signlPoint = mMediaRecorder.getMaxAmplitude() * 120 / 32768;
							if (signlPoint > 100) {
								sumPoint += 100;
							} else {
								sumPoint += signlPoint;
							}
							pointIndex++;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {
					// While stopped, every tick clears the counter.
					m_nTime = 0;
				}
			}
		};
		// First run immediately, then every 1000 ms.
		timer.schedule(mTimerTask, 0, 1000);
	}

	private void EndTime() {
		timer.cancel();
		m_nTime = 0;
	}

	@Override
	public void onBackPressed() {
		// An unfinished recording asks for confirmation before closing; otherwise the activity
		// just finishes.
		if (isStart)
			close_Dialog("您的录像还未保存，确定要关闭吗?");
		else {
			this.finish();
		}
	}

	/** 生命周期函数 */
	@Override
	public void onPause() {
		super.onPause();
		Logger.v("xdyLog.Show", "onPause");
		// Pausing halts the clock; the recorder is stopped only when a recording is in progress
		// and not already stopped.
		timeisstop = true;
		if (null != mMediaRecorder) {
			try {
				if (isStart && !isEnd)
					mMediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void onResume() {
		super.onResume();
		Logger.v("xdyLog.Show", "onResume");

		// Any earlier recorder is discarded because the begin button builds a new one each time.
		if (null != mMediaRecorder) {
			try {
				mMediaRecorder.reset();
				Logger.v("xdyLog.Show", "onResume3");
				mMediaRecorder.release();
				Logger.v("xdyLog.Show", "onResume4");
				mMediaRecorder = null;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.v("xdyLog.Show", "onResume error");
			}
		}

		isStart = false;
		isEnd = false;
		// isPreview stays true only if a camera is still held from before the pause.
		isPreview = camera != null;
		beginButton.setEnabled(true);
		finishButton.setEnabled(false);
		videotypeButton.setEnabled(true);
		tipTextView.setText(R.string.videotip1_textview);
		timeTextView.setText("00:00");

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The QUALITY_HIGH profile sets the surface size and is reused by the "4.0" branch when
		// recording starts.
		profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		surfaceHolder.setFixedSize(profile.videoFrameWidth, profile.videoFrameHeight);
		surfaceHolder.setKeepScreenOn(true);
		// surfaceCreated on this callback opens the camera, so the preview appears only after this
		// registration.
		surfaceHolder.addCallback(callback);
	}

	protected void onDestroy() {
		super.onDestroy();
		// 释放资源
		try {
			// Cancelling stops any further ticks posting to the handler after destroy.
			timer.cancel();
			if (null != mMediaRecorder) {
				Logger.v("xdyLog.Show", "销毁录像界面");
				timer.cancel();
				if (null != mMediaRecorder) {
					try {
						mMediaRecorder.reset();
						mMediaRecorder.release();
						mMediaRecorder = null;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				camera.stopPreview();
				camera.lock();
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No broadcast receiver is used by this screen, so setReceiverData does nothing.
	 */
	public boolean isRegisterReceiver() {
		return false;
	}

	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {

	}

	/** 完成录像 判断 */
	protected void finishRecord() {
		try {
			Intent intent = new Intent(MR_VideoActivity.this, MR_VideoSaveActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("recordFilepath", recordFilepath);
			// Average score: sumPoint 240 over pointIndex 4 gives 60. With no samples it gives 0
			// instead of dividing by zero.
			bundle.putInt("point", pointIndex != 0 ? (sumPoint / pointIndex) : 0);
			bundle.putInt("platform", platform);

			intent.putExtras(bundle);
			startActivity(intent);
			// The recording screen closes after launching the save screen, and on failure too.
			this.finish();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.v("xdyLog.Error", "跳转到保存界面抛出异常");
			this.finish();
		}
	}

	/** 停止录像 判断 */
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Confirming deletes the partial file, if one was created, and closes the
					// screen.
					timer.cancel();
					File file = new File(recordFilepath);
					if (file.exists()) {
						file.delete();
					}
					MR_VideoActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
					MR_VideoActivity.this.finish();
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		Dialog alertDialog = builder.create();
		alertDialog.show();
	}

	/** 创建资源文件名 */
	@SuppressLint("SimpleDateFormat")
	private String createFilePath() {
		String path = "";
		// The name is the UUID, an underscore, and a 14-digit local timestamp in yyyyMMddHHmmss
		// form.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		path += Utilities.getUUID();
		path += "_" + simpleDateFormat.format(new java.util.Date());
		return path;
	}

	/** 系统声音设置事件 */
	SeekBar.OnSeekBarChangeListener seekSystemChangel = new SeekBar.OnSeekBarChangeListener() {
		// 滑动结束后
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		// 滑动开始前
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		// 滑动过程中
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Volume follows the slider as it moves; flags 0 shows no system volume UI.
			if (audioManager != null)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}
	};

	SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
		// Releases the recorder and camera and clears both fields; when onResume next runs,
		// surfaceCreated reopens the camera.
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mMediaRecorder != null) {
				try {
					mMediaRecorder.reset();
					mMediaRecorder.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (camera != null) {
				if (isPreview) {
					// The camera is relocked from the recorder before the preview is stopped and
					// the camera released.
					camera.lock();
					camera.stopPreview();
					isPreview = false;
				}
				camera.release();
				camera = null;

			}
			surfaceHolder = null;
			mMediaRecorder = null;
		}

		public void surfaceCreated(SurfaceHolder holder) {
			// setPreview reads the surfaceHolder field, which onResume already set from
			// surfaceView.getHolder().
			setPreview(isFont);
			surfaceHolder = holder;
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			surfaceHolder = holder;
		}
	};

	@SuppressLint({ "NewApi", "ShowToast" })
	private void setPreview(int num) {
		try {
			// The held camera is stopped and released before another is opened, since a camera
			// allows one client at a time.
			if (isPreview) {
				isPreview = false;
				camera.stopPreview();
				camera.release();
			}
			if (num == 1) {
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
			} else {
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			}
			// 预览画面旋转90度
			camera.setDisplayOrientation(90);
			// The preview needs the surface holder; startPreview then sets isPreview for the begin
			// button.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			isPreview = true;
		} catch (Exception e) {
			e.printStackTrace();
			// 提示信息
			Toast.makeText(context, "相机打开失败，请确认相机是否正常", 5000).show();
			// Any failure to open or preview the camera shows a toast and closes the screen.
			this.finish();
		}
	}

}
