/*
 * Plays back a song recording together with a separately driven accompaniment track and scrolls
 * karaoke-style lyrics in step with it. It also offers follow-up actions chosen by the "tag"
 * extra: sing along, re-record, or upload. InitData reads the launch extras, parses and sorts the
 * lyric file, creates the accompaniment player, picks the visible buttons, builds the UI Handler
 * and starts a 100 ms lyric timer. onResume prepares the MediaPlayer on recordFilepath and sizes
 * the seek bar. Play starts both players and a 500 ms progress timer, and both timers post
 * messages to mHandler, which does every UI update on the main thread. Upload runs showDialog,
 * then uploadAudio, then updateMyProduct.
 */
package com.renlario.im.ui.teach.song;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.FileServerApi;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.song.LrcInfo;
import com.renlario.im.vo.teach.song.WordInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @des 作品试听
 */
@ContentView(R.layout.teach_audioplay_layout)
public class TeachAudioPlayActivity extends BaseActivity {
	@ViewInject(R.id.headlayout)
	private LinearLayout headlayout;
	@ViewInject(R.id.headbutton)
	private ImageView headbutton;
	@ViewInject(R.id.talklayout)
	private LinearLayout talklayout;
	@ViewInject(R.id.talkbutton)
	private ImageView talkbutton;
	@ViewInject(R.id.talktextview)
	private TextView talktextview;
	@ViewInject(R.id.resetlayout)
	private LinearLayout resetlayout;
	@ViewInject(R.id.resetbutton)
	private ImageView resetbutton;
	@ViewInject(R.id.playorpauselayout)
	private LinearLayout playorpauselayout;
	@ViewInject(R.id.playorpausebutton)
	private ImageView playorpausebutton;
	@ViewInject(R.id.playorpausetextview)
	private TextView playorpausetextview;
	@ViewInject(R.id.uploadlayout)
	private LinearLayout uploadlayout;
	@ViewInject(R.id.uploadbutton)
	private ImageView uploadbutton;

	@ViewInject(R.id.webview)
	private WebView webview;
	@ViewInject(R.id.timeseekbar)
	private SeekBar timeSeekBar;// 进度条
	@ViewInject(R.id.time)
	private TextView time;// 当前时间
	@ViewInject(R.id.totaltime)
	private TextView totaltime;// 总时间
	@ViewInject(R.id.imageview)
	private ImageView imageview;// 插播广告显示图片

	/**
	 * Launch mode from the "tag" extra; values 2, 3 and 6 take the recording branch (re-record,
	 * upload, confirm before closing), and any other value plays musicFilepath itself.
	 */
	private String tag = "0";
	private String urlString;// 广告图片URL
	private String pureMusicUrl;// 伴奏音频url地址
	private String musicUrl;// 演唱音频url地址
	private String wordUrl;// 歌词txt文件url地址
	private String recordUrl;
	private String sourceId;// 资源ID
	/**
	 * Forced to "1" for tags 0 and 1 and to "0" otherwise, whatever the extra said; uploadAudio
	 * sets it to "1" after a successful file upload, so a second confirm skips re-uploading.
	 */
	private String upload = "0";// 是否上传到我的歌曲0或1

	private String recordFilepath;// 演唱音频本地路径
	private String musicFilepath;// 伴奏音频本地路径
	private String listenFilepath;// 插播音频本地路径
	private String wordFilepath;// 歌词txt本地路径

	private UserInfoVo userInfoVo;
	protected Context context;
	private MyApplication application;

	private String singname;// 歌曲名称
	private String stuId;// 幼苗ID
	/**
	 * Length in seconds passed back to the record screens on re-record; it is read from the extras
	 * and never recomputed here.
	 */
	private int length = 0;
	protected MediaPlayer mMediaPlayer = null;
	protected boolean isplay = false;
	private TimerTask mTimerTask;
	protected boolean isSave = false;
	private Handler mHandler;
	/**
	 * Message codes handled by mHandler; the timer threads post these instead of touching views
	 * directly.
	 */
	private static final int UPDATESEEK = 10;
	private static final int ENDSEEK = 11;
	private static final int PAUSE = 12;
	private static final int CHNAGE_SECTANCE = 21;
	private static final int CHNAGE_WORD = 23;
	private static final int CHNAGE_END = 24;
	
	/**
	 * Elapsed playback in whole seconds, written by the progress timer thread and shown by the
	 * UPDATESEEK handler.
	 */
	int progress = 0;
	
	private String paintName;

	// 歌词开始
	private long currentPosition;
	private MR_AudioPlay banChang_Mr_AudioPlay;
	/**
	 * Set after a manual seek or restart so getWordPosition may step back one sentence; cleared
	 * when a sentence is reached normally.
	 */
	private boolean isTouch;
	/**
	 * Daemon timer that runs the lyric/sync task from BeginTime every 100 ms for the whole life of
	 * the screen; EndTime cancels it.
	 */
	public Timer wordTimer = new Timer(true);// 定时去获取歌词
	private TimerTask wordTimerTask;// 定时去获取歌词
	/**
	 * Parsed lyric sentences sorted by ComparatorValues; stays null when no lyric file was given
	 * or parsing failed, and then every lyric step is skipped.
	 */
	private List<LrcInfo> list;
	/**
	 * currentWordTime and currentSectanceTime hold the indexes last received by the Handler, not
	 * times.
	 */
	private int currentWordTime;
	/**
	 * Count of characters of the current sentence already sung; it grows by each reached word's
	 * length and is the end of the highlight span.
	 */
	private int showWord_index;
	private int currentSectanceTime;
	private int currentWord_index;
	/**
	 * Recording length in seconds, rounded up in onResume; it is the seek bar maximum.
	 */
	private int maxprogree = 0;
	@ViewInject(R.id.musicPlay_tvRel)
	private RelativeLayout musicPlay_tvRel;
	@ViewInject(R.id.musicPlay_tv2)
	private TextView tv2;
	// 歌词结束
	// 时间同步开始
	private PowerManager powerManager = null;// 保持锁不睡眠
	private PowerManager.WakeLock wakeLock = null;// 保持锁不睡眠
	/**
	 * Ticks of the 100 ms lyric timer since playback started; reset to 0 whenever playback is not
	 * running.
	 */
	public int m_nTime = 0;
	private int secondTime = 0;
	// 时间同步结束
	// 伴奏滚动条
	@ViewInject(R.id.musicPlay_tv1)
	private TextView tv1;
	/**
	 * Accompaniment length in whole seconds (truncated), used as the end limit in BeginTime.
	 */
	private int audiomaxprogree = 0;
	/**
	 * Index of the next lyric sentence to show; the sentence being sung is this minus one.
	 */
	private int currentSentence_index = 0;
	// 伴奏滚动条结束
	private float vol = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps screen and CPU awake during playback; onResume acquires it and
		// onPause releases it, so the two calls stay paired.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");
		// InitData must run before addLisener, since the listeners use mHandler and
		// banChang_Mr_AudioPlay that it creates.
		InitData();
		addLisener();
		super.baseInit();

	}

	@Override
	protected void initTitle() {
		super.setBtnBack();
		if (TextUtils.isEmpty(singname)) {
			setTitleContent("歌曲");
		} else {
			setTitleContent(singname);
		}

	}

	/************************************** 监听 *******************************************/
	@Override
	protected void titleBtnBack() {
		// For recording modes an unsaved recording needs confirmation, since confirming deletes
		// the file; other modes stop the timer, release the player and close at once.
		if (tag.equals("2") || tag.equals("3") || tag.equals("6")) {
			if (!isSave) {
				close_Dialog("您还未上传,确认要关闭吗？");
			} else {
				stopTimer();
				releaseMedia();
				finish();
			}
		} else {
			stopTimer();
			releaseMedia();
			finish();
		}
	}

	/************************************** 数据 *******************************************/
	private void InitData() {
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		Bundle bundle = getIntent().getExtras();
		// getExtras() is assumed non-null; every caller must pass a bundle.
		tag = bundle.getString("tag", "0");
		stuId = bundle.getString("stuId", "");
		sourceId = bundle.getString("sourceId", "");
		singname = bundle.getString("singname", "");
		urlString = bundle.getString("urlString", "");

		recordFilepath = bundle.getString("recordFilepath", "");
		musicFilepath = bundle.getString("musicFilepath", "");
		musicUrl = bundle.getString("musicUrl", "");
		listenFilepath = bundle.getString("listenFilepath", "");
		pureMusicUrl = bundle.getString("pureMusicUrl", "");
		wordFilepath = bundle.getString("wordFilepath", "");
		wordUrl = bundle.getString("wordUrl", "");
		upload = bundle.getString("upload", "0");
		length = bundle.getInt("length", length);
		// Only recording modes keep their own recordFilepath; other modes play the accompaniment
		// file as the main track too.
		if (tag.equals("2") || tag.equals("3") || tag.equals("6")) {

		} else {
			recordFilepath = musicFilepath;

		}
		// A missing or unparsable lyric file is only logged, and playback proceeds without lyrics.
		try {
			if (!"".equals(wordFilepath)) {
				list = Analysis.readLRC(wordFilepath);
				Collections.sort(list, new ComparatorValues());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 播放伴奏
		banChang_Mr_AudioPlay = new MR_AudioPlay(context, musicFilepath);
		banChang_Mr_AudioPlay.onResume();
		// The duration is read in milliseconds and truncated to seconds, e.g. 183700 ms gives 183.
		audiomaxprogree = banChang_Mr_AudioPlay.getDuration() / 1000;
		timeSeekBar.setOnSeekBarChangeListener(playChangel);
		// Tag 0 shows restart and play only; tag 1 adds "sing along"; every other tag shows
		// re-record and upload.
		if (tag.equals("0")) {
			upload = "1";
			talklayout.setVisibility(View.GONE);
			resetlayout.setVisibility(View.GONE);
			headlayout.setVisibility(View.VISIBLE);
			playorpauselayout.setVisibility(View.VISIBLE);

			uploadlayout.setVisibility(View.GONE);

		} else if (tag.equals("1")) {
			upload = "1";
			talklayout.setVisibility(View.VISIBLE);
			talktextview.setText("我要唱");
			resetlayout.setVisibility(View.GONE);
			headlayout.setVisibility(View.GONE);
			playorpauselayout.setVisibility(View.VISIBLE);
			uploadlayout.setVisibility(View.GONE);

		} else {
			upload = "0";
			talklayout.setVisibility(View.GONE);
			resetlayout.setVisibility(View.VISIBLE);
			headlayout.setVisibility(View.GONE);
			playorpauselayout.setVisibility(View.VISIBLE);
			uploadlayout.setVisibility(View.VISIBLE);
		}
		// 时间同步
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// 设置同步进度条
				if (msg.what == UPDATESEEK) {
					timeSeekBar.setProgress(progress);
					// Formats seconds as MM:SS digit by digit: 754 gives 754/600=1, 154/60=2,
					// 34/10=3, 4, so "12:34"; values of 6000 s or more give a three-digit
					// tens-of-minutes part.
					time.setText(progress / 600 + "" + (progress % 600) / 60
							+ ":" + (progress % 60) / 10 + (progress % 10));

				} else if (msg.what == ENDSEEK) {
					// 让进度条到最大值
					timeSeekBar.setProgress(maxprogree);
					// 让时间变换到最大播放时间
					time.setText(maxprogree / 600 + "" + (maxprogree % 600) / 60
							+ ":" + (maxprogree % 60) / 10
							+ (maxprogree % 10));

				} else if (msg.what == PAUSE) {
					// Toggles through the play button's own listener so the icon, timers and flags
					// change together.
					if (isplay) {
						playorpauselayout.performClick();
					}
				} else if (msg.what == CHNAGE_SECTANCE) {
					// 切换歌词句子
					Bundle bundle = msg.getData();
					if (bundle != null) {
						// The bundle carries the sentence index at the moment it was posted, so a
						// later change by the timer thread does not alter what is shown.
						currentSectanceTime = bundle.getInt(
								"currentSentence_index", currentSentence_index);
					}
					updateSectance(currentSectanceTime);

				} else if (msg.what == CHNAGE_WORD) {
					// 更新已唱的字
					Bundle bundle = msg.getData();
					if (bundle != null) {
						currentWordTime = bundle.getInt("showWord_index",
								showWord_index);
					}
					updateWord(currentWordTime);

				} else if (msg.what == CHNAGE_END) {
					playorpausebutton.setImageResource(R.drawable.teach_play);
					playorpausetextview.setText("播放");
					banChang_Mr_AudioPlay.onPause();
					banChang_Mr_AudioPlay.seekTo(0);
					m_nTime = 0;
					secondTime = 0;
					currentSentence_index = 0;
					currentWord_index = 0;
					showWord_index = 0;
					currentPosition = 0;
					tv1.setText("");
					tv2.setText("");
					tv1.setTextColor(getResources().getColor(R.color.white));
					tv2.setTextColor(getResources().getColor(R.color.white));
					isplay = false;
					stopTimer();
					progress = 0;
					mHandler.sendEmptyMessage(ENDSEEK);
				}
			}

		};
		// 广告
		imageview.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
		// Starts the 100 ms sync timer immediately; it idles, resetting its counters, until isplay
		// becomes true.
		BeginTime();
	}

	/** 监听添加 */
	private void addLisener() {
		headlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Restart: both players go to 0 and isTouch allows the lyric index to step back,
				// then playback resumes if it was paused.
				isTouch = true;
				mMediaPlayer.seekTo(0);
				banChang_Mr_AudioPlay.seekTo(0);
				progress = 0;
				mHandler.sendEmptyMessage(UPDATESEEK);
				if (!isplay) {
					playorpauselayout.performClick();
				}

			}
		});
		talklayout.setOnClickListener(new View.OnClickListener() {// 跟随演唱

					@Override
					public void onClick(View arg0) {

						// Hands the current song data to the karaoke record screen without a tag,
						// passing the measured recording length as "length", and closes this
						// screen.
						if (isLogin()) {
							Intent intent = new Intent(
									TeachAudioPlayActivity.this,
									TeachAudioKGRecordActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("singname", singname);
							bundle.putString("urlString", urlString);
							bundle.putString("sourceId", sourceId);

							bundle.putInt("length", maxprogree);
							bundle.putString("musicUrl", musicUrl);
							bundle.putString("musicFilepath", musicFilepath);
							bundle.putString("pureMusicUrl", pureMusicUrl);
							bundle.putString("listenFilepath", listenFilepath);
							bundle.putString("wordUrl", wordUrl);
							bundle.putString("wordFilepath", wordFilepath);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();

						}
					}
				});
		resetlayout.setOnClickListener(new View.OnClickListener() {// 重新演唱

					@Override
					public void onClick(View arg0) {
						// Re-record deletes the current recording before opening a recorder; tag 6
						// uses TeachAudioRecordActivity and every other tag the karaoke recorder,
						// with the original tag and length passed on.
						File f = new File(recordFilepath);
						if (f.exists()) {
							f.delete();
						}
						Intent intent;
						if (tag.equals("6")) {
							intent = new Intent(TeachAudioPlayActivity.this,
									TeachAudioRecordActivity.class);

						} else {
							intent = new Intent(TeachAudioPlayActivity.this,
									TeachAudioKGRecordActivity.class);
						}
						Bundle bundle = new Bundle();
						bundle.putString("singname", singname);
						bundle.putString("urlString", urlString);
						bundle.putString("sourceId", sourceId);
						bundle.putString("tag", tag);
						bundle.putInt("length", length);
						bundle.putString("musicUrl", musicUrl);
						bundle.putString("musicFilepath", musicFilepath);
						bundle.putString("pureMusicUrl", pureMusicUrl);
						bundle.putString("listenFilepath", listenFilepath);
						bundle.putString("wordUrl", wordUrl);
						bundle.putString("wordFilepath", wordFilepath);
						bundle.putString("stuId", stuId);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();

					}
				});

		playorpauselayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					if (!isplay) {// 播放
						// mMediaPlayer is null only when onResume failed to prepare it, in which
						// case a toast is shown.
						if (mMediaPlayer == null) {
							try {
								Toast.makeText(context, "播放器初始化失败", Toast.LENGTH_LONG)
										.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							mMediaPlayer.start();
							startTimer();
						}

						// The completion listener resets the accompaniment, lyric indexes and
						// text, and the progress, so the next play starts from the top.
						mMediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer arg0) {
										try {
											playorpausebutton
													.setImageResource(R.drawable.teach_play);
											playorpausetextview.setText("播放");
											banChang_Mr_AudioPlay.onPause();
											banChang_Mr_AudioPlay.seekTo(0);
											m_nTime = 0;
											secondTime = 0;
											currentSentence_index = 0;
											currentWord_index = 0;
											showWord_index = 0;
											currentPosition = 0;
											tv1.setText("");
											tv2.setText("");
											tv1.setTextColor(getResources()
													.getColor(R.color.white));
											tv2.setTextColor(getResources()
													.getColor(R.color.white));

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
						playorpausebutton.setImageResource(R.drawable.teach_pause);
						playorpausetextview.setText("暂停");
						// The accompaniment starts after the main player and progress timer; the
						// two tracks are started independently and kept together only by seeks.
						wordBegin();
					} else {// 暂停
						// Pause stops both players and the progress timer; the 100 ms sync task
						// sees isplay false and resets its tick count.
						if (mMediaPlayer != null) {
							mMediaPlayer.pause();
							banChang_Mr_AudioPlay.onPause();
							stopTimer();
							isplay = false;
							playorpausebutton
									.setImageResource(R.drawable.teach_play);
							playorpausetextview.setText("播放");

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		uploadlayout.setOnClickListener(new View.OnClickListener() {// 上传

					@Override
					public void onClick(View v) {

						// Upload needs a logged-in user; isLogin is inherited.
						if (isLogin()) {
							showDialog();
						}
					}
				});

	}

	/** 时间同步 */
	private void BeginTime() {// 歌词开始

		wordTimerTask = new TimerTask() {
			@Override
			public void run() {

				// While paused, m_nTime restarts from 0, so the end check below counts only
				// uninterrupted playing time.
				if (!isplay) {
					m_nTime = 0;
					secondTime = 0;
				} else {
					// Lyrics follow the accompaniment position, not the recording.
					currentPosition = banChang_Mr_AudioPlay.getPosition();
					if (currentPosition > 0) {
						getWordPosition(currentPosition);
					}
					int s = (int) currentPosition / 1000;
					// audiomaxprogree*10 turns seconds into 100 ms ticks: a 180 s accompaniment
					// ends after more than 1800 ticks, about 180 s of continuous play.
					if (m_nTime > audiomaxprogree * 10) {
						mHandler.sendEmptyMessage(CHNAGE_END);
					} else {
						// secondTime tracks the accompaniment's whole-second position, changing
						// only when the second changes and stays within its length.
						if (s == 0 || secondTime == s) {
						} else {
							if (s <= audiomaxprogree) {
								secondTime = s;
								
							}
						}
					}
					m_nTime++;
				}

			}
		};
		// Runs every 100 ms on the wordTimer thread; nothing here touches views directly.
		wordTimer.schedule(wordTimerTask, 0, 100);

	}

	/** 时间同步结束 */
	private void EndTime() {
		m_nTime = 0;
		progress = 0;
		try {
			// A cancelled Timer cannot be scheduled again, so this is only called from onDestroy.
			wordTimer.cancel();
		} catch (Exception e) {
		}
	}

	/** 返回键关闭界面 */
	@Override
	public void onBackPressed() {

		if (tag.equals("2") || tag.equals("3") || tag.equals("6")) {
			if (!isSave) {
				close_Dialog("您还未上传,确认要关闭吗？");
			} else {
				stopTimer();
				releaseMedia();
				finish();
			}
		} else {
			stopTimer();
			releaseMedia();
			finish();
		}
	}

	/** 销毁 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the progress timer and player, ends the accompaniment, then cancels the lyric
		// timer.
		Logger.v("xdyLog.Show", "onDestroy");
		stopTimer();
		releaseMedia();
		if (null != banChang_Mr_AudioPlay) {
			banChang_Mr_AudioPlay.end();
		}
		EndTime();
	}

	/** 暂停 */
	@Override
	public void onPause() {
		// Releases the lock taken in onResume; the accompaniment is not paused here, only the main
		// player and progress timer.
		wakeLock.release();
		super.onPause();
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
			stopTimer();
			isplay = false;
			playorpausebutton.setImageResource(R.drawable.teach_play);
			playorpausetextview.setText("播放");

		}
	}

	/** 继续 */
	@Override
	protected void onResume() {
		// The player is created only when null, so returning to this screen keeps the prepared
		// player and its position.
		wakeLock.acquire();
		super.onResume();
		Logger.v("xdyLog.Show", "onResume");
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(recordFilepath);
				mMediaPlayer.prepare();
				int duration = mMediaPlayer.getDuration();
				// Rounds the duration up to whole seconds: 61500 ms gives 62, 61000 ms gives 61.
				if (duration % 1000 == 0) {
					maxprogree = duration / 1000;
				} else {
					maxprogree = (duration / 1000) + 1;
				}
				Logger.v("xdyLog.Show", "duration:" + duration
						+ "  maxprogree:" + maxprogree);
				timeSeekBar.setMax(maxprogree);
				timeSeekBar.setProgress(progress);
				totaltime.setText(maxprogree / 600 + ""
						+ (maxprogree % 600) / 60 + ":" + (maxprogree % 60)
						/ 10 + (maxprogree % 10));

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure to open or prepare the file closes the screen after a toast.
			Toast.makeText(context, "加载失败", 5000).show();
			finish();
		}
	}

	/** 释放播放器 */
	protected void releaseMedia() {

		// Stops twice with 100 ms pauses before reset and release; the sleeps run on the calling
		// thread, normally the UI thread, blocking it about 200 ms.
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.setOnErrorListener(null);
				mMediaPlayer.setOnInfoListener(null);
				mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.v("xdyLog.Show", "stop error!!");
			}

			// Sleep for a little bit for safety
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.v("xdyLog.Show", "sleep for second stop error!!");
			}

			// Stop again for sure
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				Logger.v("xdyLog.Show", "stop fail2");
			}

			// Sleep for a little bit for safety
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

	/************************************** 关闭提示 *******************************************/
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming discards the recording file; onDestroy then stops the timer and
				// releases the players.
				File f = new File(recordFilepath);
				if (f.exists()) {
					f.delete();
				}
				finish();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.create().show();
	}

	/************************************** 自动播放 *******************************************/
	public Timer timer;

	/**
	 * A new Timer is made on each start because stopTimer cancels and drops the previous one.
	 */
	private void startTimer() {
		timer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				if (mMediaPlayer == null)
					return;
				int ms = mMediaPlayer.getCurrentPosition();
				// A position of 0 is skipped, so the bar is not reset before the player reports
				// progress.
				if (ms != 0) {
					// Adds one so the bar leads the whole-second floor: 2300 ms shows 3, capped at
					// maxprogree.
					progress = ms / 1000;
					progress++;
					if (progress > maxprogree) {
						progress = maxprogree;
					}
					mHandler.sendEmptyMessage(UPDATESEEK);
				}
			}
		};

		timer.schedule(mTimerTask, 0, 500);

	}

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

	/************************************** 进度条拖动 *******************************************/
	SeekBar.OnSeekBarChangeListener playChangel = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Progress is in seconds, so both players are sought to pos*1000 ms, and isTouch lets
			// the lyrics step back one sentence if the seek went backwards.
			int pos = seekBar.getProgress();
			isTouch = true;
			mMediaPlayer.seekTo(pos * 1000);
			banChang_Mr_AudioPlay.seekTo(pos * 1000);
			time.setText(pos / 600 + "" + (pos % 600) / 60 + ":"
					+ (pos % 60) / 10 + (pos % 10));
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
		}
	};


	/************************************** 上传到我的音乐 *******************************************/
	public void showDialog() {
		// The title field is prefilled with the song name; an empty title shows a toast and does
		// nothing else.
		View view = LayoutInflater.from(this).inflate(R.layout.editbox_layout,
				null);
		final EditText edit = (EditText) view.findViewById(R.id.editText);
		edit.setText(singname);
		new AlertDialog.Builder(this)
		.setTitle("请输入标题")
		.setView(view)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						paintName = edit.getText().toString().trim();
						if(TextUtils.isEmpty(paintName)){
							showToast("标题不能为空");
							return;
						}
						// With upload "1" the product is registered with the uploaded recording's
						// URL, or musicUrl when nothing was uploaded here. Otherwise the local file
						// is uploaded first.
						if (upload.equals("1")) {
							updateMyProduct(paintName, recordUrl != null ? recordUrl : musicUrl);
						} else {
							try {
								uploadAudio();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
						
					}
				}).setNegativeButton("取消", null).create().show();
		
	}

	/**
	 * Uploads the local recording; a missing file shows a toast and stops before any request.
	 */
	private void uploadAudio() throws FileNotFoundException {

		File file = new File(recordFilepath);
		if (!file.exists()) {
			showToast("音频文件不存在");
			return;
		}
		FileServerApi mFileServerApi = new FileServerApi();
		mFileServerApi.upload(userInfoVo.getUid(), "3", file,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						getLoadingDialog().setMessage("正在上传音频...");
						getLoadingDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getLoadingDialog().dismiss();
						if (ErrorCode.isError(TeachAudioPlayActivity.this, t)) {
							return;
						}
						String jsonString = ErrorCode.getObjectData(t);
						if (TextUtils.isEmpty(jsonString)) {
							return;
						}
						// Records the uploaded URL and sets upload to "1" before registering, so a
						// retry after a failed registration reuses recordUrl instead of uploading
						// again.
						upload = "1";
						JSONObject obj = JSON.parseObject(jsonString);
						// The server returns the file address under "photoUrl", which becomes the
						// product's media URL.
						String url = obj.getString("photoUrl");
						recordUrl = url;
						updateMyProduct(paintName, url);

					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getLoadingDialog().dismiss();
						showToast("网络超时,请稍候再试");
					}

				});
	}

	/**
	 * 更新我的作品
	 * 
	 * @param paintName
	 * @param videoUrl
	 */
	public void updateMyProduct(String paintName, String videoUrl) {
		PaintApi paintApi = new PaintApi();
		// Registers the title and media URL with sourceId as the user's product; the other fixed
		// arguments are passed as given.
		paintApi.updateMyProductAction(this, userInfoVo.getUserId(),
				paintName, "1", videoUrl, "2", "", sourceId, "", "",
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();

						getLoadingDialog().setMessage("正在上传到我的歌曲...");
						getLoadingDialog().setCanceledOnTouchOutside(false);
						getLoadingDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getLoadingDialog().cancel();
						// On an error response or empty data the loading dialog is closed and the
						// screen stays open.
						if (ErrorCode.isError(TeachAudioPlayActivity.this, t)) {
							return;
						}
						String jsonString = ErrorCode.getObjectData(t);
						if (TextUtils.isEmpty(jsonString)) {
							return;
						}
						JSONObject obj = JSON.parseObject(jsonString);
						// On success the returned id replaces sourceId, RESULT_OK goes to the
						// caller, and the screen closes.
						sourceId = obj.getString("id");
						showToast("上传到我的歌曲成功!");
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getLoadingDialog().cancel();
						showToast("网络超时,请稍候再试");
					}
				});

	}

	/************************************** 歌词 *******************************************/
	/** 根据播放位置计算当前句子和已唱的字 */
	private void getWordPosition(long currentPosition) {

		try {
			// Looks 500 ms ahead, so a sentence or word is shown half a second before its
			// timestamp.
			long position = currentPosition + 500;
			if (list != null) {
				// 获取当前播放的句子index
				if (currentSentence_index < list.size()) {
					// When the look-ahead reaches the next sentence's time, its index is posted
					// for display and then advanced, with the word counters restarting at the
					// sentence's first word.
					if (position >= list.get(currentSentence_index)
							.getLrc_time()) {
						isTouch = false;

						// 进入下一句
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("currentSentence_index",
								currentSentence_index);
						msg.setData(bundle);
						msg.what = CHNAGE_SECTANCE;
						mHandler.sendMessage(msg);
						currentSentence_index++;
						currentWord_index = 0;
						showWord_index = 0;

					} else if (position < list.get(currentSentence_index)
							.getLrc_time()
							&& position > list.get(0).getLrc_time()
							&& isTouch) {
						// 拖动进度条后回退一句
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("currentSentence_index",
								currentSentence_index);
						msg.setData(bundle);
						msg.what = CHNAGE_SECTANCE;
						mHandler.sendMessage(msg);
						currentSentence_index--;
						currentWord_index = 0;
						showWord_index = 0;

					}
				}
				// Words are taken from the sentence before currentSentence_index; at most one word
				// is advanced per 100 ms tick.
				if (currentSentence_index <= list.size()) {
					int currentSentence = currentSentence_index > 0 ? currentSentence_index - 1
							: 0;
					List<WordInfo> wordinfo = list.get(currentSentence)
							.getLrc();
					if (wordinfo != null
							&& currentWord_index < wordinfo.size()) {
						WordInfo information = wordinfo.get(currentWord_index);
						if (position >= information.getTime()) {
							// Adds the word's character count, e.g. words "ab" then "cde" give
							// highlight ends 2 then 5.
							showWord_index = showWord_index
									+ information.getWord().length();
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putInt("showWord_index", showWord_index);
							msg.setData(bundle);
							msg.what = CHNAGE_WORD;
							mHandler.sendMessage(msg);
							currentWord_index++;
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 歌词提示内容 */

	private void updateWord(int showWord_index2) {

		try {
			int currentSentence = currentSentence_index > 0 ? currentSentence_index - 1
					: 0;
			// Highlights the sung prefix, up to the whole line once its last word is reached.
			if (showWord_index2 <= list.get(currentSentence).getInfo().length()) {
				SpannableString ss = new SpannableString(list.get(
						currentSentence).getInfo());
				ss.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.yellow)), 0, showWord_index2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if (currentSentence % 2 == 0) {
					tv1.setText(ss);
					tv2.setTextColor(getResources().getColor(R.color.yellow));
				} else {
					tv2.setText(ss);
					tv1.setTextColor(getResources().getColor(R.color.yellow));
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 句子提示内容 */

	private void updateSectance(int currentSectanceTime) {

		try {
			if (list != null) {

				// Puts the sentence's full text in white on the line chosen by index parity, so
				// consecutive sentences alternate between the two lines.
				if (currentSectanceTime % 2 == 0) {
					tv1.setText(list.get(currentSectanceTime).getInfo());
					tv1.setTextColor(getResources().getColor(R.color.white));

				} else {
					tv2.setText(list.get(currentSectanceTime).getInfo());
					tv2.setTextColor(getResources().getColor(R.color.white));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void wordBegin() {
		try {
			// Applies the stored volume before each start of the accompaniment.
			banChang_Mr_AudioPlay.setVolume(vol);
			banChang_Mr_AudioPlay.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/************************************** 广告开始 *******************************************/

	/** 广告WebView与Html回调 */
	public class JavaScriptInterface {
		Context context;

		JavaScriptInterface(Context c) {
			context = c;
		}

		@JavascriptInterface
		public void AndroidResult(String result) {
			Logger.v("xdyLog.Result", result);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject obj = JSONObject.parseObject(result);
					if (obj.containsKey("url")) {
						String url = obj.getString("url");
						if (!TextUtils.isEmpty(url)) {
							Intent it = new Intent(TeachAudioPlayActivity.this,
									TXWebView.class);
							it.putExtra("url", url);
							it.putExtra("title", singname);
							startActivity(it);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/************************************** 广告结束 *******************************************/
}
