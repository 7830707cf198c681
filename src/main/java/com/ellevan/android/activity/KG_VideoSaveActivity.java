/*
 * Plays back a recorded video whose path arrives in the intent extras. It shows elapsed seconds on
 * a locked seek bar, drives the music-stream volume from a vertical slider, and lets the user
 * either store the recording as a named database record or delete it and start a new recording.
 * onCreate reads the extras and builds a main-thread Handler. onResume attaches the file to the
 * VideoView on first entry and rewinds slightly on later entries. The play button starts a Timer
 * that polls the playback position every 500 ms and posts UPDATESEEK messages. Completion posts
 * ENDSEEK, and onPause posts PAUSE so that playback stops through the same button path.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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

// 保存

public class KG_VideoSaveActivity extends SystemBasicActivity {

	@ViewInject(id = R.id.name)
	private TextView nameTextView;
	@ViewInject(id = R.id.time)
	private TextView timeTextView;
	@ViewInject(id = R.id.musicname)
	private TextView musicnameTextView;
	@ViewInject(id = R.id.resetbutton)
	private ImageView resetButton;
	@ViewInject(id = R.id.savebutton)
	private ImageView saveButton;
	@ViewInject(id = R.id.playbutton)
	private ImageView playButton;
	@ViewInject(id = R.id.musicback)
	private ImageView musicbackImageView;
	@ViewInject(id = R.id.videoview)
	private VideoView videoView;
	@ViewInject(id = R.id.volseekbar)
	private VerticalSeekBar volSeekBar;
	@ViewInject(id = R.id.timeseekbar)
	private SeekBar timeSeekBar;
	@ViewInject(id = R.id.vol_relayout)
	private RelativeLayout vol_relayout;

	private AudioManager audioManager;
	private Handler mHandler;
	private MediaController mController;
	private Context context;
	/**
	 * Tracks whether the play button currently means "pause"; it is flipped only by the play/pause
	 * click handler and the completion listener.
	 */
	private boolean isplay = false;
	protected boolean isSave = false; // 是否保存
	/**
	 * Playback position in milliseconds, captured on pause and used by onResume to seek back. It
	 * is reset to 0 when playback completes.
	 */
	private int playmsec = 0;
	/**
	 * Elapsed playback in whole seconds. It is written by the Timer thread and read by the Handler
	 * on the main thread.
	 */
	int progress = 0;
	protected String name;
	protected int point;
	protected String recordFilePath;

	private TimerTask mTimerTask;
	public Timer timer;

	/**
	 * 0 means a fresh recording that can still be saved or reset. Any other value hides those
	 * buttons and skips the unsaved-close prompt, and only 1 shows the singer name.
	 */
	private int playtype = 0;
	protected int platform = 2;
	protected String musicFile;
	protected String listenFile;
	protected String wordFile;
	protected String singer;
	protected String singname;
	/**
	 * Video length in seconds, rounded up in onPrepared. It caps progress and is the seek bar's
	 * maximum.
	 */
	private int maxprogree = 0;
	private static final int UPDATESEEK = 10; // 更新播放条
	private static final int ENDSEEK = 11; // 播放停止时调用
	private static final int PAUSE = 12;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kg_videosave_layout);
		context = this;
		InitData();
		addLisener();
		resetButtonLisener();
		super.baseInit();
	}

	/**
	 * Uses singname as the title when present. Otherwise it falls back to a fixed label chosen by
	 * platform, where 2 gets one label and every other value gets the second.
	 */
	protected void initTitle() {
		super.setBtnBack();
		if (TextUtils.isEmpty(singname)) {
			if (platform == 2) {
				setTitleContent("故事");
				musicnameTextView.setText("故事");
			} else {
				setTitleContent("歌曲");
				musicnameTextView.setText("歌曲");
			}
		} else {
			setTitleContent(singname);
			musicnameTextView.setText(singname);
		}
	}

	/**
	 * Closing through the title bar follows the same rule as the hardware back key, so an unsaved
	 * fresh recording asks before it is discarded.
	 */
	protected void titleBtnBack() {
		if (playtype == 0 && !isSave) {
			close_Dialog("您还未保存,确认要关闭吗？");
		} else {
			finish();
		}
	}

	@SuppressLint({ "NewApi", "HandlerLeak" })
	private void InitData() {

		Bundle bundle = this.getIntent().getExtras();
		// Every read supplies a default, so a missing key yields an empty path or the listed
		// number rather than null. A missing Bundle itself is not guarded.
		recordFilePath = bundle.getString("recordFilepath", "");
		point = bundle.getInt("point", 1000);
		playtype = bundle.getInt("playtype", 0);
		platform = bundle.getInt("platform", 2);
		singer = bundle.getString("singer", "");
		singname = bundle.getString("singname", "");
		// Only platform 3 carries the song file extras; they are kept so that reset can pass them
		// back to the music video screen.
		if (platform == 3) {
			musicFile = bundle.getString("musicFile", "");
			listenFile = bundle.getString("listenFile", "");
			wordFile = bundle.getString("wordFile", "");
		}
		if (playtype == 1) {
			nameTextView.setText(singer);
		} else {
			nameTextView.setText("");
		}
		Logger.v("xdyLog.Show", "recordFilePath:" + recordFilePath + "  point:"
				+ point + "  playtype:" + playtype);

		if (playtype != 0) {
			resetButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
		}

		videoView.setVisibility(View.VISIBLE);

		Logger.v("xdyLog.Show", "初始化保存界面数据point:" + point);

		// The time bar only displays progress; it is disabled so that touches cannot seek the
		// video.
		timeSeekBar.setEnabled(false);
		timeSeekBar.setClickable(false);
		timeSeekBar.setSelected(false);
		timeSeekBar.setFocusable(false);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The slider range matches the stream's own scale, so a slider position can be handed
		// straight to setStreamVolume.
		volSeekBar.setMax(maxVolume);
		volSeekBar.setProgress(curVolume);
		Logger.v("xdyLog.Show", "maxVolume:" + maxVolume + "  curVolume:"
				+ curVolume);
		volSeekBar.setOnSeekBarChangeListener(seekSystemChangel);

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UPDATESEEK) {

					timeSeekBar.setProgress(progress);

					// Formats seconds as mm:ss digit by digit: tens of minutes, minutes, tens of
					// seconds, seconds. For example, 125 gives 0, 2, 0, 5, which displays as
					// "02:05".
					timeTextView.setText("" + (progress / 600)
							+ ((progress % 600) / 60) + ":"
							+ ((progress % 60) / 10)
							+ ((progress % 60) % 10));

				} else if (msg.what == ENDSEEK) {
					// On completion the bar and label show the full length instead of the last
					// polled value, which can trail the end by up to one 500 ms tick.
					timeSeekBar.setProgress(maxprogree);

					timeTextView.setText("" + (maxprogree / 600)
							+ ((maxprogree % 600) / 60) + ":"
							+ ((maxprogree % 60) / 10)
							+ ((maxprogree % 60) % 10));
				} else if (msg.what == PAUSE) {
					// Pausing from onPause goes through the button so that playmsec, the timer and
					// the icon are updated in one place. It only fires if a video is actually
					// playing.
					if (isplay) {
						playButton.performClick();
					}
				}
			}
		};
	}

	protected void resetButtonLisener() {
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The recording is deleted only when the storage check passes. Navigation to the
				// recording screen happens either way.
				if (checkSDcard()) {
					File file = new File(recordFilePath);
					if (file.exists()) {
						file.delete();
					}
				}

				// Platform 3 returns to the music video screen with the same song extras it
				// arrived with. Other platforms return to the plain video screen with only the
				// platform value.
				if (platform == 3) {
					Intent intent = new Intent(KG_VideoSaveActivity.this,
							KG_MusicVideoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("singer", singer);
					bundle.putString("singname", singname);
					bundle.putString("musicFile", musicFile);
					bundle.putString("listenFile", listenFile);
					bundle.putString("wordFile", wordFile);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(KG_VideoSaveActivity.this,
							KG_VideoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("platform", platform);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}

			}
		});
	}

	private void addLisener() {

		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkSDcard()) {
					try {
						if (isplay == false) {

							// mController is set only in onResume when the file exists, so the
							// button does nothing until the video has been attached.
							if (mController != null) {
								musicbackImageView.setVisibility(View.GONE);
								videoView.setVisibility(View.VISIBLE);
								videoView.start();
								startTimer();

								// The completion listener is reinstalled on every start. It resets
								// progress and playmsec so the next play begins from the start.
								videoView
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(
													MediaPlayer arg0) {
												isplay = false;
												playButton
														.setImageResource(R.drawable.music_play);
												stopTimer();
												progress = 0;
												playmsec = 0;
												mHandler.sendEmptyMessage(ENDSEEK);
											}
										});

								isplay = true;
								playButton
										.setImageResource(R.drawable.music_stop);
							}
						} else {
							// videoView.isPlaying() is checked as well, so a click that arrives
							// after playback has ended but before isplay is cleared does nothing.
							if (mController != null && videoView.isPlaying()) {
								videoView.pause();
								playmsec = videoView.getCurrentPosition();
								isplay = false;
								stopTimer();
								playButton
										.setImageResource(R.drawable.music_play);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
		// Saving also requires the storage check; without it no dialog opens.
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkSDcard()) {
					saveDialog();
				}
			}
		});
	}

	/**
	 * Each call creates a new Timer, so callers stop any previous one first. The pause and
	 * completion paths both call stopTimer.
	 */
	private void startTimer() {
		timer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, so it only computes progress and leaves view
				// updates to the Handler. A position of 0 is skipped, so the display does not
				// reset while playback is starting.
				int msec = videoView.getCurrentPosition();
				if (msec != 0) {
					// Milliseconds are truncated to seconds and clamped to maxprogree. For
					// example, 65900 ms gives 65 s.
					progress = msec / 1000;
					if (progress > maxprogree) {
						progress = maxprogree;
					}
					mHandler.sendEmptyMessage(UPDATESEEK);

				}

			}
		};
		timer.schedule(mTimerTask, 0, 500);
	}

	/**
	 * Safe to call repeatedly: both references are nulled after cancelling, and onDestroy relies
	 * on this.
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

	/**
	 * An unsaved fresh recording (playtype 0) prompts before closing. Saved recordings and other
	 * play types close at once.
	 */
	public void onBackPressed() {
		if (playtype == 0 && !isSave) {
			close_Dialog("您还未保存,确认要关闭吗？");
		} else {
			finish();
		}
	}

	protected void onDestroy() {
		stopTimer();
		// Drops any queued UPDATESEEK, ENDSEEK or PAUSE messages so they do not touch views after
		// the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.v("xdyLog.KG", "onPause");
		// Sent as a message rather than handled directly, so the pause runs on the next pass of
		// the main looper through the Handler.
		mHandler.sendEmptyMessage(PAUSE);
	}

	@SuppressLint("ShowToast")
	@Override
	protected void onResume() {
		super.onResume();
		Logger.v("xdyLog.KG", "onResume");
		try {
			// The video is hidden until the play button makes it visible again. The image in
			// musicbackImageView is hidden at the same moment.
			videoView.setVisibility(View.GONE);
			// The first resume attaches the file and controller. Later resumes only seek, because
			// the controller persists for the activity's lifetime.
			if (mController == null) {
				Logger.v("xdyLog.KG", "123");
				File file = new File(recordFilePath);
				if (file.exists()) {
					mController = new MediaController(context);
					mController.setVisibility(View.INVISIBLE);
					videoView.setVideoPath(recordFilePath);
					videoView.setMediaController(mController);
					mController.setMediaPlayer(videoView);
					videoView.requestFocus();
					videoView
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mp) {
									// Duration is rounded up to whole seconds. For example, 65400
									// ms gives 66 and 60000 ms gives 60.
									int duration = videoView.getDuration();
									if (duration % 1000 == 0) {
										maxprogree = duration / 1000;
									} else {
										maxprogree = duration / 1000 + 1;
									}
									Logger.v("xdyLog.KG", "duration:" + duration
											+ "  maxprogree:" + maxprogree);
									timeSeekBar.setMax(maxprogree);
									timeSeekBar.setProgress(progress);
									String tempString;
									if (TextUtils.isEmpty(singname)) {
										if (platform == 2) {
											tempString = "故事";
										} else {
											tempString = "歌曲";
										}
									} else {
										tempString = singname;
									}
									// Appends the rounded length to the name using the same mm:ss
									// digit scheme as the Handler. For example, 66 s shows as
									// "(01:06)".
									musicnameTextView.setText(tempString + "("
											+ (maxprogree / 600)
											+ ((maxprogree % 600) / 60) + ":"
											+ ((maxprogree % 60) / 10)
											+ ((maxprogree % 60) % 10) + ")");
								}
							});

				} else {
					// A missing file ends the screen, because nothing can be played or saved from
					// it.
					Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();
					finish();
				}
			} else {
				// Resumes half a second before the pause point. For example, a pause at 1200 ms
				// seeks to 700 ms, and a pause at 300 ms clamps to 0.
				playmsec = playmsec - 500;
				if (playmsec < 0) {
					playmsec = 0;
				}
				videoView.seekTo(playmsec);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();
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
		final View layout = inflater.inflate(R.layout.setname_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		// On platform 3 the name field is prefilled with the song name. Other platforms start with
		// the layout's own content.
		if (platform == 3) {
			((EditText) layout.findViewById(R.id.dialog_name))
					.setText(singname);
		}
		new AlertDialog.Builder(this)
				.setView(layout)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@SuppressLint("ShowToast")
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								name = ((EditText) layout
										.findViewById(R.id.dialog_name))
										.getText().toString();
								// An empty name dismisses the dialog without saving, and isSave
								// stays false, so closing still prompts.
								if ("".equals(name)) {
									dialog.dismiss();
									Toast.makeText(context, "保存失败,名称不能为空",
											5000).show();
								} else {
									// 保存数据库 添加到数据库里
									DBManager db = new DBManager(context);
									UserRecord ur = new UserRecord();
									ur.setIsLoad(1);
									ur.setIsShare(1);
									ur.setName(name);
									// The record type is 2 for platform 3 and 1 otherwise.
									// Separately, the add call's second argument is 1 for
									// platforms 1 and 3 and 2 for the rest.
									if (platform == 3) {
										ur.setType(2);
									} else {
										ur.setType(1);
									}
									// The score point is stored as text. It defaults to 1000 when
									// the extra was absent.
									ur.setPoint(point + "");
									ur.setSong_path(recordFilePath);
									ur.setUser("");
									ur.setWord_path("");
									if (platform == 1
											|| platform == 3) {
										db.add(ur, 1);
									} else {
										db.add(ur, 2);
									}

									db.closeDB();
									Toast.makeText(context, "保存成功", 5000).show();
									// isSave is set before finish, so any close path triggered
									// after this point goes through without prompting.
									isSave = true;
									finish();
								}

							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * The progress parameter shadows the field of the same name; here it is the slider position,
	 * which is applied directly as the music volume with no UI flags.
	 */
	VerticalSeekBar.OnSeekBarChangeListener seekSystemChangel = new VerticalSeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(VerticalSeekBar seekBar, int progress,
				boolean fromUser) {
			if (audioManager != null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
			}
		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar) {
		}
	};

	/**
	 * Confirming deletes the recording only for playtype 0, and only if the storage check passes.
	 * The screen closes either way, while cancel just dismisses the prompt.
	 */
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (playtype == 0) {
								if (checkSDcard()) {
									File file = new File(recordFilePath);
									if (file.exists()) {
										file.delete();
									}
								}
							}
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}

}
