/*
 * Records microphone audio to an .m4a file on external storage, caps a take at 300 timer ticks of
 * one second each, and passes the file path plus an average loudness score to
 * MR_AudioSaveActivity. The begin button starts a MediaRecorder and schedules a task on the shared
 * daemon Timer; each tick runs on the timer thread, updates counters and amplitude samples, and
 * posts a Message to a Handler that updates the UI on the main thread. The finish button, the
 * limit message (via finishButton.performClick), the video button, the close dialog and onDestroy
 * each cancel that Timer and then leave the screen or release the recorder. A cancelled Timer
 * cannot schedule again, so this screen records one take per instance.
 */
package com.ellevan.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

/**
 * 录音Activity
 */
public class MR_AudioActivity extends SystemBasicActivity {

	private Context context;
	private ImageView backImageView;
	private ImageView closeImageView;
	private TextView tipTextView;
	private TextView timeTextView;
	private RelativeLayout volRelativeLayout;
	private ImageView volcolseImageView;
	private SeekBar volSeekBar;
	private SeekBar timeSeekBar;
	private Button volButton;
	private Button beginButton;
	private Button videoButton;
	private Button finishButton;

	private MediaRecorder mMediaRecorder;
	private File soundFile;
	/**
	 * Daemon Timer created once per activity; every stop path cancels it, and the activity then
	 * finishes rather than reusing it.
	 */
	public Timer timer = new Timer(true);
	private TimerTask mTimerTask; // 时钟任务
	private Handler mHandler; // 计时消息处理
	/**
	 * Seconds counted by the tick task; progress advances with it and drives timeSeekBar. EndTime
	 * resets both to 0.
	 */
	public int m_nTime = 0;
	int progress = 0;// 进度条
	/**
	 * isStart is true from a successful recorder start until finish; onBackPressed and the video
	 * button use it to decide whether a take must be discarded.
	 */
	private Boolean isStart;
	/**
	 * isEnd becomes true when the 300-tick limit has already stopped the recorder, so later
	 * handlers skip a second stop(). That second stop would throw and skip the reset and release
	 * in the same try.
	 */
	private Boolean isEnd;
	protected String recordFilepath;
	private AudioManager audioManager;

	/**
	 * Sum of clamped amplitude scores (each 0..100) and how many were taken; finishRecord sends
	 * their integer average.
	 */
	protected int sumPoint = 0;
	protected int pointIndex = 0;
	/**
	 * Defaults to 2 when no extra is passed; only the value 1 selects the other header background.
	 * It is forwarded to the save and video screens.
	 */
	protected int platform = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕唤醒
		setContentView(R.layout.mr_audio_layout);
		context = this;
		BindView();
		InitData();
		addLisener();
	}

	/***
	 * 绑定界面
	 */
	private void BindView() {
		backImageView = (ImageView) findViewById(R.id.back_imageview);
		closeImageView = (ImageView) findViewById(R.id.close_imageview);
		tipTextView = (TextView) findViewById(R.id.tip_textview);
		timeTextView = (TextView) findViewById(R.id.time_textview);
		volRelativeLayout = (RelativeLayout) findViewById(R.id.vol_relativelayout);
		volcolseImageView = (ImageView) findViewById(R.id.volclose_imageview);
		volSeekBar = (SeekBar) findViewById(R.id.vol_seekbar);
		volButton = (Button) findViewById(R.id.vol_button);
		timeSeekBar = (SeekBar) findViewById(R.id.time_seekbar);
		beginButton = (Button) findViewById(R.id.begin_button);
		videoButton = (Button) findViewById(R.id.video_button);
		finishButton = (Button) findViewById(R.id.finish_button);
	}

	/***
	 * 初始化数据
	 */
	@SuppressLint("HandlerLeak")
	private void InitData() {

		// getExtras() returns null when the intent has no extras, so getInt throws and the catch
		// keeps the default.
		try {
			platform = getIntent().getExtras().getInt("platform", 2);
		} catch (Exception e) {
			// 未传入平台参数时保持默认值
		}
		if (platform == 1) {
			backImageView.setBackgroundResource(R.drawable.freedomsing_top_bg);
		} else {
			backImageView
					.setBackgroundResource(R.drawable.freedomsing_top_story_bg);
		}

		// 300 matches the tick limit, so one tick equals one step of the bar. The bar is disabled
		// so the user cannot drag it.
		timeSeekBar.setMax(300);
		timeSeekBar.setEnabled(false);
		timeSeekBar.setClickable(false);
		timeSeekBar.setSelected(false);
		timeSeekBar.setFocusable(false);
		timeSeekBar.setProgress(progress);
		isStart = false;
		isEnd = false;

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		final int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The volume slider uses the STREAM_MUSIC index range 0..max directly, with no scaling.
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volSeekBar.setMax(maxVolume);
		volSeekBar.setProgress(curVolume);

		Logger.v("xdyLog.Show", "maxVolume:" + maxVolume + "  curVolume:"
				+ curVolume);

		// The listener is attached after setProgress, so the initial position does not write the
		// volume back.
		volSeekBar.setOnSeekBarChangeListener(seekSystemChangel);

		// Created on the main thread in onCreate, so handleMessage runs there even though the
		// timer thread sends the messages. A what value of 1 means the limit was reached; any
		// other message carries a "time" string.
		mHandler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					timer.cancel();
					timeTextView.setText("05:00");
					timeSeekBar.setProgress(progress);
					Logger.v("xdyLog.Show", "录音时长达到上限,停止录音");
					// isEnd is set before performClick, because the finish handler runs
					// synchronously and must skip its own stop().
					isEnd = true;
					tipTextView.setText(R.string.audiotip3_textview);
					try {
						mMediaRecorder.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					finishButton.performClick();
				} else {
					Bundle bundle = msg.getData();
					timeTextView.setText(bundle.getString("time", "00:00"));
					timeSeekBar.setProgress(progress);
				}
			}
		};
	}

	/**
	 * 音量滑块改变事件
	 */
	SeekBar.OnSeekBarChangeListener seekSystemChangel = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// The parameter shadows the field progress; this value is the volume index. Flag 0
			// changes the volume without showing the system volume UI.
			int curVolume = progress;
			if (audioManager != null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						curVolume, 0);
			}

			Logger.v("xdyLog.Show", "curVolume:" + curVolume);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/***
	 * 添加监听事件
	 */
	private void addLisener() {

		beginButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					try {
						// Name is the base path, then UUID_timestamp, then .m4a. The file is
						// created empty first if it does not yet exist.
						recordFilepath = getPatch("record") + createFilePath()
								+ ".m4a"; // 录音文件名
						soundFile = new File(recordFilepath);
						mMediaRecorder = new MediaRecorder();
						if (!soundFile.exists()) {
							soundFile.createNewFile();
						}

						// MediaRecorder requires this order: source, output format, encoder,
						// output file, prepare, start. For example, setting the encoder before the
						// format throws IllegalStateException.
						mMediaRecorder.reset();
						mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						mMediaRecorder
								.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
						mMediaRecorder
								.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
						mMediaRecorder.setOutputFile(soundFile
								.getAbsolutePath());
						mMediaRecorder.prepare();
						mMediaRecorder.start();
						Logger.v("xdyLog.Show", "录音开启成功");
						// Buttons and state change only after start() succeeds. Any failure above
						// lands in the catch and leaves the UI as it was.
						beginButton.setEnabled(false);
						finishButton.setEnabled(true);
						tipTextView.setText(R.string.audiotip2_textview);
						isStart = true;
						BeginTime();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MR_AudioActivity.this.context,
								"请检查是否开启了其他录音软件", 5000)
								.show();
					}

				} else {
					Toast.makeText(MR_AudioActivity.this.context,
							"SD卡不存在，请插入SD卡", 5000).show();
				}

			}

		});

		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Null means recording never started or was already released, so a click does
				// nothing.
				if (mMediaRecorder != null) {
					try {
						timer.cancel(); // the timer's ticks read the recorder released below
						if (!isEnd) {
							mMediaRecorder.stop();
						}
						mMediaRecorder.reset();
						mMediaRecorder.release();
						mMediaRecorder = null;
					} catch (Exception e) {
						e.printStackTrace();
						Logger.v("xdyLog.Error", "录音完成抛出异常");
					}

					Logger.v("xdyLog.Show", "录音完成,跳转到保存界面");
					beginButton.setEnabled(true);
					finishButton.setEnabled(false);
					tipTextView.setText(R.string.audiotip3_textview);
					isStart = false;
					isEnd = true;
					// EndTime resets the counters but not sumPoint and pointIndex, which
					// finishRecord still needs.
					EndTime();
					finishRecord();
				}
			}
		});

		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		volcolseImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				volRelativeLayout.setVisibility(View.GONE);
			}
		});

		volButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (volRelativeLayout.getVisibility() == View.VISIBLE) {
					volRelativeLayout.setVisibility(View.GONE);
				} else {
					volRelativeLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		videoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A take in progress is discarded: the file is deleted, then the recorder is
				// stopped and released. With no take, the screen just switches.
				if (isStart) {
					File file = new File(recordFilepath);
					if (file.exists()) {
						file.delete();
					}
					try {
						timer.cancel();

						if (!isEnd) {
							mMediaRecorder.stop();
						}
						mMediaRecorder.reset();
						mMediaRecorder.release();
						mMediaRecorder = null;
					} catch (Exception e) {
						e.printStackTrace();
						Logger.v("xdyLog.Error", "点击录像抛出异常");
					}

				}
				Logger.v("xdyLog.Show", "点击录像,跳转到录像界面");
				goVideoActivity();
			}
		});
	}

	protected void goVideoActivity() {
		Intent it = new Intent(MR_AudioActivity.this, MR_VideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("platform", platform);
		it.putExtras(bundle);
		startActivity(it);
		finish();
	}

	/***
	 * 计时开始
	 */
	private void BeginTime() {

		// Runs on the timer thread. Traced values: m_nTime 7 gives "00:07", 65 gives "01:05"
		// (65/60 = 1, 65%60 = 5), and 75 gives "01:15". At 300 no text is built, and what = 1
		// triggers the limit. A single leading "0" is enough because minutes never exceed 4 here.
		mTimerTask = new TimerTask() {
			public void run() {
				m_nTime = m_nTime + 1;
				progress = progress + 1;
				Message mesasge = mHandler.obtainMessage();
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
				} else {
					mesasge.what = 1;
				}
				mHandler.sendMessage(mesasge);
				// Every third tick samples getMaxAmplitude (peak since the previous call, up to
				// 32767), scales it by 120/32768 and clamps it at 100. For example, 16384 * 120 /
				// 32768 = 60. If the recorder is already null, the exception is caught and the
				// sample is skipped.
				if (m_nTime % 3 == 0) {
					try {
						int signlPoint = (mMediaRecorder.getMaxAmplitude() * 120) / 32768;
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

			}
		};

		// With zero delay, the first tick runs at once, so the display shows 00:01 at start. The
		// 300th tick comes about 299 seconds in.
		timer.schedule(mTimerTask, 0, 1000);

	}

	/***
	 * 计时结束操作
	 */
	private void EndTime() {
		timer.cancel();
		m_nTime = 0;
		progress = 0;
	}

	/**
	 * 返回时提示
	 */
	@Override
	public void onBackPressed() {
		// Only a take in progress asks for confirmation. Otherwise the screen closes directly.
		if (isStart) {
			close_Dialog("您的录音还未保存，确定要关闭吗?");
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			Logger.v("xdyLog.Show", "销毁录音界面");
			timer.cancel();
			// Releases a recorder left by paths that only finish the activity, such as the close
			// dialog.
			if (mMediaRecorder != null) {
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean isRegisterReceiver() {
		return false;
	}

	@Override
	public void setReceiverData(int intentID,
			ArrayList<ActivityContext> comData) {

	}

	/**
	 * 完成录音
	 */
	protected void finishRecord() {
		try {
			Intent intent = new Intent(MR_AudioActivity.this,
					MR_AudioSaveActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("recordFilepath", recordFilepath);
			// Integer average of the sampled scores, for example samples 60, 100 and 20 give 180 /
			// 3 = 60. If no sample was taken (fewer than three ticks), 35 is sent instead.
			bundle.putInt("point", pointIndex > 0 ? (sumPoint / pointIndex)
					: 35);
			bundle.putInt("platform", platform);
			intent.putExtras(bundle);
			startActivity(intent);
			sumPoint = 0;
			pointIndex = 0;
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * 关闭提醒
	 */
	protected void close_Dialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MR_AudioActivity.this); // 构建器
		builder.setMessage(text); // 内容
		builder.setTitle("提示"); // 标题
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() // 肯定按钮
				{
					// Confirming discards the take: the timer is stopped and the file is deleted.
					// The recorder is released later in onDestroy.
					public void onClick(DialogInterface dialog, int which) {
						try {
							timer.cancel();
							File file = new File(recordFilepath);
							if (file.exists()) {
								file.delete();
							}
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							finish();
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

	@SuppressLint("SimpleDateFormat")
	private String createFilePath() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		return Utilities.getUUID() + "_" + simpleDateFormat.format(new Date());
	}
}
