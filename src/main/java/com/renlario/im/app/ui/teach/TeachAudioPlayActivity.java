/*
 * Plays an audio file with a seek bar and elapsed and total time. For tags "2", "3" and "6" the
 * file is the recording; otherwise it is the source audio. When playtype is "0" a web page is
 * shown above the player, and its script can open further pages. InitData fills the fields from
 * the launching Intent's extras, and the tag decides which buttons show and what upload does.
 * onResume builds the MediaPlayer; a Timer polls its position every 500 ms and posts to mHandler,
 * which redraws the seek bar and time text on the UI thread. The buttons lead to the recording
 * screens or the class and child pickers, or upload the recording and submit it through
 * answerTask.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.app.api.AlbumApi;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.MyWebView;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Leaving is guarded: for tags "2", "3" and "6" the back button and the title back button ask for
 * confirmation until isSave is set. isSave is set only after answerTask succeeds.
 */
public class TeachAudioPlayActivity extends BaseActivity {
	@ViewInject(id = R.id.webview)
	private WebView webview;
	@ViewInject(id = R.id.imageview)
	private ImageView imageview;
	@ViewInject(id = R.id.headlayout)
	private LinearLayout headlayout;
	@ViewInject(id = R.id.headbutton)
	private ImageView headbutton;
	@ViewInject(id = R.id.talklayout)
	private LinearLayout talklayout;
	@ViewInject(id = R.id.talkbutton)
	private ImageView talkbutton;
	@ViewInject(id = R.id.talktextview)
	private TextView talktextview;
	@ViewInject(id = R.id.resetlayout)
	private LinearLayout resetlayout;
	@ViewInject(id = R.id.resetbutton)
	private ImageView resetbutton;
	@ViewInject(id = R.id.playorpauselayout)
	private LinearLayout playorpauselayout;
	@ViewInject(id = R.id.playorpausebutton)
	private ImageView playorpausebutton;
	@ViewInject(id = R.id.playorpausetextview)
	private TextView playorpausetextview;
	@ViewInject(id = R.id.tasklayout)
	private LinearLayout tasklayout;
	@ViewInject(id = R.id.taskbutton)
	private ImageView taskbutton;
	@ViewInject(id = R.id.uploadlayout)
	private LinearLayout uploadlayout;
	@ViewInject(id = R.id.uploadbutton)
	private ImageView uploadbutton;
	@ViewInject(id = R.id.timeseekbar)
	private SeekBar timeSeekBar;
	@ViewInject(id = R.id.time)
	private TextView time;
	@ViewInject(id = R.id.totaltime)
	private TextView totaltime;
	private String singname; // 歌曲名
	private String playtype = "0"; // 绘本0歌曲1
	/**
	 * Mode passed in by the caller. "0" and "1" play the source audio, and "1" also offers the
	 * record button. Any other value plays a recording and offers reset and upload, and "3" makes
	 * upload submit the file directly.
	 */
	private String tag = "0";
	/**
	 * Forwarded to the upload screens. InitData forces it to "1" for tags "0" and "1" and to "0"
	 * for every other tag, so the incoming extra is always overwritten.
	 */
	private String upload = "0";
	private String urlString; // 绘本访问链接
	private String musicUrl;
	private String pureMusicUrl;
	private String wordUrl;
	private String sourceId;
	/**
	 * Path handed to MediaPlayer in onResume. For tags other than "2", "3" and "6", InitData
	 * overwrites it with musicFilepath. The reset button and the confirm dialog delete whatever
	 * file it names.
	 */
	private String recordFilepath; // 录音文件
	private String musicFilepath; // 音频文件
	private String listenFilepath;// 听文件
	private String wordFilepath;// 跟读文件
	/**
	 * Length in seconds taken from the extras, and only forwarded by the reset button. Playback
	 * uses maxprogree, which is measured from the file itself.
	 */
	private int length = 0; // 音频长度秒
	private String type; // 身份，2为家长
	private List<ClassVo> classVoList = new ArrayList<ClassVo>(); // 班级列表
	private List<StudentVo> studentVoList = new ArrayList<StudentVo>(); // 孩子列表
	private String stuId;
	// 当前Activity对象
	protected Context context;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	protected MediaPlayer mMediaPlayer = null;
	protected boolean isplay = false;
	/**
	 * Set only by a successful answerTask. Until then, back on tags "2", "3" and "6" shows
	 * close_Dialog instead of leaving.
	 */
	protected boolean isSave = false;// 保存后才能退出
	public Timer timer;
	/**
	 * Elapsed whole seconds shown on the seek bar. It is written by the timer thread and by the
	 * click handlers, and read by mHandler on the UI thread.
	 */
	int progress = 0;
	/**
	 * Track length in whole seconds, rounded up in onResume. It is also the seek bar maximum and
	 * the cap for progress.
	 */
	private int maxprogree = 0;
	private Handler mHandler;
	/**
	 * Message codes for mHandler. UPDATESEEK shows progress, ENDSEEK shows the full length, and
	 * PAUSE clicks the play/pause button only while playing.
	 */
	private static final int UPDATESEEK = 10;
	private static final int ENDSEEK = 11;
	private static final int PAUSE = 12;
	private TimerTask mTimerTask;
	// 防止手机休眠
	private PowerManager powerManager = null;
	/**
	 * Acquired in onResume and released in onPause, so the two calls stay paired across each
	 * visible period.
	 */
	private PowerManager.WakeLock wakeLock = null;

	protected String name;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// InitData must run before addLisener and baseInit: the listeners and initTitle read
		// playtype, tag, singname and type, which InitData fills from the extras.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.teach_audioplay_layout);
		context = this;

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen and CPU on while the page is in the foreground, so
		// playback is not cut off by sleep.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");

		InitData();
		addLisener();
		super.baseInit();

	}

	@Override
	protected void initTitle() {
		super.setBtnBack();
		// An empty song name falls back to a generic title chosen by playtype: "0" gives the
		// picture-book title and anything else the song title.
		if (TextUtils.isEmpty(singname)) {
			if (playtype.equals("0")) {
				setTitleContent("绘本");
			} else {
				setTitleContent("歌曲");
			}
		} else {
			setTitleContent(singname);
		}
	}

	@Override
	protected void titleBtnBack() {
		// Same guard as onBackPressed. The timer and player are stopped and released only when
		// actually leaving, and otherwise the confirm dialog decides.
		if (tag.equals("2") || tag.equals("3") || tag.equals("6")) {
			if (!isSave) {
				close_Dialog("您还未上传,确认要关闭吗？");
				return;
			}
		}
		stopTimer();
		releaseMedia();
		finish();
	}

	@SuppressLint({ "NewApi", "HandlerLeak", "SetJavaScriptEnabled" })
	private void InitData() {
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		type = userInfoVo.getType();
		Bundle bundle = getIntent().getExtras();
		// Every extra has a default, so a missing key leaves an empty string or "0" rather than
		// null. getExtras itself must not be null, since bundle is dereferenced directly.
		playtype = bundle.getString("playtype", "0");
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
		// Outside the recording tags ("2", "3", "6") there is no recording to review, so the
		// player plays the downloaded source audio instead.
		if (!(tag.equals("2") || tag.equals("3") || tag.equals("6"))) {
			recordFilepath = musicFilepath;
		}
		timeSeekBar.setOnSeekBarChangeListener(playChangel);

		// Tag "0": restart and play buttons only. The assign-task button shows only when type is
		// set and is not "2", so both an empty type and "2" hide it.
		if (tag.equals("0")) {
			upload = "1";
			talklayout.setVisibility(View.GONE);
			resetlayout.setVisibility(View.GONE);
			headlayout.setVisibility(View.VISIBLE);
			playorpauselayout.setVisibility(View.VISIBLE);
			uploadlayout.setVisibility(View.GONE);
			// 有身份才能出任务
			if (!TextUtils.isEmpty(type) && !type.equals("2")) {
				tasklayout.setVisibility(View.VISIBLE);
			} else {
				tasklayout.setVisibility(View.GONE);
			}
		} else if (tag.equals("1")) {
			upload = "1";
			talklayout.setVisibility(View.VISIBLE);
			if (playtype.equals("0")) {
				talktextview.setText("我要讲");
			} else {
				talktextview.setText("我要唱");
			}
			resetlayout.setVisibility(View.GONE);
			headlayout.setVisibility(View.GONE);
			playorpauselayout.setVisibility(View.VISIBLE);
			uploadlayout.setVisibility(View.GONE);
			if (TextUtils.isEmpty(type)) {
				tasklayout.setVisibility(View.VISIBLE);
			} else if (type.equals("2")) {
				tasklayout.setVisibility(View.GONE);
			} else {
				tasklayout.setVisibility(View.VISIBLE);
			}
		} else {
			// 录歌或录绘本 上传
			upload = "0";
			talklayout.setVisibility(View.GONE);
			resetlayout.setVisibility(View.VISIBLE);
			headlayout.setVisibility(View.GONE);
			playorpauselayout.setVisibility(View.VISIBLE);
			uploadlayout.setVisibility(View.VISIBLE);
			tasklayout.setVisibility(View.GONE);
		}
		// With playtype "0" and no file path there is nothing to play, so the play/pause button is
		// removed. onResume will still try to load the empty path and finish on failure.
		if (playtype.equals("0")) {
			if (TextUtils.isEmpty(recordFilepath)) {
				playorpauselayout.setVisibility(View.GONE);
			}
		}
		// Created on the main thread, so the messages posted by the timer thread are handled where
		// views may be touched.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == UPDATESEEK) {
					timeSeekBar.setProgress(progress);
					// Builds mm:ss digit by digit. For 125 s: 125/600 = 0, 125%600/60 = 2,
					// 125%60/10 = 0, 125%10 = 5, giving "02:05". From 6000 s upward the leading
					// part grows past one digit.
					time.setText(""
							+ progress
							/ 600
							+ ""
							+ progress % 600
							/ 60
							+ ":"
							+ progress % 60
							/ 10
							+ (progress % 10));
				} else if (msg.what == ENDSEEK) {
					// Sent on completion, so the bar and clock end at the full length rather than
					// at the last polled second.
					timeSeekBar.setProgress(maxprogree);
					time.setText(""
							+ maxprogree
							/ 600
							+ ""
							+ maxprogree % 600
							/ 60
							+ ":"
							+ maxprogree % 60
							/ 10
							+ (maxprogree % 10));
				} else if (msg.what == PAUSE) {
					// Reuses the button's click handler so the icon, label, timer and isplay all
					// change together.
					if (isplay) {
						playorpauselayout.performClick();
					}
				}
			}
		};

		// The web page is shown only for playtype "0"; otherwise a static image takes its place.
		if (playtype.equals("0")) {
			imageview.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);// 这里需要将JavaScript启用
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setDomStorageEnabled(true);
			JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(
					this);
			// The page's script reaches JavaScriptInterface.AndroidResult under the name
			// "AndroidFunction".
			webview.addJavascriptInterface(myJavaScriptInterface,
					"AndroidFunction");
			webview.setWebChromeClient(new WebChromeClient());
			if (!TextUtils.isEmpty(urlString)) {
				webview.loadUrl(urlString);
			} else {
				webview.loadUrl("http://www.edu-portal.example/menhu/");
			}

		} else {
			imageview.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
		}

	}

	private void addLisener() {
		headlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restart: rewinds the player, zeroes the shown progress at once, and starts
				// playback if it was paused.
				mMediaPlayer.seekTo(0);
				progress = 0;
				mHandler.sendEmptyMessage(UPDATESEEK);
				if (!isplay) {
					playorpauselayout.performClick();
				}
			}
		});

		talklayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recording needs a set type; an empty one means the user has no class yet, so the
				// toast is shown and nothing opens.
				if (TextUtils.isEmpty(type)) {
					showToast("亲,您还未加入班级,暂时无法体验!");
					return;
				}
				Intent intent;
				// playtype "0" opens TeachAudioRecordActivity and anything else opens
				// TeachAudioKGRecordActivity. The measured maxprogree is passed as length, and
				// this screen finishes so that only the recorder remains.
				if (playtype.equals("0")) {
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
				bundle.putString("playtype", playtype);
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
		});

		resetlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-record: the old recording is deleted before opening the recorder. The tag and
				// stuId are forwarded so that the new recording returns here in the same mode.
				File file = new File(recordFilepath);
				if (file.exists()) {
					file.delete();
				}
				Intent intent;
				// Tag "6" uses the plain recorder even when playtype is not "0".
				if (playtype.equals("0") || tag.equals("6")) {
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
				bundle.putString("playtype", playtype);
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
			public void onClick(View v) {
				try {
					// isplay decides the toggle: false starts the player and the 500 ms timer,
					// true pauses it and stops the timer.
					if (!isplay) {
						if (mMediaPlayer == null) {

							try {
								Toast.makeText(context, "播放器初始化失败", Toast.LENGTH_LONG).show();
							} catch (Exception e2) {
								e2.printStackTrace();
							}

						} else {
							mMediaPlayer.start();
							startTimer();
						}
						// On natural end the button returns to play, polling stops, progress
						// resets to 0 for the next start, and ENDSEEK pins the display at full
						// length.
						mMediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										try {
											playorpausebutton
													.setImageResource(R.drawable.teach_play);
											playorpausetextview.setText("播放");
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
						playorpausebutton
								.setImageResource(R.drawable.teach_pause);
						playorpausetextview.setText("暂停");

					} else if (mMediaPlayer != null) {
						mMediaPlayer.pause();
						stopTimer();
						isplay = false;
						playorpausebutton
								.setImageResource(R.drawable.teach_play);
						playorpausetextview.setText("播放");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		tasklayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same check as the record button: without a type there is no class to assign a
				// task to.
				if (TextUtils.isEmpty(type)) {
					showToast("亲,您还未加入班级,暂时无法体验!");
					return;
				}
				// 布置任务
				getClassInfo();
			}
		});

		uploadlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tag "3" uploads the file and submits it as an answer. Other tags go on to a
				// picker: type "2" picks children, and any other type picks classes.
				if (tag.equals("3")) {
					try {
						uploadAudio();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// 布置作业
					if (type.equals("2")) {
						getChildrenInfo();
					} else {
						getClassInfo();
					}
				}

			}
		});
	}

	/**
	 * Bridge object exposed to the page's script. Its methods are called from the page, not from
	 * the main thread, so AndroidResult only builds an Intent and starts an activity.
	 */
	public class JavaScriptInterface {
		Context context;

		JavaScriptInterface(Context c) {
			context = c;
		}

		@JavascriptInterface
		public void AndroidResult(final String resultString) {
			Logger.v("xdyLog.Result", resultString);
			// Expects a JSON object. Only a non-empty "url" field acts: it opens MyWebView titled
			// with the song name. Malformed JSON is caught and logged.
			if (!TextUtils.isEmpty(resultString)) {
				try {
					JSONObject jsonObject = JSONObject
							.parseObject(resultString);
					if (jsonObject.containsKey("url")) {
						String urlString = jsonObject.getString("url");
						if (!TextUtils.isEmpty(urlString)) {
							Intent intent = new Intent(
									TeachAudioPlayActivity.this, MyWebView.class);
							intent.putExtra("url", urlString);
							intent.putExtra("title", singname);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (tag.equals("2") || tag.equals("3") || tag.equals("6")) {
			if (!isSave) {
				close_Dialog("您还未上传,确认要关闭吗？");
				return;
			}
		}
		stopTimer();
		releaseMedia();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Reached after any finish(), including the ones from the dialogs and the upload
		// callbacks, so the timer and player are released here even when those paths skip
		// titleBtnBack.
		super.onDestroy();
		Logger.v("xdyLog.Show", "onDestroy");
		stopTimer();
		releaseMedia();
	}

	@Override
	public void onPause() {
		// Pairs with the acquire in onResume.
		wakeLock.release();
		super.onPause();
	}

	@SuppressLint("ShowToast")
	@Override
	protected void onResume() {
		wakeLock.acquire();
		super.onResume();
		Logger.v("xdyLog.Show", "onResume");

		try {
			// The player is built only when none exists. onPause does not release it, so coming
			// back keeps the position; after releaseMedia a fresh one is built from the start.
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();

				/*
				 * 装载录音文件。
				 */
				mMediaPlayer.setDataSource(recordFilepath);
				mMediaPlayer.prepare();
				int duration = mMediaPlayer.getDuration();
				// Rounds milliseconds up to whole seconds: 61000 ms gives 61, and 61500 ms gives
				// 62.
				if (duration % 1000 == 0) {
					maxprogree = duration / 1000;
				} else {
					maxprogree = duration / 1000 + 1;
				}
				Logger.v("xdyLog.Show", "duration:" + duration
						+ "  maxprogree:" + maxprogree);
				timeSeekBar.setMax(maxprogree);
				timeSeekBar.setProgress(progress);
				totaltime.setText("" + maxprogree / 600 + "" + maxprogree
						% 600 / 60 + ":" + maxprogree % 60 / 10
						+ (maxprogree % 10));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure to load or prepare the file, including an empty path, closes the screen.
			Toast.makeText(context, "加载失败", 5000).show();
			finish();
		}
	}

	protected void releaseMedia() {
		// Stops twice with 100 ms pauses on the calling thread, then resets and releases. Each
		// stop is wrapped so that a failed stop does not skip release. Nulling the field lets
		// onResume and the listeners see there is no player.
		if (mMediaPlayer != null) {
			/*
			 * 如果正在播放，则停止。
			 */
			try {
				mMediaPlayer.setOnErrorListener(null);
				mMediaPlayer.setOnInfoListener(null);
				mMediaPlayer.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
				Logger.v("xdyLog.Show", "stop error!!");
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException ex1) {
				Logger.v("xdyLog.Show", "sleep for second stop error!!");
			}
			try {
				mMediaPlayer.stop();
			} catch (Exception ex) {
				Logger.v("xdyLog.Show", "stop fail2");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex1) {
				Logger.v("xdyLog.Show", "sleep for reset error Error");
			}
			mMediaPlayer.reset();

			/*
			 * 释放。
			 */
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(alert);

		builder.setTitle("提示");

		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming discards the unsent recording before closing. The timer and
						// player are released in onDestroy.
						File file = new File(recordFilepath);
						if (file.exists()) {
							file.delete();
						}
						TeachAudioPlayActivity.this.finish();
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

	/**
	 * 播放音频的时间变化
	 * */
	private void startTimer() {
		// A new Timer is created on each start, so stopTimer must run before every start;
		// otherwise the old Timer would be left unreferenced and still polling.
		timer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (mMediaPlayer == null)
					return;
				// Position 0 is skipped, so the display is not reset while the player has not yet
				// advanced.
				int msec = mMediaPlayer.getCurrentPosition();
				if (msec != 0) {
					// Shows the second currently in progress: 2300 ms becomes 2 + 1 = 3, capped at
					// maxprogree so it never passes the bar's end.
					progress = msec / 1000;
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

	/**
	 * Safe to call repeatedly, since each part is cancelled only if present and then nulled.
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

	private void getClassInfo() {
		// 获取班级列表信息
		classVoList = userInfoVo.getClassList();
		if (null == classVoList || classVoList.size() <= 0) {
			BusinessApi busA = new BusinessApi();
			busA.classListAction(userInfoVo.getUid(), null, "1",
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("正在获取班级信息......");
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							getWaitDialog().dismiss();
							String data = ErrorCode.getData(
									getBaseContext(), t);
							if (TextUtils.isEmpty(data)) {
								Logger.v("xdyLog.Rev", "data为空");
								showToast("服务器繁忙,请稍候再试!");
								return;
							}
							String revString = null;
							try {
								revString = URLDecoder.decode(data, "utf-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							Logger.v("xdyLog.Rev", "获取班级信息" + revString);
							// The decoded reply "0" or empty is an error and "[]" means no
							// classes. Anything else is parsed as a ClassVo array and opens
							// TeachUploadActivity with the current tag as uploadtype.
							if (!TextUtils.isEmpty(revString)
									&& !revString.equals("0")) {
								if (revString.equals("[]")) {
									showToast("无班级信息");
								} else {
									classVoList = JSON.parseArray(revString,ClassVo.class);
									userInfoVo.setClassList(classVoList);
									Intent intent = new Intent(TeachAudioPlayActivity.this, TeachUploadActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("paintName", singname);
									bundle.putString("paintType", playtype);
									bundle.putString("videoUrl", musicUrl);
									bundle.putString("videoType", "2");
									bundle.putString("sourceId", sourceId);
									bundle.putString("uploadtype", tag);
									bundle.putString("pureMusicUrl",pureMusicUrl);
									bundle.putString("wordUrl", wordUrl);
									bundle.putString("upload", upload);
									bundle.putString("recordFilepath",recordFilepath);
									bundle.putSerializable("classVoList",(Serializable) classVoList);
									intent.putExtras(bundle);
									startActivity(intent);
									finish();
								}
							} else {
								showToast("获取班级出错,请稍候再试");
							}

						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().dismiss();
							showToast("服务器繁忙,请稍候再试!");
							// On network failure this reuses the back logic, so recording tags
							// that are not yet saved show the discard dialog instead of closing.
							titleBtnBack();
						}
					});
		} else {
			Intent intent = new Intent(TeachAudioPlayActivity.this,
					TeachUploadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("paintName", singname);
			bundle.putString("paintType", playtype);
			bundle.putString("videoUrl", musicUrl);
			bundle.putString("videoType", "2");
			bundle.putString("pureMusicUrl", pureMusicUrl);
			bundle.putString("wordUrl", wordUrl);
			bundle.putString("sourceId", sourceId);
			bundle.putString("uploadtype", tag);
			bundle.putString("upload", upload);
			bundle.putString("recordFilepath", recordFilepath);
			bundle.putSerializable("classVoList", (Serializable) classVoList);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	private void getChildrenInfo() {
		// 获取学生列表信息
		studentVoList = userInfoVo.getStudentList();
		if (null == studentVoList || studentVoList.size() <= 0) {
			BusinessApi busA = new BusinessApi();
			busA.childrenListAction(userInfoVo.getUid(), null, null,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("正在获取孩子信息......");
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							getWaitDialog().dismiss();
							String data = ErrorCode.getData(
									getBaseContext(), t);
							if (TextUtils.isEmpty(data)) {
								Logger.v("xdyLog.Rev", "data为空");
								showToast("服务器繁忙,请稍候再试!");
								return;
							}
							String revString = null;
							try {
								revString = URLDecoder.decode(data, "utf-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							Logger.v("xdyLog.Rev", "获取孩子信息" + revString);
							if (!TextUtils.isEmpty(revString)
									&& !revString.equals("0")) {
								if (revString.equals("[]")) {
									showToast("无孩子信息");
								} else {
									studentVoList = JSON.parseArray(revString,
											StudentVo.class);
									userInfoVo.setStudentList(studentVoList);
									Intent intent = new Intent(
											TeachAudioPlayActivity.this,
											TeachUploadStuActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("paintName", singname);
									bundle.putString("paintType", playtype);
									bundle.putString("videoUrl", musicUrl);
									bundle.putString("videoType", "2");
									bundle.putString("sourceId", sourceId);
									bundle.putString("uploadtype", tag);
									bundle.putString("upload", upload);
									bundle.putString("recordFilepath",
											recordFilepath);
									bundle.putSerializable("studentVoList",
											(Serializable) studentVoList);
									intent.putExtras(bundle);
									startActivity(intent);
									finish();
								}
							} else {
								showToast("获取孩子信息出错,请稍候再试");
								// Unlike the class version, an error reply here also closes the
								// screen.
								finish();
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().dismiss();
							showToast("服务器繁忙,请稍候再试!");
							titleBtnBack();
						}
					});
		} else {
			Intent intent = new Intent(TeachAudioPlayActivity.this,
					TeachUploadStuActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("paintName", singname);
			bundle.putString("paintType", playtype);
			bundle.putString("videoUrl", musicUrl);
			bundle.putString("videoType", "2");
			bundle.putString("sourceId", sourceId);
			bundle.putString("uploadtype", tag);
			bundle.putString("upload", upload);
			bundle.putString("recordFilepath", recordFilepath);
			bundle.putSerializable("studentVoList",
					(Serializable) studentVoList);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	private void uploadAudio() throws FileNotFoundException {
		File file = new File(recordFilepath);
		// The recording must still exist on disk; a missing file shows a toast and stops before
		// any request.
		if (!file.exists()) {
			showToast("音频文件不存在");
			return;
		}
		AlbumApi albumApi = new AlbumApi();
		albumApi.upload(userInfoVo.getUid(), "3", file,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						String tipString = "正在上传音频...";
						getWaitDialog().setMessage(tipString);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().dismiss();
						if (!ErrorCode.isError(TeachAudioPlayActivity.this, t)) {
							String data = ErrorCode.getData(t);
							if (!TextUtils.isEmpty(data)) {
								// The uploaded file's address is read from the "photoUrl" field of
								// the reply data and then submitted as the answer.
								String url = JSON.parseObject(data).getString(
										"photoUrl");
								answerTask(url);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().dismiss();
						showToast("网络超时,请稍候再试");
					}

				});

	}

	/**
	 * Submits the uploaded url against sourceId and stuId. On success it sets isSave, so the back
	 * guard no longer triggers, and returns RESULT_OK to the caller.
	 */
	public void answerTask(String url) {
		PaintApi api = new PaintApi();
		api.answerTaskAction(this, userInfoVo.getEcode(), singname, playtype,
				url, "2", sourceId, stuId, new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在提交作业...");
						// The wait dialog cannot be dismissed by touching outside while the
						// submission is in flight.
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().cancel();
						if (!ErrorCode.isError(TeachAudioPlayActivity.this, t)) {
							showToast("提交作业成功!");
							isSave = true;
							setResult(Activity.RESULT_OK);
							finish();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
						showToast("网络超时,请稍候再试");
					}
				});
	}

	SeekBar.OnSeekBarChangeListener playChangel = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// Only releasing the thumb seeks: the bar is in seconds, so it is multiplied by 1000 for
		// seekTo. The timer then keeps the bar in step while playing.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 获取当前进度
			int pro = seekBar.getProgress();
			mMediaPlayer.seekTo(pro * 1000);
			time.setText("" + pro / 600 + "" + pro % 600 / 60 + ":" + pro % 60
					/ 10 + "" + pro % 10);
		}

	};

}
