/*
 * Records video from a camera, with microphone audio, into an MP4 file while showing elapsed time,
 * a waveform strip and a music-volume slider, then hands the file path and an average loudness
 * score to a result screen. When the surface exists, the surface callback opens the camera and
 * starts preview. The start button then builds a MediaRecorder on that unlocked camera, and only
 * if that succeeds does it schedule a 5 ms timer task. The task posts time strings and redraw
 * requests to a main-thread Handler and samples recorder amplitude into shared fields. Finishing,
 * confirming close, destroying the activity or losing the surface each stop or release the
 * recorder.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.video.android.item.MyVisualizerView;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.Utilities;
import com.renlario.im.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class FreedomSing_VideoActivity extends SystemBasicActivity {

	/* 开始录制按钮 */
	private Button start;
	/* 停止录制按钮 */
	private Button finish;
	/* 退出按钮 */
	private ImageButton close, closeSeek;
	private TextView time;
	private SeekBar seekSystem;
	/* 显示为分贝的时间线程 */
	public Timer timer = new Timer(true);
	/**
	 * Counts 5 ms ticks of the timer task, so 200 ticks make one displayed second.
	 */
	public int m_nTime = 0;
	/**
	 * 是否正在录制
	 */
	private boolean isRecording = false;
	RelativeLayout ll;
	MediaRecorder mMediaRecorder;
	private SurfaceHolder surfaceHolder;
	protected boolean isPreview;
	// 音量管理器
	private AudioManager audioManager;
	private Handler mHandler;
	private TimerTask mTimerTask;
	private String recordFilepath;
	/**
	 * Running total of sampled loudness percentages; finishRecord divides it by pointIndex to get
	 * the score.
	 */
	private int sumPoint = 0;
	private int pointIndex = 0;

	private MyVisualizerView mVisualizerView; // 自定义Renderer，用于绘制波形
	private byte[] amplitudes = new byte[200];
	/**
	 * Next write position in amplitudes, shared between the timer thread and its wrap-around
	 * check.
	 */
	private int videoIndex;

	private SurfaceView sView;
	private Camera camera;
	/**
	 * High-quality camcorder profile. Its frame size fixes the surface size, and on releases
	 * containing "4.0" it also sets the recording size and frame rate.
	 */
	private CamcorderProfile profile;
	private int CamNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.freedom_video);

		try {
			time = (TextView) findViewById(R.id.freedomsing_daoshu); // 时间显示 00:00的样式
			finish = (Button) findViewById(R.id.freedomsing_finish);
			finish.setOnClickListener(this);

			close = (ImageButton) findViewById(R.id.freedom_close);
			close.setOnClickListener(this);

			start = (Button) findViewById(R.id.freedomsing_parse);
			start.setOnClickListener(this);

			// 设置Surface的参数
			sView = (SurfaceView) findViewById(R.id.idView);
			sView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
			sView.getHolder().setFixedSize(profile.videoFrameWidth,
					profile.videoFrameHeight);
			sView.getHolder().setKeepScreenOn(true);
			surfaceHolder = sView.getHolder();
			surfaceHolder.addCallback(callback);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			seekSystem = (SeekBar) findViewById(R.id.musicPlay_seekMusic);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The slider and the music stream both start at half the maximum, using integer
			// division: a maximum of 15 gives 7.
			int maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			seekSystem.setMax(maxVolume);
			seekSystem.setProgress(maxVolume / 2);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					maxVolume / 2, 0);
			seekSystem.setOnSeekBarChangeListener(seekSystemChangel);
			ll = (RelativeLayout) findViewById(R.id.freedomsing_linear);

			// 黄条显示
			mVisualizerView = (MyVisualizerView) findViewById(R.id.textVIewo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs on the timer thread every 5 ms, so UI changes go through mHandler rather than
		// touching views directly.
		mTimerTask = new TimerTask() {
			public void run() {
				m_nTime++;
				String tempTime;
				Message mesasge = new Message();
				// Under one minute only the seconds are shown: m_nTime 2400 is 12 s, giving
				// "00:12".
				if (m_nTime / 200 <= 59) {
					if (m_nTime / 200 < 10) {
						tempTime = "00:0" + m_nTime / 200;
					} else {
						tempTime = "00:" + m_nTime / 200;
					}
					Bundle bundle = new Bundle();
					bundle.putString("time", tempTime);
					mesasge.setData(bundle);
				} else if (59 < m_nTime / 200 && 300 > m_nTime / 200) {
					if (10 > m_nTime / 200 % 60) {
						tempTime = "0" + m_nTime / 200 / 60 + ":0" + m_nTime
								/ 200 % 60;
					} else {
						tempTime = "0" + m_nTime / 200 / 60 + ":" + m_nTime
								/ 200 % 60;
					}
					Bundle bundle = new Bundle();
					bundle.putString("time", tempTime);
					mesasge.setData(bundle);
				} else {
					// At 300 s or more no time text is sent; what 1 makes the Handler cancel the
					// timer.
					mesasge.what = 1;
				}
				if (mesasge.what != 1) {
					mesasge.what = 3;
				}
				mHandler.sendMessage(mesasge);
				// Reads the field once, because surfaceDestroyed on the main thread may null it
				// between the check and the calls.
				MediaRecorder recorder = mMediaRecorder;
				if (recorder == null) {
					return;
				}
				// True only when m_nTime is a multiple of 600, i.e. every third second.
				// getMaxAmplitude (0–32767) is scaled to a 0–99 percentage, so a reading of 16384
				// adds 50.
				if (m_nTime % 200 == 0 && m_nTime / 200 % 3 == 0) {
					sumPoint += recorder.getMaxAmplitude() * 100 / 32768; // 获取当前声音
					pointIndex++;
				}

				// amplitudes is filled one sample per tick. After 200 samples the next tick restarts
				// it and asks for a redraw, so about once every 201 ticks.
				if (videoIndex < 200) {
					// The integer division happens before multiplying by 60, so the stored value
					// is a percentage times 60, narrowed to a byte.
					amplitudes[videoIndex++] = (byte) (recorder.getMaxAmplitude()
							* 100 / 32768 * 60);
				} else {
					videoIndex = 0;
					mHandler.sendEmptyMessage(10);
				}
			}
		};

		// Created in onCreate on the main thread, so timer messages are handled there: 3 updates
		// the clock text, 10 redraws the waveform, and anything else cancels the timer.
		mHandler = new Handler() {
			@SuppressLint("NewApi")
            public void handleMessage(Message msg) {
				if (msg.what == 3) {
					Bundle bundle = msg.getData();
					time.setText(bundle.getString("time", "00:00"));
				} else if (msg.what == 10) {
					mVisualizerView.updateVisualizer(amplitudes);
				} else {
					timer.cancel();
				}
			}
		};

		// Only hides the panel, whereas the button below toggles the same panel both ways.
		closeSeek = (ImageButton) findViewById(R.id.freedom_pingjiaClose);
		closeSeek.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				RelativeLayout rel = (RelativeLayout) findViewById(R.id.freedom_VideoRel1);
				if (rel.getVisibility() == View.VISIBLE) {
					rel.setVisibility(View.GONE);
				}
			}
		});

		Button change_btn = (Button) findViewById(R.id.btn_voiceClose);
		change_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				RelativeLayout rel = (RelativeLayout) findViewById(R.id.freedom_VideoRel1);
				if (rel.getVisibility() == View.VISIBLE) {
					rel.setVisibility(View.GONE);
				} else {
					rel.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Routes clicks from the three buttons registered in onCreate to this activity as their
	 * listener.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.freedom_close:
			close_Dialog("您正在录制视频，关闭后将无法继续，确定要关闭吗");
			break;
		case R.id.freedomsing_finish:
			finishRecord();
			break;
		case R.id.freedomsing_parse: // 开始录制
			if (!isRecording) {
				startRecord();
				// startRecord nulls mMediaRecorder on failure, so the clock starts, the start
				// button hides and isRecording is set only for a running recorder.
				if (mMediaRecorder != null) {
					// 每隔5毫秒截取一次最大震幅，用于实时更新renderer
					timer.schedule(mTimerTask, 0, 5);
					start.setVisibility(View.GONE);
					isRecording = true;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 退出
	 */
	@Override
	public void onBackPressed() {
		// Back uses the same confirmation as the close button, so leaving always goes through the
		// dialog.
		close_Dialog("您正在录制视频，返回后将无法继续，确定要关闭吗");
	}

	@Override
	public boolean isRegisterReceiver() {
		return false;
	}

	/**
	 * 退出
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		// Reset and release run on a separate thread. The camera is stopped, relocked and released
		// only if the recorder was still set, since surfaceDestroyed may already have released
		// both.
		try {
			new Thread("STOP_RECORDER") {
				@Override
				public void run() {
					if (mMediaRecorder != null) {
						mMediaRecorder.reset();
						mMediaRecorder.release();
						mMediaRecorder = null;
						camera.stopPreview();
						camera.lock();
						camera.release();
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {

	}

	/**
	 * 录制完毕，并跳转
	 */
	private void finishRecord() {
		// Does nothing until a recorder was started.
		if (mMediaRecorder == null) {
			return;
		}
		mMediaRecorder.stop();
		timer.cancel();
		Intent itent = new Intent(this, FreedomSing_VideoResultActivity.class);
		Bundle b = new Bundle();
		b.putString("recordFilepath", recordFilepath);
		// The average of the three-second samples: 150 over 3 samples gives 50. A recording
		// shorter than three seconds has no samples and scores 0.
		b.putInt("point", pointIndex != 0 ? ((sumPoint / pointIndex)) : 0);
		itent.putExtras(b);
		startActivity(itent);
		this.finish();
	}

	/**
	 * 退出提示框
	 * 
	 * @param alert
	 */
	protected void close_Dialog(String alert) {
		AlertDialog.Builder AIbuilder = new AlertDialog.Builder(this);
		AIbuilder.setMessage(alert);
		AIbuilder.setTitle("提示");
		AIbuilder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// A hidden start button means recording began. The partial file is
							// then deleted, and a failing stop is caught so the delete and finish
							// still run.
							if (start.getVisibility() == View.GONE) {
								timer.cancel();
								try {
									if (mMediaRecorder != null) {
										mMediaRecorder.stop();
									}
								} catch (RuntimeException e) {
									e.printStackTrace();
								}
								File file = new File(recordFilepath);
								if (file.exists()) {
									file.delete();
								}
							}
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		AIbuilder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog alertDialog = AIbuilder.create();
		alertDialog.show();
	}

	/**
	 * 录制输出文件
	 */
	File soundFile;

	/**
	 * 创建文件路径
	 */
	private String createFilePath() {
		// A UUID joined to a 14-digit timestamp down to the second, which keeps names distinct and
		// in time order.
		return Utilities.getUUID() + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * 开始录歌
	 * 
	 */
	@SuppressLint("NewApi")
	private void startRecord() {
		// Records only when checkSDcard reports true; otherwise nothing is created and
		// mMediaRecorder stays as it was.
		if (checkSDcard() == true) {
			MediaRecorder mediaRecorder = null;
			try {
				recordFilepath = getPatch("video") + createFilePath() + ".mp4";
				soundFile = new File(recordFilepath);
				mediaRecorder = new MediaRecorder();
				mMediaRecorder = mediaRecorder;
				mediaRecorder.reset();

				
				// The preview is stopped and the camera unlocked so MediaRecorder can take it over
				// through setCamera.
				if (camera != null) {
					if ( isPreview ) {
						camera.stopPreview();
						camera.unlock();
					}
				}
				
				
                mediaRecorder.setCamera(camera);  
                // MediaRecorder requires this order: sources, then output format, then encoders
                // and output settings, then prepare before start.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);   //从麦克采集声音数据
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);   //视频源
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);  //视频输出格式
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);    //音频格式
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);   //视频录制格式
                if (Build.VERSION.RELEASE.contains("4.0")) {
                	mMediaRecorder.setVideoSize(profile.videoFrameWidth,profile.videoFrameHeight);
                	mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
                }
                mediaRecorder.setOutputFile(soundFile.getAbsolutePath());  
                mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
                // Tags the file so players rotate it by 270 degrees, matching the 90-degree
                // preview rotation set in setPreview.
                mediaRecorder.setOrientationHint(270); 
                mediaRecorder.prepare();
                mediaRecorder.start();  
			} catch (IllegalStateException e) {
				e.printStackTrace();
				mMediaRecorder = null;
				if (mediaRecorder != null) {
					mediaRecorder.release();
				}
			} catch (IOException e) {
				e.printStackTrace();
				mMediaRecorder = null;
				if (mediaRecorder != null) {
					mediaRecorder.release();
				}
			}
		} 
	}
	
	@SuppressLint("NewApi")
	private void setPreview(){
		try {
			CamNum = Camera.getNumberOfCameras();
			if (CamNum == 1) {
				camera = Camera.open(0);
			} else {
				camera = Camera.open(1);
			}
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			isPreview = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private void releaseMedia() {
        if (mMediaRecorder != null) {
        	try {
                mMediaRecorder.setOnErrorListener(null);
                
                mMediaRecorder.setOnInfoListener(null);

    			mMediaRecorder.release();

    			camera.stopPreview();
    			camera.lock();
    			camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

            try {
                Thread.sleep(100);
            } catch (InterruptedException es) {
                Log.e("error",
                        "sleep for second stop error!!");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException sr) {
                Log.e("TAG",
                        "sleep for reset error Error", sr);
            }

            mMediaRecorder.reset();
            
            mMediaRecorder = null;
            mMediaRecorder.release();
            mMediaRecorder = null;

        }

    }

	SeekBar.OnSeekBarChangeListener seekSystemChangel = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar arg0) {
		}

		public void onStartTrackingTouch(SeekBar arg0) {
		}

		// Slider positions map one-to-one onto music stream volume steps, with no UI flags.
		public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
			if (audioManager != null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		}
	};

	SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

		// The field is cleared before releasing, so the timer task sees null instead of a released
		// recorder. The camera is relocked and stopped only while previewing, then released.
		public void surfaceDestroyed(SurfaceHolder holder) {
			MediaRecorder recorder = mMediaRecorder;
			mMediaRecorder = null;
			if (recorder != null) {
				recorder.reset();
				recorder.release();
			}
			if (camera != null) {
				if (isPreview) {
					camera.lock();
					camera.stopPreview();
					isPreview = false;
				}
				camera.release();
				camera = null;
			}

			sView = null;
			surfaceHolder = null;
			mMediaRecorder = null;
		}

		public void surfaceCreated(SurfaceHolder holder) {
			// The holder is stored before setPreview runs, so setPreview uses this surface.
			surfaceHolder = holder;
			setPreview();
		}

		// Only refreshes the stored holder; preview is not restarted.
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			surfaceHolder = holder;
		}
	};

}
