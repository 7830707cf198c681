/*
 * Records microphone audio into an AAC .m4a file for up to 300 seconds, with a side slider that
 * sets the device music volume. One button both starts and finishes a take. While recording, a
 * one-second Timer task on a background thread counts seconds, samples loudness every third tick
 * and posts the formatted time to a main-thread Handler, which updates the labels and forces a
 * finish at the cap. Finishing releases the recorder and opens the save screen with the file path,
 * an average loudness score and the platform value. Backing out or switching to the video screen
 * deletes the partial file instead.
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
import com.renlario.im.app.ui.VerticalSeekBar;
import com.renlario.im.service.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 录音界面
 */
public class KG_AudioActivity extends SystemBasicActivity {
	/**
	 * Holds this activity so listeners and toasts have a Context without writing
	 * KG_AudioActivity.this.
	 */
	private Context context;
	private MediaRecorder mMediaRecorder;// 录音
	private File soundFile;
	private AudioManager audioManager;// 系统音量管理
	@ViewInject(id = R.id.volseekbar)
	private VerticalSeekBar volSeekBar;// 手机系统音量进度
	@ViewInject(id = R.id.vol_relayout)
	private RelativeLayout vol_relayout;
	@ViewInject(id = R.id.timeseekbar)
	private SeekBar timeSeekBar;// 录音时间进度
	@ViewInject(id = R.id.musicname)
	private TextView musicnameTextView;
	@ViewInject(id = R.id.time)
	private TextView timeTextView;
	@ViewInject(id = R.id.opbutton)
	private Button opButton;// 开启、完成录音按钮
	@ViewInject(id = R.id.volbutton)
	private Button volButton;// 是否显示音量进度
	@ViewInject(id = R.id.videoimage)
	private ImageView videoImageView;

	// 时间
	public Timer timer = new Timer(true);
	/**
	 * Seconds elapsed in the current take; the timer task increments it, and EndTime resets it to
	 * zero.
	 */
	public int m_nTime = 0;
	private TimerTask mTimerTask;
	private Handler mHandler;
	/**
	 * Mirrors m_nTime as the position of timeSeekBar, whose maximum is 300.
	 */
	int progress = 0;
	private Boolean isStart;// 是否开始录音
	/**
	 * True once the recorder has already been stopped (by the time cap), so later cleanup must
	 * skip stop() and only reset and release.
	 */
	private Boolean isEnd;// 是否录音结束
	protected String recordFilepath;
	/**
	 * Running total and count of capped loudness samples; finishRecord divides them to get the
	 * average score.
	 */
	protected int sumPoint = 0;
	protected int pointIndex = 0;
	protected int platform=2;//默认讲故事
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.kg_audio_layout);
		context = this;
		// InitData and addLisener use the injected view fields, so they run after setContentView;
		// initTitle also relies on the platform value that InitData reads.
		InitData();
		addLisener();

		super.baseInit();
	}
    @Override
	protected void initTitle() {
		super.setBtnBack();
		if(platform==2){
			this.setTitleContent("\u8bb2\u6545\u4e8b");
			musicnameTextView.setText("\u8bb2\u6545\u4e8b(\u6700\u957f\u53ef\u5f55\u52365\u5206\u949f)");
		}else{
			this.setTitleContent("\u81ea\u7531\u6e05\u5531");
			musicnameTextView.setText("\u81ea\u7531\u6e05\u5531(\u6700\u957f\u53ef\u5f55\u52365\u5206\u949f)");
		}
	}

	@Override
	protected void titleBtnBack() {
		// Asks for confirmation only while a take is in progress, because confirming deletes the
		// unsaved file.
		if(isStart){
			close_Dialog("\u60a8\u7684\u5f55\u97f3\u8fd8\u672a\u4fdd\u5b58\uff0c\u786e\u5b9a\u8981\u5173\u95ed\u5417?");
		   }else{
			   finish();
		   }
	}
	/**
	 * 初始化传入数据
	 */
	@SuppressLint("HandlerLeak")
	private void InitData() {
		try{
		// If the intent has no extras, bundle is null and getInt throws; the catch then keeps
		// platform at its default of 2.
		Bundle bundle = this.getIntent().getExtras();
		platform = bundle.getInt("platform", 2);
		}catch (Exception e) {}
		
		// The maximum of 300 is the five-minute cap in seconds, matching the point where the timer
		// task signals the end.
		timeSeekBar.setMax(300);// 总时间秒
		timeSeekBar.setEnabled(false);// 禁止拖动时间进度
		timeSeekBar.setClickable(false);
		timeSeekBar.setSelected(false);
		timeSeekBar.setFocusable(false);
		timeSeekBar.setProgress(progress);

		isStart = false;
		isEnd = false;
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前音量
		// The slider is filled before its listener is attached, so setting the starting value does
		// not push a volume change back to the AudioManager.
		volSeekBar.setMax(maxVolume);
		volSeekBar.setProgress(curVolume);

		Logger.v("xdyLog.Show", "maxVolume:" + maxVolume + "  curVolume:"
				+ curVolume);

		volSeekBar.setOnSeekBarChangeListener(seekSystemChangel);
		// Created on the main thread, so the timer thread's messages are handled here where views
		// may be touched.
		mHandler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) { // handle message
				// Any message other than what == 1 carries a "time" string; what == 1 means the
				// 300-second limit was reached.
				if (msg.what != 1) {
					Bundle bundle = msg.getData();
					timeTextView.setText(bundle.getString("time", "00:00"));
					timeSeekBar.setProgress(progress);
				} else {
					timer.cancel();
					timeTextView.setText("05:00");
					timeSeekBar.setProgress(progress);
					Logger.v("xdyLog.Show", "\u5f55\u97f3\u65f6\u957f\u8fbe\u5230\u4e0a\u9650,\u505c\u6b62\u5f55\u97f3");
					isEnd = true;
					try {
						// Stops the recorder here and sets isEnd first, so the simulated click
						// below goes to Finish, which then skips a second stop().
						mMediaRecorder.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					opButton.performClick();
				}
			}
		};
	}

	/**
	 * 监听
	 */
	private void addLisener() {
		opButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isStart) {
					Begin();
				} else {
					Finish();
				}
			}
		});

		volButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This toggles the volume panel.
				if (vol_relayout.getVisibility() == View.VISIBLE) {
					vol_relayout.setVisibility(View.GONE);
				} else {
					vol_relayout.setVisibility(View.VISIBLE);
				}
			}
		});

		videoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an active take has a recorder and file to discard; otherwise it goes
				// straight to the video screen.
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
						Logger.v("xdyLog.Error", "\u70b9\u51fb\u5f55\u50cf\u629b\u51fa\u5f02\u5e38");
					}
				}
				Logger.v("xdyLog.Show", "\u70b9\u51fb\u5f55\u50cf,\u8df3\u8f6c\u5230\u5f55\u50cf\u754c\u9762");
				goVideoActivity();
			}
		});
	}

	/**
	 * 系统音量监听
	 */
	VerticalSeekBar.OnSeekBarChangeListener seekSystemChangel = new VerticalSeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(VerticalSeekBar seekBar, int progress,
				boolean fromUser) {
			// Flags 0 set the music stream volume without showing the system volume panel.
			if (audioManager != null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
			}
			Logger.v("xdyLog.Show", "curVolume:" + progress);
		}
	};

	/**
	 * 开始录音
	 */
	private void Begin() {
		// Recording needs mounted external storage, since the output path is built under it.
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "SD\u5361\u4e0d\u5b58\u5728\uff0c\u8bf7\u63d2\u5165SD\u5361", 5000).show();
		} else {
			try {
				// 录音路径
				recordFilepath = getPatch("record") + createFilePath() + ".m4a";
				soundFile = new File(recordFilepath);
				// The calls below follow MediaRecorder's required order: source, format, encoder,
				// output file, prepare, then start.
				mMediaRecorder = new MediaRecorder();

				if (!soundFile.exists()) {
					soundFile.createNewFile();
				}
				// 设置录音的声音来源
				mMediaRecorder.reset();
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// 设置录制的声音输出格式（必须在设置声音编码格式之前设置）
				mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				// 设置声音编码的格式
				mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mMediaRecorder.setOutputFile(soundFile.getAbsolutePath());
				mMediaRecorder.prepare();
				// 开始录音
				mMediaRecorder.start();
				
				Logger.v("xdyLog.Show", "\u5f55\u97f3\u5f00\u542f\u6210\u529f");
				// 切换按钮为完成状态
				isStart = true;
				opButton.setBackgroundResource(R.drawable.music_finish);
				BeginTime();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "\u8bf7\u68c0\u67e5\u662f\u5426\u5f00\u542f\u4e86\u5176\u4ed6\u5f55\u97f3\u8f6f\u4ef6", 5000).show();
			}
		}

	}
	/**
	 * 完成录音
	 */
	private void Finish() {
		// A null recorder means no take is running, so nothing is stopped or saved.
		if (mMediaRecorder != null) {
			// 停止录音
			try {
				if (!isEnd) {
					mMediaRecorder.stop();
				}
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;

			} catch (Exception e) {
				e.printStackTrace();
				Logger.v("xdyLog.Error", "\u5f55\u97f3\u5b8c\u6210\u629b\u51fa\u5f02\u5e38");
			}
			Logger.v("xdyLog.Show", "\u5f55\u97f3\u5b8c\u6210,\u8df3\u8f6c\u5230\u4fdd\u5b58\u754c\u9762");
			isStart = false;
			isEnd = true;
			opButton.setBackgroundResource(R.drawable.music_begin);
			EndTime();
			// EndTime runs before finishRecord so the counters are reset before the activity
			// closes.
			finishRecord();
		}
	}

	/**
	 * 跳入录像
	 */
	protected void goVideoActivity() {
		// Passes platform on so the video screen keeps the same mode, then closes this screen.
		Intent intent = new Intent(KG_AudioActivity.this, KG_VideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("platform", platform);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * 开启计时及分贝值采样
	 */
	private void BeginTime() {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				m_nTime++;
				progress++;
				// Message fields are filled below; the Handler reads them on the main thread.
				Message mesasge = mHandler.obtainMessage();
				if (m_nTime <= 59) {
					// Pads seconds to two digits: for m_nTime 7 the digit count is 1, so one "0"
					// is added, giving "00:07"; for 42 nothing is added, giving "00:42".
					int digit = (int) Math.log10(m_nTime) + 1;// 计算m_ntime位数
					String tempTime = "00:";

					for (int i = 0; i < 2 - digit; i++) {
						tempTime = tempTime.concat("0");
					}
					tempTime = tempTime.concat("" + m_nTime);

					Bundle bundle = new Bundle();
					bundle.putString("time", tempTime);
					mesasge.setData(bundle);
				} else if (59 < m_nTime && 300 > m_nTime) {
					String tempTime = "";
					// For 60 to 299 seconds the minutes are always a single digit; for example 125
					// gives "0" + 2 + ":" + "0" + 5 = "02:05".
					if (10 > m_nTime % 60) {
						tempTime = "0" + m_nTime / 60 + ":" + "0" + m_nTime
								% 60;
					} else {
						tempTime = "0" + m_nTime / 60 + ":" + m_nTime % 60;
					}
                   
					Bundle bundle = new Bundle();
					bundle.putString("time", tempTime);
					mesasge.setData(bundle);
				} else {
					// Reached at tick 300; the Handler then shows "05:00" and ends the take.
					mesasge.what = 1;
				}
				mHandler.sendMessage(mesasge);
				
				// Samples loudness on ticks 3, 6, 9 and so on; getMaxAmplitude returns the peak
				// since the previous call.
				if (m_nTime % 3 == 0) {
					try {
						// Scales the 16-bit peak to about 0–119, then caps it at 100; a peak of
						// 16384 gives 120*16384/32768 = 60.
						int r = 120*mMediaRecorder.getMaxAmplitude() / 32768;
						if (r > 100) {
							sumPoint += 100;
						} else {
							sumPoint += r;
						}
						pointIndex++;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// A delay of 0 makes the first tick run at once, so the display starts at "00:01".
		timer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * 关闭计时
	 */
	private void EndTime() {
		timer.cancel();
		m_nTime = 0;
		progress = 0;
	}

	/**
	 * 完成录音
	 */
	protected void finishRecord() {
		try {
			Intent mIntent = new Intent(KG_AudioActivity.this, KG_AudioSaveActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("recordFilepath", recordFilepath);
			// Averages the samples, with 35 used when no sample was taken (a take shorter than
			// three seconds); samples of 60, 100 and 80 give 240/3 = 80.
			mBundle.putInt("point", pointIndex>0?sumPoint/pointIndex:35);
			mBundle.putInt("platform", platform);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
			// Clears the loudness totals once they are sent, so a later take starts from zero.
			sumPoint = 0;
			pointIndex = 0;
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * 确定删除对话框
	 */
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(KG_AudioActivity.this);
		builder.setMessage(alert);
		builder.setTitle("\u63d0\u793a");
		builder.setPositiveButton("\u786e\u5b9a",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Confirming stops the count and deletes the partial file; onDestroy
							// then releases the recorder.
							timer.cancel();
							// 删除保存音频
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
		builder.setNegativeButton("\u53d6\u6d88",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling only closes the dialog, so recording and the timer keep
						// running.
						dialog.dismiss();
					}
				});
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 根据UUID和当前时间生成文件名
	 */
	@SuppressLint("SimpleDateFormat")
	private String createFilePath() {
		// The random UUID plus a 14-digit timestamp from yyyyMMddHHmmss keeps file names distinct
		// between takes.
		String filepath = Utilities.getUUID() + "_"
				+ (new SimpleDateFormat("yyyyMMddHHmmss"))
						.format(new Date());

		return filepath;
	}

	@Override
	public void onBackPressed() {
		// Same rule as the title back button: confirm before dropping an unsaved take.
		if(isStart){
			close_Dialog("\u60a8\u7684\u5f55\u97f3\u8fd8\u672a\u4fdd\u5b58\uff0c\u786e\u5b9a\u8981\u5173\u95ed\u5417?");
		}else{
		  finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			Logger.v("xdyLog.Show", "\u9500\u6bc1\u5f55\u97f3\u754c\u9762");
			// Releases anything still held when the screen closes by a path that did not run
			// Finish, such as the delete dialog.
			timer.cancel();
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
		// Returns false; setReceiverData below accordingly does nothing.
		return false;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
		
	}
}
