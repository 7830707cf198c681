/*
 * Shows the score and rating of a finished free-singing recording and lets the user play, pause,
 * re-record, save or discard it. onCreate reads the file path and score from the intent extras,
 * and each onResume builds and prepares a fresh MediaPlayer on that path. The player picks up
 * where it was from the shared progress counter. While playing, a one-second Timer increments
 * progress on its own thread, and a Handler copies that value to the seek bar on the UI thread.
 * Leaving without saving asks for confirmation and deletes the file. Saving stores a record
 * through DBManager and sets isSave, so back then exits directly.
 */
package com.ellevan.android.activity;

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

/**
 * 自由唱 结果页面，可播放或保存录音
 * 
 */
public class FreedomSing_ResultActivity extends SystemBasicActivity {

	private static final int UPDATESEEK = 10; // 更新进度条Handler消息ID
	private Context context;
	private ImageButton reset, save, close;
	private Button play;
	private TextView playText;
	private SeekBar seek, musicVolume;
	private int point; // 分数
	public Timer timer;
	private MediaPlayer mMediaPlayer;
	private boolean isplay = false, isSave = false;
	String recordFilePath;
	private Handler mHandler;
	/**
	 * Whole seconds of playback so far. It outlives onResume so the new player can seek to
	 * progress * 1000 ms, and it is reset to 0 when playback completes.
	 */
	int progress = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freedomsing_result);
		Bundle bundle = getIntent().getExtras();
		context = this;
		recordFilePath = bundle.getString("recordFilepath", "");
		// Without the extra the score is 60, which getPingjia puts in the middle band (31 to 70).
		point = bundle.getInt("point", 60);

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
		pointView.setText("得分：" + point + "分");

		seek = (SeekBar) findViewById(R.id.freedomsing_resultSeek);
		musicVolume = (SeekBar) findViewById(R.id.musicPlay_seekMusic);

		// The seek bar only displays progress; the user cannot drag it to seek.
		seek.setEnabled(false);
		seek.setClickable(false);
		seek.setSelected(false);
		seek.setFocusable(false);

		// The volume bar's range is the music stream's own maximum, and it starts at half. For a
		// maximum of 15, integer division gives 7. The device volume is set to match each time the
		// activity is created.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		musicVolume.setMax(maxVolume);
		musicVolume.setProgress(maxVolume / 2);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);

		musicVolume.setOnSeekBarChangeListener(volumeChangel);

		// Built in onCreate on the main thread, so handleMessage runs on the UI thread; the timer
		// task only posts UPDATESEEK and never touches views itself.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case UPDATESEEK:
						seek.setProgress(progress);
						break;
				}
			}
		};

		// 显示或隐藏音量控制面板
		Button change_btn = (Button) findViewById(R.id.btn_voiceClose);
		change_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	public boolean isRegisterReceiver() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.freedomsing_result_reset:
				// The player is only released here if it is actually playing; a paused player is
				// released later by onDestroy after finish.
				if (isplay) {
					if (mMediaPlayer.isPlaying()) {
						releaseMedia();
					}
				}
				// The recording is deleted before returning to the recording screen, so
				// re-recording discards it.
				if (checkSDcard()) {
					File file = new File(recordFilePath);
					if (file.exists()) {
						file.delete();
					}
				}
				Intent intent = new Intent(this, MR_AudioActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.freedomsing_result_save:
				if (checkSDcard()) {
					saveDialog();
				}
				break;
			case R.id.freedomsing_result_play:
				if (checkSDcard()) {

					try {
						// One button toggles between start and pause, and isplay records which
						// state it is in.
						if (!isplay) {
							if (mMediaPlayer == null) {
								try {
									Toast.makeText(context, "播放器初始化失败", Toast.LENGTH_LONG).show();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							} else {
								mMediaPlayer.start();
								startTimer();
							}
							isplay = true;
							play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_parse));
							playText.setText("暂停");
						} else {
							// Pausing keeps the player's position; stopping the timer freezes
							// progress at the same second.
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
			case R.id.freedom_close:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	AudioManager audioManager;

	public void onBackPressed() {
		// With no save yet, the user must confirm, and confirming deletes the recording.
		if (!isSave) {
			close_Dialog("您的录音还未保存,确认要离开吗？");
		} else {
			finish();
		}
	}

	SeekBar.OnSeekBarChangeListener volumeChangel = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		// Because the bar's maximum equals the stream maximum, the bar position is used directly
		// as the stream volume index.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (audioManager != null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is stopped before the player is released, so no further UPDATESEEK messages
		// are produced for a finished screen.
		stopTimer();
		releaseMedia();
	}

	protected void onResume() {
		super.onResume();
		try {
			// Any earlier player is released first so coming back to the screen does not leave two
			// players open.
			releaseMedia();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(recordFilePath);
			mMediaPlayer.prepare();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					try {
						play.setBackgroundDrawable(getResources().getDrawable(R.drawable.freedomsing_result_play));
						playText.setText("播放");
						isplay = false;
						stopTimer();
						progress = 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The seek bar range is in whole seconds. A 95,400 ms recording gives a maximum of 95,
			// and a saved progress of 30 resumes at 30,000 ms.
			seek.setMax(mMediaPlayer.getDuration() / 1000);
			seek.setProgress(progress);
			mMediaPlayer.seekTo(progress * 1000);
			// If playback was on before the screen was left, it resumes automatically.
			if (isplay) {
				mMediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in setup only shows a toast. In that case mMediaPlayer may stay null,
			// which the play button checks for.
			Toast.makeText(context, "加载失败", 5000).show();
		}
	}

	/**
	 * Formats seconds as mm:ss below 300 seconds. For example, 7 gives "00:07" and 125 gives
	 * "02:05"; 300 or more falls through and returns an empty string.
	 */
	private String updateTime(int mytime) {
		String string = "";

		try {
			if (mytime <= 59) {
				// 0-59秒，显示59以内秒数
				if (mytime < 10) {
					string = "00:0" + mytime;
				} else {
					string = "00:" + mytime;
				}

			} else if (59 < mytime && 300 > mytime) {
				// 60-299秒，显示分:秒
				if (10 > mytime % 60) {
					string = "0" + (mytime / 60) + ":0" + (mytime % 60);
				} else {
					string = "0" + (mytime / 60) + ":" + (mytime % 60);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			string = "0";
		}

		return string;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {

	}

	private void saveDialog() {
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.setname_dialog, (ViewGroup) findViewById(R.id.dialog));

		new AlertDialog.Builder(this).setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String name = ((EditText) layout.findViewById(R.id.dialog_name)).getText().toString();
				// Only an exactly empty name is rejected; a name of spaces passes and is saved.
				if ("".equals(name)) {
					dialog.dismiss();
					Toast.makeText(context, "保存失败,录音名称不能为空", 5000).show();
				} else {
					DBManager db = new DBManager(context);
					UserRecord ur = new UserRecord();
					ur.setIsLoad(1);
					ur.setIsShare(1);
					ur.setName(name);
					ur.setType(1);
					ur.setPoint(point + "");
					ur.setSong_path(recordFilePath);
					ur.setUser("");
					ur.setWord_path("");
					// The record stores the score as text and the recording path. The database is
					// closed straight after the single add.
					db.add(ur, 2);
					db.closeDB();

					Toast.makeText(context, "保存成功", 5000).show();
					// isSave is set before finish so any later back press skips the discard
					// prompt.
					isSave = true;
					finish();
				}

			}
		}).setNegativeButton("取消", null).show();
	}

	/**
	 * Stops the player twice with 100 ms pauses, logging rather than throwing on each failure,
	 * then resets and releases it. This blocks the calling thread for about 200 ms. Setting the
	 * field to null marks the player as gone for every null check in this class.
	 */
	private void releaseMedia() {
		if (mMediaPlayer != null) {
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

	/**
	 * 关闭提示
	 * 
	 * @param alert
	 */
	protected void close_Dialog(String alert) {
		// Confirming deletes the recording, when the SD card check passes, and closes the screen;
		// cancelling only dismisses the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {

					if (checkSDcard()) {
						File file = new File(recordFilePath);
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
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		final Dialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Three bands: up to 30, 31 to 70, and above 70. For example, a score of 85 gives the top
	 * rating.
	 */
	private String getPingjia(int point) {
		if (point <= 30) {
			return "综合评价：及格";
		} else if (point > 30 && point <= 70) {
			return "综合评价：良好";
		} else {
			return "综合评价：优秀";
		}
	}

	/**
	 * A new Timer is created on every call. With a delay of 0, progress goes up by one at once and
	 * then once every 1000 ms.
	 */
	private void startTimer() {
		timer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				progress++;
				mHandler.sendEmptyMessage(UPDATESEEK);
			}
		};
		timer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * Both the timer and its task are cancelled and nulled, so a repeated call does nothing.
	 * Completion, pause and onDestroy all call it.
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

	private TimerTask mTimerTask;
}
