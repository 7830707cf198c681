/*
 * Records the user singing or reading over a backing track while lyrics are highlighted in step
 * with playback. InitData reads the launch extras and falls back between the two audio files when
 * one is missing. It then parses the lyrics, builds the recorder and two players (accompaniment
 * and original vocal), and starts a 100 ms timer. The timer thread reads the accompaniment
 * player's position and posts messages to a main-thread Handler, which moves the seek bar, the
 * time text and the two lyric lines. The isStart flag gates the timer work and the back actions,
 * and Finish releases the recorder and hands every path to TeachAudioPlayActivity.
 */
package com.renlario.im.ui.teach.song;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvalio.common.PermissionUtils;
import com.torvalio.common.Utilities;
import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.teach.song.LrcInfo;
import com.renlario.im.vo.teach.song.WordInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我要唱的录音界面
 * 
 */
@ContentView(R.layout.teach_audiorecord_layout)
public class TeachAudioKGRecordActivity extends BaseActivity {

	private Context context;

	private String musicUrl;
	private String musicFilepath;
	private String pureMusicUrl;
	private String listenFilepath;
	private String wordUrl;
	private String wordFilepath;
	@ViewInject(R.id.videoimage)
	private ImageView videoimage;
	@ViewInject(R.id.imageview)
	private ImageView imageview;
	@ViewInject(R.id.totaltime)
	private TextView totaltime;
	@ViewInject(R.id.timeseekbar)
	private SeekBar timeSeekBar;
	int progress = 0;
	@ViewInject(R.id.time)
	private TextView time;
	@ViewInject(R.id.resetlayout)
	private LinearLayout resetlayout;
	@ViewInject(R.id.resetbutton)
	private ImageView resetbutton;
	@ViewInject(R.id.beginorfinishlayout)
	private LinearLayout beginorfinishlayout;
	@ViewInject(R.id.beginorfinishbutton)
	private ImageView beginorfinishbutton;
	@ViewInject(R.id.beginorfinishtextview)
	private TextView beginorfinishtextview;
	@ViewInject(R.id.listenlayout)
	private RelativeLayout listenlayout;
	@ViewInject(R.id.listenbutton)
	private ImageView listenbutton;
	@ViewInject(R.id.listentextview)
	private TextView listentextview;
	@ViewInject(R.id.webview)
	private WebView webview;
	private String playtype = "1";// 0为跟读 1为唱歌
	/**
	 * Only "3" changes behaviour here: initTitle then shows singname instead of a fixed title.
	 */
	private String tag = "2";
	private int length = 0;
	private String stuId;
	// 录音的
	private String recordFilepath;
	private com.torvalio.common.MR_Audio mr_Audio;
	private MR_AudioPlay yuanChang_Mr_AudioPlay;// 原唱
	private MR_AudioPlay banChang_Mr_AudioPlay;// 伴唱
	/**
	 * True only between a successful recorder start and Finish or a reset; both back actions check
	 * it before discarding the recording.
	 */
	private Boolean isStart;// 是否开始录制
	private Boolean isEnd;// 是否录制完成
	private String sourceId;
	@ViewInject(R.id.musicPlay_tv1)
	private TextView tv1;
	@ViewInject(R.id.musicPlay_tv2)
	private TextView tv2;
	@ViewInject(R.id.musicPlay_tvRel)
	private RelativeLayout musicPlay_tvRel;
	private String urlString, singname;
	/**
	 * Accompaniment length in whole seconds; it sets the seek bar maximum and the timer's end
	 * limit.
	 */
	private int audiomaxprogree = 0;

	// 改变原唱和伴唱
	private boolean isYuanChang = false;
	private float vol = 1.0f;

	public Timer timer = new Timer(true);
	private TimerTask mTimerTask;

	/**
	 * Counts 100 ms timer ticks while recording, and is held at 0 while not recording.
	 */
	public int m_nTime = 0;
	/**
	 * Last whole second pushed to the time text, so the UI is refreshed once per second rather
	 * than every tick.
	 */
	private int secondTime = 0;
	private long currentPosition;
	private List<LrcInfo> list;
	/**
	 * Index of the next lyric sentence to show; the sentence being highlighted is this value minus
	 * one, or 0 before any has been shown.
	 */
	private int currentSentence_index = 0;
	private int currentWord_index;
	/**
	 * Number of characters of the current sentence highlighted so far, built up from word lengths.
	 */
	private int showWord_index;
	private int currentWordTime;// 当前的单词
	private int currentSectanceTime;// 当前的句子

	/**
	 * Message codes posted from the timer thread to mHandler, so view updates happen on the main
	 * thread.
	 */
	private final static int CHNAGE_SECTANCE = 21;
	private final static int CHNAGE_TIME = 22;
	private final static int CHNAGE_WORD = 23;
	private final static int CHNAGE_END = 24;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不锁屏 长亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		// InitData may call finish() and return early when no audio file exists; the rest of
		// onCreate still runs after that.
		InitData();
		addLisener();
		super.baseInit();
	}

	@Override
	protected void initTitle() {
		super.setBtnBack();
		// Reading mode gets a fixed title; in singing mode, tag "3" shows the song name.
		if (playtype.equals("0")) {
			setTitleContent("我要讲");
		} else {
			if (tag.equals("3")) {
				// 唱歌作品
				setTitleContent(singname);
			} else {
				setTitleContent("我要唱");
			}
		}
	}

	/**
	 * 顶部的返回 按钮
	 */
	protected void titleBtnBack() {
		if (isStart) {
			close_Dialog("您的录音还未上传，确定要关闭吗?");
		} else {
			File localFIle = new File(recordFilepath);
			if (localFIle.exists()) {
				localFIle.delete();
			}
			finish();
		}
	}

	private void InitData() {
		Bundle b = getIntent().getExtras();
		// Every string extra falls back to a default when absent, and length defaults to 300.
		playtype = b.getString("playtype") == null ? "1" : b
				.getString("playtype");
		tag = b.getString("tag") == null ? "2" : b.getString("tag");
		singname = b.getString("singname") == null ? "" : b
				.getString("singname");
		urlString = b.getString("urlString") == null ? "" : b
				.getString("urlString");
		sourceId = b.getString("sourceId") == null ? "" : b
				.getString("sourceId");

		musicFilepath = b.getString("musicFilepath") == null ? "" : b
				.getString("musicFilepath");
		musicUrl = b.getString("musicUrl") == null ? "" : b
				.getString("musicUrl");
		listenFilepath = b.getString("listenFilepath") == null ? "" : b
				.getString("listenFilepath");
		pureMusicUrl = b.getString("pureMusicUrl") == null ? "" : b
				.getString("pureMusicUrl");
		wordFilepath = b.getString("wordFilepath") == null ? "" : b
				.getString("wordFilepath");
		wordUrl = b.getString("wordUrl") == null ? "" : b.getString("wordUrl");
		length = b.getInt("length", 300);
		stuId = b.getString("stuId")==null?"":b.getString("stuId");
		isStart = isEnd = false;
		// Reading mode swaps the cover and lyric area for a JavaScript-enabled web page and hides
		// the vocal toggle; otherwise the lyric lines are shown.
		if (playtype.equals("0")) {
			videoimage.setVisibility(View.GONE);
			imageview.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			listenlayout.setVisibility(View.GONE);
			WebSettings settings = webview.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			if (!TextUtils.isEmpty(urlString)) {
				webview.loadUrl(urlString);
			} else {
				webview.loadUrl("http://www.school-portal.example/menhu/");
			}
		} else {
			videoimage.setVisibility(View.VISIBLE);
			imageview.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
			listenlayout.setVisibility(View.VISIBLE);
			musicPlay_tvRel.setVisibility(View.VISIBLE);
		}
		File fileMusic = new File(musicFilepath);
		File fileListen = new File(listenFilepath);
		// At least one of the two audio files must exist; otherwise the screen closes.
		if (fileMusic.exists() || fileListen.exists()) {
		} else {
			showToast("歌曲文件不存在!");
			finish();
			return;
		}
		// A missing file is replaced by the other, so both players get a path that exists. If only
		// musicFilepath exists, both players load that same file.
		if (!fileListen.exists()) {
			listenFilepath = musicFilepath;
		}
		if (!fileMusic.exists()) {
			musicFilepath = listenFilepath;
		}

		// 歌词
		try {
			// Lyrics are parsed only when a path is given. A parse failure leaves list null, and
			// getWordPosition and updateSectance then skip all lyric work.
			if (!"".equals(wordFilepath)) {
				list = Analysis.readLRC(wordFilepath);
				Collections.sort(list, new ComparatorValues());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 录音
		recordFilepath = getPatch("record") + createFilePath() + ".m4a";
		mr_Audio = new com.torvalio.common.MR_Audio(context, recordFilepath);
		banChang_Mr_AudioPlay = new MR_AudioPlay(context, musicFilepath);
		yuanChang_Mr_AudioPlay = new MR_AudioPlay(context, listenFilepath);
		mr_Audio.onResume();
		banChang_Mr_AudioPlay.onResume();
		yuanChang_Mr_AudioPlay.onResume();

		// Milliseconds become whole seconds, printed digit by digit as mm:ss. For 185 s the digits
		// are 185/600=0, 185%600/60=3, 185%60/10=0 and 185%10=5, giving "03:05".
		audiomaxprogree = banChang_Mr_AudioPlay.getDuration() / 1000;
		totaltime.setText((audiomaxprogree / 600) + ""
				+ (audiomaxprogree % 600 / 60) + ":"
				+ (audiomaxprogree % 60 / 10) + "" + (audiomaxprogree % 10));
		timeSeekBar.setMax(audiomaxprogree);
		// The seek bar only shows progress; user input on it is turned off.
		timeSeekBar.setEnabled(false);
		timeSeekBar.setClickable(false);
		timeSeekBar.setSelected(false);
		timeSeekBar.setFocusable(false);
		timeSeekBar.setProgress(progress);
		// A no-argument Handler binds to the current thread's looper, here the main thread, so the
		// messages posted by the timer task touch views safely.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CHNAGE_SECTANCE:
					Bundle data = msg.getData();
					if (data != null) {
						// Uses the sentence index carried in the message rather than the shared
						// field, which the timer thread may have advanced since.
						currentSectanceTime = data.getInt("currentSentence_index", currentSentence_index);
					}
					updateSectance(currentSectanceTime);
					break;
				case CHNAGE_TIME:
					timeSeekBar.setProgress(secondTime);
					time.setText((secondTime / 600)
							+ ""
							+ (secondTime % 600 / 60)
							+ ":"
							+ (secondTime % 60 / 10)
							+ ""
							+ (secondTime % 10));
					break;
				case CHNAGE_WORD:
					Bundle data1 = msg.getData();
					if (data1 != null) {
						currentWordTime = data1.getInt("showWord_index", showWord_index);
					}
					updateWord(currentWordTime);
					break;
				case CHNAGE_END:
					// Simulates a tap on the start/finish control, so the end of the track goes
					// through the same permission check and Finish path as a user tap.
					beginorfinishlayout.performClick();
					break;
				}
			}
		};
		// The timer starts at once and runs for the whole activity, but it only zeroes the
		// counters until isStart is true.
		BeginTime();
	}

	private void addLisener() {
		// Switching to the video screen needs microphone, camera and storage permission. It
		// forwards the song extras and closes this screen.
		videoimage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 进入摄像界面
				PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
					@Override
					public void success() {
						Intent intent = new Intent(TeachAudioKGRecordActivity.this, TeachVideoKGRecordActivity.class);
						Bundle extras = new Bundle();
						extras.putString("singname", singname);
						extras.putString("sourceId", sourceId);
						extras.putString("playtype", playtype);
						extras.putString("musicUrl", musicUrl);
						extras.putString("musicFilepath", musicFilepath);
						extras.putString("pureMusicUrl", pureMusicUrl);
						extras.putString("listenFilepath", listenFilepath);
						extras.putString("wordUrl", wordUrl);
						extras.putString("wordFilepath", wordFilepath);
						extras.putString("tag", tag);
						extras.putString("stuId", stuId);
						intent.putExtras(extras);
						startActivity(intent);
						finish();
					}

					@Override
					public void fail(String error) {
						showToast(error);
					}
				});
			}
		});
		resetlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// While recording, the recorder and both players are paused and the players
				// rewound to 0. The counters and lyric state below are cleared in every case.
				if (isStart) {
					isStart = false;
					mr_Audio.onPause();
					banChang_Mr_AudioPlay.onPause();
					yuanChang_Mr_AudioPlay.onPause();
					banChang_Mr_AudioPlay.seekTo(0);
					yuanChang_Mr_AudioPlay.seekTo(0);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Zeroing the sentence and word counters makes getWordPosition start again from
				// the first lyric sentence.
				isEnd = false;
				timeSeekBar.setProgress(0);
				time.setText("00:00");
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
				// Redraws the first lyric line without any highlight.
				updateSectance(0);
				updateWord(0);
				beginorfinishbutton.setImageResource(R.drawable.teach_begin);
				beginorfinishtextview.setText("开始录制");
			}
		});
		beginorfinishlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Permission is checked on every tap; on success the tap starts or finishes
				// depending on isStart.
				PermissionUtils.checkPermission(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.CheckResult() {
					@Override
					public void success() {
						if (!isStart) {
							Begin();
						} else {
							Finish();
						}
					}
					@Override
					public void fail(String error) {
						showToast(error);
					}
				});

			}
		});
		listenlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both players keep running and only their volumes swap, so switching between
				// original vocal and accompaniment keeps the place in the song.
				if (isYuanChang) {
					listenbutton.setImageResource(R.drawable.teach_yuanchang);
					listentextview.setText("原唱");
					isYuanChang = false;
					banChang_Mr_AudioPlay.setVolume(vol);
					yuanChang_Mr_AudioPlay.setVolume(0);
				} else {
					listenbutton.setImageResource(R.drawable.teach_banchang);
					listentextview.setText("伴唱");
					isYuanChang = true;
					banChang_Mr_AudioPlay.setVolume(0);
					yuanChang_Mr_AudioPlay.setVolume(vol);
				}
			}
		});
	}

	/**
	 * Volumes are set before starting so that only the selected track is heard. Both players start
	 * before the recorder. isStart is set only when mr_Audio.start() returns true, so if that
	 * fails the players still run but the timer stays idle and the button is unchanged.
	 */
	private void Begin() {
		try {
			if (isYuanChang) {
				banChang_Mr_AudioPlay.setVolume(0);
				yuanChang_Mr_AudioPlay.setVolume(vol);
			} else {
				banChang_Mr_AudioPlay.setVolume(vol);
				yuanChang_Mr_AudioPlay.setVolume(0);
			}
			banChang_Mr_AudioPlay.start();
			yuanChang_Mr_AudioPlay.start();
			if (mr_Audio.start()) {
				isStart = true;
				beginorfinishbutton
						.setImageResource(R.drawable.teach_finish);
				beginorfinishtextview.setText("完成录制");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * stop() is skipped once isEnd is already true. The recorder is ended and nulled, so onDestroy
	 * does not end it again.
	 */
	private void Finish() {
		if (!isEnd) {
			mr_Audio.stop();
		}
		mr_Audio.end();
		mr_Audio = null;
		Logger.v("xdyLog.Show", "录音完成,跳转到保存界面");
		isStart = false;
		isEnd = true;
		beginorfinishbutton.setImageResource(R.drawable.teach_begin);
		beginorfinishtextview.setText("开始录制");
		finishRecord();
	}

	/**
	 * The task runs every 100 ms on the Timer's own daemon thread, separate from the main thread.
	 */
	private void BeginTime() {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (!isStart) {
					m_nTime = 0;
					secondTime = 0;
				} else {
					// Lyric timing and elapsed seconds both follow the accompaniment player's
					// position in milliseconds.
					currentPosition = banChang_Mr_AudioPlay.getPosition();
					if(currentPosition>0){
						getWordPosition(currentPosition);
					}
					int position = (int) currentPosition / 1000;
					// The timer ticks every 100 ms, so m_nTime counts tenths of a second and
					// audiomaxprogree * 10 is the track length in tenths. For a 180 s track the
					// end message goes out on the 1801st tick while recording.
					if (m_nTime > audiomaxprogree * 10) {
						mHandler.sendEmptyMessage(CHNAGE_END);
					} else {
						// The time text is only refreshed when the whole second changes. Second 0
						// and anything past the track length are skipped.
						if (position != 0 && secondTime != position && position <= audiomaxprogree) {
							secondTime = position;
							mHandler.sendEmptyMessage(CHNAGE_TIME);
						}
					}
					// The tick count advances only while recording, after the end check.
					m_nTime++;
				}
			}
		};
		timer.schedule(mTimerTask, 0, 100);
	}

	/**
	 * Cancelling stops the whole timer, so BeginTime cannot schedule on it again; any exception is
	 * ignored.
	 */
	private void EndTime() {
		m_nTime = 0;
		progress = 0;
		try {
			timer.cancel();
		} catch (Exception e) {

		}
	}

	/**
	 * 系统返回键
	 */
	@Override
	public void onBackPressed() {
		// Same rule as the title back button: confirm while recording, otherwise delete any
		// recorded file and close.
		if (isStart) {
			close_Dialog("您的录音还未上传，确定要关闭吗?");
		} else {
			File localFIle = new File(recordFilepath);
			if (localFIle.exists()) {
				localFIle.delete();
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the players and, unless Finish already did, the recorder. Then the timer is
		// stopped.
		if (banChang_Mr_AudioPlay != null) {
			banChang_Mr_AudioPlay.end();
		}
		if (yuanChang_Mr_AudioPlay != null) {
			yuanChang_Mr_AudioPlay.end();
		}
		if (mr_Audio != null) {
			mr_Audio.end();
		}
		EndTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void finishRecord() {
		// 转到结束页面
		try {
			// Passes the recorded file and all source and mode extras to the playback screen. This
			// screen closes whether or not the launch succeeds.
			Intent intent = new Intent(this, TeachAudioPlayActivity.class);
			Bundle extras = new Bundle();
			extras.putString("recordFilepath", recordFilepath);
			extras.putString("musicUrl", musicUrl);
			extras.putString("musicFilepath", musicFilepath);
			extras.putString("pureMusicUrl", pureMusicUrl);
			extras.putString("listenFilepath", listenFilepath);
			extras.putString("wordUrl", wordUrl);
			extras.putString("wordFilepath", wordFilepath);
			extras.putString("singname", singname);
			extras.putString("urlString", urlString);
			extras.putString("sourceId", sourceId);

			extras.putInt("length", length);
			extras.putString("playtype", playtype);
			extras.putString("tag", tag);
			extras.putString("stuId", stuId);
			intent.putExtras(extras);
			startActivityForResult(intent, 1);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Confirming stops the timer, deletes the partial recording and closes the screen; the
	 * recorder and players are released later in onDestroy. Cancel only dismisses the dialog.
	 */
	protected void close_Dialog(String string) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(string);
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						try {
							timer.cancel();
							File localFIle = new File(recordFilepath);
							if (localFIle.exists()) {
								localFIle.delete();
							}
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							finish();
						}
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 根据UUID和时间戳创建文件名
	 */
	private String createFilePath() {
		// The UUID keeps names unique even within the same second, and the yyyyMMddHHmmss
		// timestamp follows an underscore.
		String fileName = Utilities.getUUID() + "_";

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		fileName += dateFormat.format(new Date());
		return fileName;
	}

	/**
	 * Builds a folder path under the external storage root, ending in the given subfolder and a
	 * slash, and creates the folder if it is missing. On IOException it returns an empty string.
	 */
	private String getPatch(String string) {
		String path = "";
		try {
			path = Environment.getExternalStorageDirectory()
					.getCanonicalFile().getAbsolutePath()
					+ "/qimingxing/"
					+ string
					+ "/";
			File filePatch = new File(path);
			if (!filePatch.exists())
				filePatch.mkdirs();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 根据进度展示歌词
	 * 
	 * @param position
	 */
	private void getWordPosition(long position) {
		// The 500 ms lead shows lyrics half a second early. A sentence timed at 12000 ms appears
		// when the player reaches 11500 ms.
		position += 500;
		try {
			if (list != null) {
				// At most one sentence advances per tick. The message carries the index before the
				// increment, and the word counters restart for the new sentence.
				if (currentSentence_index < list.size()
						&& position >= list.get(currentSentence_index)
								.getLrc_time().intValue()) {
					// 发送消息给显示句子
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putInt("currentSentence_index", currentSentence_index);
					msg.setData(data);
					msg.what = CHNAGE_SECTANCE;
					mHandler.sendMessage(msg);
					currentSentence_index++;
					currentWord_index = 0;
					showWord_index = 0;
				}
				// At most one word is highlighted per tick. showWord_index adds up character
				// counts, so the words "ab" and "cde" give 2 and then 5.
				if (currentSentence_index <= list.size()) {
					int thisSectance_index = 0;
					if (currentSentence_index > 0) {
						thisSectance_index = currentSentence_index - 1;
					}
					List<WordInfo> thisSectance = list.get(
							thisSectance_index).getLrc();
					if (thisSectance != null
							&& currentWord_index < thisSectance
									.size()) {
						WordInfo word = thisSectance
								.get(currentWord_index);
						if (position >= word.getTime().intValue()) {
							showWord_index += word.getWord()
									.length();
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putInt("showWord_index", showWord_index);
							msg.setData(data);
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

	/**
	 * Even sentence indexes go to tv1 and odd ones to tv2, so consecutive lines alternate between
	 * the two views. Each new line starts white.
	 */
	private void updateSectance(int sentenceTime) {
		try {
			if (list != null) {
				if (sentenceTime % 2 == 0) {
					tv1.setText(list.get(sentenceTime).getInfo());
					tv1.setTextColor(getResources().getColor(R.color.white));
				} else {
					tv2.setText(list.get(sentenceTime).getInfo());
					tv2.setTextColor(getResources().getColor(R.color.white));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads currentSentence_index when the message is handled, to find which line to colour. The
	 * first currentWordTime characters are shown yellow.
	 */
	private void updateWord(int currentWordTime) {
		try {
			int thisSectance_index = 0;
			if (currentSentence_index > 0) {
				thisSectance_index = currentSentence_index - 1;
			}
			// The span end may reach the line length, so the last word is coloured too.
			if (currentWordTime <= list.get(thisSectance_index)
					.getInfo().length()) {
				SpannableString bool = new SpannableString(list.get(
						thisSectance_index).getInfo());
				bool.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.yellow)), 0, currentWordTime,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The same even/odd split as updateSectance keeps the highlight on the view that
				// holds the line. The other view, holding the previous line, is turned yellow.
				if (thisSectance_index % 2 == 0) {
					tv1.setText(bool);
					tv2.setTextColor(getResources()
							.getColor(R.color.yellow));
				} else {
					tv2.setText(bool);
					tv1.setTextColor(getResources()
							.getColor(R.color.yellow));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
