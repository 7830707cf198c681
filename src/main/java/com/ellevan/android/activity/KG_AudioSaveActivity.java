/*
 * Plays back one recorded audio file and lets the user either save it to the database under a
 * typed name or discard it and go back to recording. onResume prepares a MediaPlayer from the path
 * in the launch extras and sizes the time bar in whole seconds. The play button starts and pauses
 * the player, while a Timer polls the position every 500 ms and posts messages to mHandler, which
 * updates the bar and clock on the main thread. The playtype extra decides whether reset, save and
 * the unsaved-exit prompt apply. The platform extra picks the title fallback, the saved record
 * type and which recording screen reset returns to.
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
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.video.android.db.DBManager;
import com.video.android.entity.UserRecord;
import com.video.android.utils.ActivityContext;
import com.renlario.im.R;
import com.renlario.im.app.ui.VerticalSeekBar;
import com.renlario.im.service.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

public class KG_AudioSaveActivity extends SystemBasicActivity {
	protected Context context;

	/**
	 * Message codes for mHandler: UPDATESEEK shows the current progress, ENDSEEK shows the full
	 * length, and PAUSE stops playback if it is running.
	 */
	private static final int UPDATESEEK = 10; // 更新Seek
	private static final int ENDSEEK = 11; // 结束Seek
	private static final int PAUSE = 12;
	// 音乐文件
	protected MediaPlayer mMediaPlayer = null;

	// 当前生成的录音文件
	protected String recordFilePath;
	
	/**
	 * isplay mirrors the play button's state, and isSave becomes true only after a successful
	 * save, so back and title-back stop asking for confirmation.
	 */
	protected boolean isplay = false;
	protected boolean isSave = false;
	/**
	 * Playback position in whole seconds, written by the timer thread and the completion callback
	 * and read by the handler.
	 */
	int progress = 0;
	protected int playtype = 0;// 播放状态0刚录完,还可以重录1从历史记录中播放
	protected int platform = 2;// 来自哪个平台
	protected String name;
	/**
	 * Defaults to 1000 when the extra is missing and is stored as text in the saved record.
	 */
	protected int point;
	protected String singer;
	protected String singname;
	protected String musicFile;
	protected String listenFile;
	protected String wordFile;
	// UI
	@ViewInject(id = R.id.resetbutton)
	private ImageView resetButton;
	@ViewInject(id = R.id.savebutton)
	private ImageView saveButton;
	@ViewInject(id = R.id.playbutton)
	private ImageView playButton;
	@ViewInject(id = R.id.musicname)
	private TextView musicnameTextView;
	@ViewInject(id = R.id.name)
	private TextView nameTextView;
	@ViewInject(id = R.id.timeseekbar)
	private SeekBar timeSeekBar;
	@ViewInject(id = R.id.time)
	private TextView timeTextView;

	/**
	 * Length of the recording in seconds, rounded up; it is the time bar's maximum and the cap for
	 * progress.
	 */
	private int maxprogree = 0;

	private AudioManager audioManager;// 音量管理器
	@ViewInject(id = R.id.volseekbar)
	private VerticalSeekBar volSeekBar;
	@ViewInject(id = R.id.vol_relayout)
	private RelativeLayout vol_relayout;

	private PowerManager powerManager = null;

	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so it is held only while
	 * the screen is in the foreground.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private Handler mHandler;
	public Timer timer;
	private TimerTask mTimerTask;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kg_audiosave_layout);
		context = this;

		powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

		// InitData fills the fields from the extras and creates mHandler before any listener that
		// uses them is attached.
		InitData();
		addLisener();
		resetButtonLisener();
		super.baseInit();
	}

	@Override
	protected void initTitle() {
		super.setBtnBack();
		String tempString = singname;
		if (TextUtils.isEmpty(singname)) {
			// With no song name, platform 2 gets the story label and every other platform the song
			// label.
			if (platform == 2) {
				tempString = "故事";
			} else {
				tempString = "歌曲";
			}
		}
		setTitleContent(tempString);
	}

	@SuppressLint({"NewApi", "HandlerLeak"})
	private void InitData() {

		Bundle bundle = this.getIntent().getExtras();

		recordFilePath = bundle.getString("recordFilepath", "");
		point = bundle.getInt("point", 1000);
		playtype = bundle.getInt("playtype", 0);
		platform = bundle.getInt("platform", 2);
		singer = bundle.getString("singer", "");
		singname = bundle.getString("singname", "");
		// Only platform 3 carries music, listen and word file paths, which reset hands back to
		// KG_MusicAudioActivity.
		if (3 == platform) {
			musicFile = bundle.getString("musicFile", "");
			listenFile = bundle.getString("listenFile", "");
			wordFile = bundle.getString("wordFile", "");
		}
		if (playtype == 1) {
			nameTextView.setText(singer);
		} else {
			nameTextView.setText("");
		}
		Logger.v("xdyLog.Show", "recordFilePath:" + recordFilePath + "  point:" + point + "  playtype:" + playtype);
		if (playtype != 0) {
			resetButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
		}

		Logger.v("xdyLog.Show", "初始化保存界面数据point:" + point);

		// The time bar only displays progress, so it is disabled to stop the user from seeking.
		timeSeekBar.setEnabled(false);
		timeSeekBar.setClickable(false);
		timeSeekBar.setSelected(false);
		timeSeekBar.setFocusable(false);

		this.audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The bar uses the music stream's own range, so its progress value is directly a volume
		// index.
		volSeekBar.setMax(maxVolume);
		volSeekBar.setProgress(curVolume);
		Logger.v("xdyLog.Show", "maxVolume:" + maxVolume + "  curVolume:" + curVolume);
		volSeekBar.setOnSeekBarChangeListener(seekSystemChangel);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UPDATESEEK) {
					timeSeekBar.setProgress(progress);
					// Formats seconds as mm:ss one digit at a time: for 125 s, 125/600=0,
					// (125%600)/60=2, (125%60)/10=0, 125%10=5, giving "02:05".
					timeTextView.setText("" + progress / 600 + (progress % 600) / 60 + ":" + (progress % 60) / 10 + progress % 10);
				} else if (msg.what == ENDSEEK) {
					timeSeekBar.setProgress(maxprogree);
					timeTextView.setText("" + maxprogree / 600 + (maxprogree % 600) / 60 + ":" + (maxprogree % 60) / 10 + maxprogree % 10);
				} else if (msg.what == PAUSE) {
					// PAUSE comes from onPause; clicking while isplay is true runs the button's
					// pause branch, so playback stops when the screen leaves the foreground.
					if (isplay) {
						playButton.performClick();
					}
				}
			}
		};

	}

	protected void resetButtonLisener() {
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A playing player is released before the recording file is deleted; the user is
				// then sent to a fresh recording screen and this one finishes.
				if (KG_AudioSaveActivity.this.isplay && mMediaPlayer.isPlaying()) {
					releaseMedia();
				}
				if (checkSDcard()) {
					File file = new File(recordFilePath);
					if (file.exists()) {
						file.delete();
					}
				}
				if (platform == 3) {
					Intent intent = new Intent(KG_AudioSaveActivity.this, KG_MusicAudioActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("singer", singer);
					bundle.putString("singname", singname);
					bundle.putString("musicFile", musicFile);
					bundle.putString("listenFile", listenFile);
					bundle.putString("wordFile", wordFile);
					intent.putExtras(bundle);
					startActivity(intent);
					KG_AudioSaveActivity.this.finish();
				} else {
					Intent intent = new Intent(KG_AudioSaveActivity.this, KG_AudioActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("platform", platform);
					intent.putExtras(bundle);
					KG_AudioSaveActivity.this.startActivity(intent);
					KG_AudioSaveActivity.this.finish();
				}
			}
		});
	}

	@Override
	protected void titleBtnBack() {
		// Only a fresh, unsaved recording needs confirmation, because confirming deletes the file;
		// history playback or a saved recording closes at once.
		if (playtype == 0 && !isSave) {
			close_Dialog("您还未保存,确认要关闭吗？");
		} else {
			finish();
		}
	}

	private void addLisener() {

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When checkSDcard returns false, the click does nothing.
				boolean isSdCard = checkSDcard();
				try {
					if (isSdCard) {
						if (!isplay) {
							if (mMediaPlayer == null) {
								// 初始化失败
								try {
									Toast.makeText(context, "播放器初始化失败", Toast.LENGTH_LONG).show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// 播放
								mMediaPlayer.start();
								startTimer();
							}
							vol_relayout.setVisibility(View.GONE);
							// On completion, the button icon is reset, the timer stops, progress
							// goes back to 0 and ENDSEEK shows the full length, so the next start
							// plays from the beginning.
							mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									try {
										playButton.setImageResource(R.drawable.music_play);
										isplay = false;
										stopTimer();
										progress = 0;
										mHandler.sendEmptyMessage(ENDSEEK);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							isplay = true;
							playButton.setImageResource(R.drawable.music_stop);
						} else {
							// Pausing keeps the player and its position, so the next click resumes
							// where it stopped.
							if (mMediaPlayer != null) {
								mMediaPlayer.pause();
								stopTimer();
								isplay = false;
								playButton.setImageResource(R.drawable.music_play);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkSDcard()) {
					saveDialog();
				}
			}

		});
	}

	@Override
	public void onBackPressed() {
		if (playtype == 0 && !isSave) {
			close_Dialog("您还未保存,确认要关闭吗？");
		} else {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.v("xdyLog.Show", "onDestroy");
		// The timer is stopped first so polling ends before the player is released and set to
		// null.
		stopTimer();
		releaseMedia();
	}

	@Override
	public void onPause() {
		wakeLock.release();
		super.onPause();
		// The actual pause is done by the handler, which clicks the play button if playback is
		// running.
		mHandler.sendEmptyMessage(PAUSE);
	}

	@SuppressLint("ShowToast")
	@Override
	protected void onResume() {
		// 获取 cpu 资源
		wakeLock.acquire();
		super.onResume();
		Logger.v("xdyLog.Show", "onResume");
		try {
			// The player is built only when null: after onPause it stays prepared and keeps its
			// position, and after releaseMedia it is rebuilt here.
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(recordFilePath);
				mMediaPlayer.prepare();
				int duration = mMediaPlayer.getDuration();
				// Rounds milliseconds up to whole seconds: 61500 ms gives 62, while exactly 61000
				// ms gives 61.
				if (duration % 1000 == 0) {
					maxprogree = duration / 1000;
				} else {
					maxprogree = duration / 1000 + 1;
				}
				Logger.v("xdyLog.Show", "duration:" + duration + "  maxprogree:" + maxprogree);
				timeSeekBar.setMax(maxprogree);
				timeSeekBar.setProgress(progress);
				String tempString = singname;
				if (TextUtils.isEmpty(singname)) {
					if (platform == 2) {
						tempString = "故事";
					} else {
						tempString = "歌曲";
					}
				}
				musicnameTextView.setText(tempString + "(" + maxprogree / 600 + (maxprogree % 600) / 60 + ":" + (maxprogree % 60) / 10 + maxprogree % 10 + ")");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (platform == 1) {
				Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();
			} else if (platform == 2) {
				Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();
			} else {
				Toast.makeText(context, "加载失败", 5000).show();
			}
			finish();
		}

	}

	@Override
	public boolean isRegisterReceiver() {
		return true;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
	}

	protected void saveDialog() {
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.setname_dialog, (ViewGroup) findViewById(R.id.dialog));
		// For platform 3, the name field is pre-filled with the song name.
		if (platform == 3) {
			((EditText) layout.findViewById(R.id.dialog_name)).setText(singname);
		}

		new AlertDialog.Builder(this).setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@SuppressLint("ShowToast")
			public void onClick(DialogInterface dialog, int which) {
				name = ((EditText) layout.findViewById(R.id.dialog_name)).getText().toString();
				// An empty name dismisses the dialog without saving, so isSave stays false.
				if ("".equals(name)) {
					dialog.dismiss();
					// 保存失败,名称不能为空
					Toast.makeText(context, "保存失败,名称不能为空", 5000).show();
				} else {
					// 保存成功
					DBManager db = new DBManager(context);
					UserRecord ur = new UserRecord();
					ur.setIsLoad(1);
					ur.setIsShare(1);
					ur.setName(name);
					// The record type is 2 for platform 3 and 1 otherwise; db.add gets 1 for
					// platforms 1 and 3 and 2 for the rest.
					if (platform == 3) {
						ur.setType(2);
					} else {
						ur.setType(1);
					}
					ur.setPoint(point + "");
					ur.setSong_path(recordFilePath);
					ur.setUser("");
					ur.setWord_path("");
					if (platform == 1 || platform == 3) {
						db.add(ur, 1);
					} else {
						db.add(ur, 2);
					}
					db.closeDB();
					Toast.makeText(context, "保存成功", 5000).show();
					KG_AudioSaveActivity.this.isSave = true;
					KG_AudioSaveActivity.this.finish();

				}
			}
		}).setNegativeButton("取消", null).show();

	}

	/**
	 * Stop is tried twice with 100 ms sleeps on the calling thread, and each failure is only
	 * logged. Reset and release follow, and the field is nulled so onResume builds a new player.
	 */
	protected void releaseMedia() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.setOnErrorListener(null);
				mMediaPlayer.setOnInfoListener(null);
				mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.v("xdyLog.Show", "stop error!!");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.v("xdyLog.Show", "sleep for second stop error!!");
			}
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				Logger.v("xdyLog.Show", "stop fail2");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.v("xdyLog.Show", "sleep for reset error Error");
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Confirming deletes the recording only when playtype is 0 and then finishes the activity;
	 * cancelling just closes the dialog.
	 */
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 删除录制的文件
				try {
					if (playtype == 0) {
						if (checkSDcard()) {
							File file = new File(recordFilePath);
							if (file.exists()) {
								file.delete();
							}
						}
					}
					// 关闭对话框并关闭当前Activity
					finish();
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

	private void startTimer() {
		// Each call makes a new Timer that runs at once and then every 500 ms; stopTimer is what
		// cancels it.
		timer = new Timer();

		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (mMediaPlayer != null) {
					int msec = mMediaPlayer.getCurrentPosition();
					// A position of 0 is skipped. Otherwise the value rounds up: 1200 ms gives
					// 1+1=2, and 61900 ms gives 62, capped at maxprogree.
					if (msec != 0) {
						progress = msec / 1000;
						progress++;
						if (progress > maxprogree) {
							progress = maxprogree;
						}
						// The task runs on the Timer's thread, so the UI is updated only through
						// the handler.
						mHandler.sendEmptyMessage(UPDATESEEK);
					}
				}
			}
		};
		timer.schedule(mTimerTask, 0, 500);
	}

	// 停止计时器
	private void stopTimer() {
		// Both the timer and the task are cancelled and nulled, so a second call does nothing.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	// 监听Seekbar的变化
	VerticalSeekBar.OnSeekBarChangeListener seekSystemChangel = new VerticalSeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
			if (audioManager != null) {
				// Flags 0 changes the music volume without showing the system volume panel.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		}
	};

}
