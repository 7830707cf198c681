/*
 * Shows the outcome of a recording: the score and rating passed in the launching intent, playback
 * of the recorded file, and a music-volume slider. onCreate reads the file path and score and
 * wires the buttons. onResume prepares a MediaPlayer on that file and sizes the progress bar in
 * whole seconds. The play button toggles start and pause together with a one-second Timer whose
 * ticks reach the bar through mHandler. Saving stores a UserRecord and finishes; re-recording or
 * leaving unsaved deletes the file, and onDestroy releases the player.
 */
package com.video.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.video.android.db.DBManager;
import com.video.android.entity.UserRecord;
import com.video.android.utils.ActivityContext;
import com.renlario.im.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FreedomSing_ResultActivity extends SystemBasicActivity {
	/**
	 * True while playback is running; the play button, the reset branch and the completion
	 * listener all read or change it.
	 */
	private boolean isplay = false;
	/**
	 * Set only after a successful database insert; while false, the back key asks before
	 * discarding the recording.
	 */
	private boolean isSave = false;// 音频是否保存
	private MediaPlayer mMediaPlayer;
	private Context context;
	private AudioManager audioManager;
	private SeekBar seek;
	private SeekBar seekSystem;
	private Button play;// 播放按钮
	private ImageButton reset;// 重唱
	private ImageButton save;// 保存
	private ImageButton close;// 返回键
	private TextView playText;// 播放按钮下方的文字描述
	String recordFilePath;// 保存文件的路径 + 文件名
	/**
	 * Score from the intent extra "point", 60 when absent; it is shown, rated by getPingjia and
	 * stored with the record.
	 */
	private int point;
	private static final int UPDATESEEK = 10;
	private Handler mHandler;
	private TimerTask mTimerTask;
	public Timer timer;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freedomsing_result);

		Bundle bundle = getIntent().getExtras();
		context = this;

		// 获取录音文件的全路径，包括文件名
		recordFilePath = bundle.getString("recordFilepath", "");
		// With the default of 60, getPingjia returns the middle rating, since 60 falls in 31 to
		// 70.
		point = bundle.getInt("point",60);
		reset = (ImageButton) findViewById(R.id.freedomsing_result_reset);
		reset.setOnClickListener(this);

		play = (Button) findViewById(R.id.freedomsing_result_play);
		play.setOnClickListener(this);

		save = (ImageButton) findViewById(R.id.freedomsing_result_save);
		save.setOnClickListener(this);

		playText = (TextView) findViewById(R.id.freedomsing_result_text);

		close = (ImageButton) findViewById(R.id.freedom_close);
		close.setOnClickListener(this);

		TextView pingjia = (TextView) findViewById(R.id.freedomsing_pingjia);
		pingjia.setText(getPingjia(point));

		TextView pointView = (TextView) findViewById(R.id.freedomsing_point);
		pointView.setText("演唱得分：" + point + "分");
		
		seek = (SeekBar) findViewById(R.id.freedomsing_resultSeek);

		seekSystem = (SeekBar) this.findViewById(R.id.musicPlay_seekMusic);

		// 进度条可用性判断，不让用户更改其值，只随歌曲播放
		seek.setEnabled(false);
		seek.setClickable(false);
		seek.setSelected(false);
		seek.setFocusable(false);

		// 获取系统的SETFREAM_MUSIC的Max值
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		seekSystem.setMax(maxVolume);
		// Integer division rounds down, e.g. a maximum of 15 gives 7 for both the slider and the
		// stream.
		seekSystem.setProgress(maxVolume / 2);
		// setProgress above ran before the listener was attached, so no callback fires; the stream
		// volume must be set explicitly here.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
		seekSystem.setOnSeekBarChangeListener(seekSystemChangel);
		// The Handler is created on the UI thread, so Timer ticks from the background thread reach
		// the SeekBar through it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UPDATESEEK) {
					seek.setProgress(progress);
				}
			}
		};
		Button change_btn = (Button) findViewById(R.id.btn_voiceClose);
		change_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click flips this panel between VISIBLE and GONE.
				RelativeLayout rel = (RelativeLayout) findViewById(R.id.freedom_VideoRel1);
				if (rel.getVisibility() == View.VISIBLE) {
					rel.setVisibility(View.GONE);
				} else {
					rel.setVisibility(View.VISIBLE);
				}
			}
		});

	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.freedom_close:
			onBackPressed();
			break;
		case R.id.freedomsing_result_reset:
			// isPlaying is checked only when isplay is true; the player is released only if it is
			// actually playing.
			if (isplay) {
				if (mMediaPlayer.isPlaying()) {
					releaseMedia();
				}
			}
			// The recording is deleted only when the storage check passes, and a fresh recording
			// screen replaces this one.
			if(checkSDcard()){
				File file = new File(recordFilePath);
				if (file.exists()) {
					file.delete();
				}
			}
			Intent intent = new Intent(this,FreedomSingActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.freedomsing_result_play:
			if(checkSDcard()){
				try {
					// Pausing keeps progress, so the next start resumes the timer count from the
					// same second.
					if (!isplay) {// 如果没有播放，则播放录音
						if (mMediaPlayer == null) {
							try {
								Toast.makeText(context, "播放器初始化失败", Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							mMediaPlayer.start();
							startTimer();
						}
						isplay = true;
						play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_parse));
						playText.setText("暂停");
					} else {
						if (mMediaPlayer != null) {
							mMediaPlayer.pause();
							stopTimer();
							isplay = false;
							play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_play));
							playText.setText("播放");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case R.id.freedomsing_result_save:
			if(checkSDcard()){
				saveDialog();
			}
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Unsaved recordings go through close_Dialog, whose confirm button deletes the file before
		// finishing.
		if (!isSave) {
			close_Dialog("您的录音还未保存,确认要离开吗？");
		} else {
			FreedomSing_ResultActivity.this.finish();
		}

	}

	SeekBar.OnSeekBarChangeListener seekSystemChangel = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// 设置系统音量值
			if (audioManager != null) {
				// Slider progress maps one-to-one to stream volume steps, since the slider's max
				// is the stream's maximum volume.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseMedia();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The player is prepared synchronously here; prepare() blocks until the file is ready,
			// and any failure lands in the catch with a toast.
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(recordFilePath);
			mMediaPlayer.prepare();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_play));
						playText.setText("播放");
						isplay = false;
						stopTimer();
						// Resetting progress makes the next play count from zero again.
						progress = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			// Duration is in milliseconds, so the bar's max is in seconds, matching the one-second
			// timer steps.
			seek.setMax(mMediaPlayer.getDuration() / 1000);
			seek.setProgress(progress);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "加载失败", 5000).show();
		}
	}

	/**
	 * Formats seconds as mm:ss for values below 300, e.g. 65 gives 65/60 = 1 and 65%60 = 5, so
	 * "01:05"; 300 or more leaves the empty string.
	 */
	private String updateTime(int mytime) {
		String findtime = "";
		try {
			if (mytime <= 59) {
				// 当前播放时间
				if (mytime < 10) {// 当0到9时，补0
					findtime = "00:" + "0" + mytime;
				} else {
					findtime = "00:" + mytime;
				}
			} else if (59 < mytime && 300 > mytime) {
				if (10 > mytime % 60) {
					findtime = "0" + mytime / 60 + ":" + "0" + mytime % 60;
				} else {
					findtime = "0" + mytime / 60 + ":" + mytime % 60;
				}
			}
		} catch (Exception e) {
			findtime = "0";
			e.printStackTrace();
		}
		return findtime;
	}
	
	@Override
	public boolean isRegisterReceiver() {return true;}
	
	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {}
	
	
	/**
	 * 保存歌曲录音dialog
	 */
	private void saveDialog() {
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.setname_dialog, (ViewGroup) findViewById(R.id.dialog));
		new AlertDialog.Builder(this).setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText name = (EditText) layout.findViewById(R.id.dialog_name);
				String nameText = name.getText().toString();
				// An empty name dismisses the dialog without saving, so isSave stays false.
				if ("".equals(nameText)) {
					dialog.dismiss();
					Toast.makeText(context, "保存失败,录音名称不能为空", 5000).show();
				} else {
					DBManager db = new DBManager(context);
					UserRecord ur = new UserRecord();
					ur.setIsLoad(1);
					ur.setIsShare(1);// 是否分享
					ur.setName(nameText);// 名字
					ur.setType(1);
					ur.setPoint(point + "");
					ur.setSong_path(recordFilePath);// 获取路径
					ur.setUser("");
					ur.setWord_path("");// 歌词路径
					// The record keeps the file path and score as a string; finish() is called
					// directly so onBackPressed's prompt is skipped.
					db.add(ur, 1);
					db.closeDB();// 关闭数据库
					Toast.makeText(context, "保存成功", 5000).show();
					isSave = true;
					FreedomSing_ResultActivity.this.finish();
				}
				
			}
		}).setNegativeButton("取消", null).show();
	}
	/**
	 * Stops the player twice with 100 ms pauses between and after, then resets and releases it,
	 * blocking the calling thread about 200 ms. Nulling the field lets the null checks elsewhere
	 * see that no player exists.
	 */
	private void releaseMedia() {
		if (mMediaPlayer != null) {
			// 停止两次并间隔等待，之后再释放播放器
			try {
				mMediaPlayer.setOnErrorListener(null);
				mMediaPlayer.setOnInfoListener(null);
				mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("error", "sleep for second stop error!!");
			}

			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				Log.e("error", "stop fail2", e);
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("TAG", "sleep for reset error Error", e);
			}

			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {
					// Confirming removes the recording file when storage is available, then closes
					// the screen.
					if(checkSDcard()){
						File file = new File(recordFilePath);
						if (file.exists()) {
							file.delete();
						}
					}
					FreedomSing_ResultActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}
	/**
	 * Maps the score to a rating: 30 or below, 31 to 70, and above 70; e.g. 30 gives the first, 71
	 * the last.
	 */
	private String getPingjia(int point){
		if(point <= 30){
			return "综合评价：及格";
		}else if(point > 30 && point <= 70){
			return "综合评价：良好";
		}else{
			return "综合评价：优秀";
		}
	}
	/**
	 * Elapsed playback seconds; written by the timer thread and by the completion listener, and
	 * read on the UI thread by mHandler.
	 */
	int progress = 0;
	private void startTimer() {
		// A cancelled Timer cannot be reused, so each start builds a new Timer and task.
		timer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				progress++;
				mHandler.sendEmptyMessage(UPDATESEEK);
			}
		};
		// The zero delay makes the first increment happen immediately, then once every 1000 ms.
		timer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * Cancelling both the timer and the task ends the ticks; nulling them lets the null checks
	 * skip repeat calls.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
}
