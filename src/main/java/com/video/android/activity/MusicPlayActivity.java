/*
 * Plays a backing track and an original vocal track through KGeAudioPlayOrRecord while it records
 * the singer to an AAC file, and shows the lyrics, elapsed time and a volume meter. A 100 ms
 * TimerTask reads the player's position and peak amplitude on the timer thread and sends message
 * codes to mHandler, which updates the views on the main thread. Lyric progress lives in
 * currentSentence_index, currentWord_index and showWord_index, which getWordPosition advances and
 * updateSectance and updateWord display. Finishing hands the recording path, the three input paths
 * and an averaged score to MR_AudioSaveActivity. Switching to video or confirming close deletes
 * the recording, and onPause discards the player so each visit starts fresh.
 */
package com.video.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevan.android.activity.SystemBasicActivity;
import com.ellevan.android.activity.MR_AudioSaveActivity;
import com.video.android.entity.LrcInfo;
import com.renlario.im.vo.teach.song.WordInfo;
import com.video.android.kgeplayer.KGeAudioPlayOrRecord;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.Analysis;
import com.video.android.utils.ComparatorValues;
import com.video.android.utils.Utilities;
import com.renlario.im.R;
import com.renlario.im.service.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayActivity extends SystemBasicActivity {
	private Button play;
	private Button video;
	private Button recordStart;
	private Button recordfinish;
	private Context context;
	private AudioManager audioManager;
	private SeekBar seekMusic;
	private SeekBar seekSystem;
	private List<LrcInfo> list;
	private ImageButton close;
	private TextView time;
	private TextView tv1;
	private TextView tv2;
	private RelativeLayout rel;
	private ImageView mediaPlay_voiceId; // 视频框中显示音量的image
	private RelativeLayout.LayoutParams lp;
	/**
	 * Song length in milliseconds, set from the player's duration message.
	 */
	private long duration = 0;
	private int totleTime; // 获取数据中的总时间,精确到秒
	private int secondTime; // 秒,实时记录当前time

	/**
	 * Running total of clamped amplitude scores, and the number of samples taken; their quotient
	 * becomes the "point" extra.
	 */
	private int sumPoint = 0;
	private int pointIndex = 0;

	private int currrentVoice; // 实时记录当前音量
	private int currentWord_index; // 当前唱到第几个字
	public int m_nTime = 0; // 计时器节拍数,每100毫秒加一

	/**
	 * Number of characters of the current sentence reached so far, added up from word lengths.
	 */
	private int showWord_index;
	/**
	 * Height of tempRel read in InitData, used as the bottom margin of the volume meter when the
	 * input is silent.
	 */
	private int maxHeight;
	private RelativeLayout tempRel;
	/**
	 * Holds the sentence index from the last CHNAGE_SECTANCE message, and the character count from
	 * the last CHNAGE_WORD message.
	 */
	private int currentSectanceTime;
	private int currentWordTime;
	private Button change_btn;
	private Bundle bundle;
	private String musicFile;
	private String listenFile;
	private String wordFile;

	/**
	 * Index of the next sentence to reach; the sentence being sung is the one before it, or 0 at
	 * the start.
	 */
	private int currentSentence_index = 0;
	/**
	 * Message codes handled by mHandler; code 50 is used separately for the volume meter.
	 */
	private static final int CHNAGE_SECTANCE = 21;
	private static final int CHNAGE_TIME = 22;
	private static final int CHNAGE_WORD = 23;
	private static final int CHNAGE_END = 24;
	/**
	 * Set only after startMusic succeeds and cleared in onPause and onResume; while false the
	 * timer task resets all counters.
	 */
	private Boolean isStart = false;
	private float vol = 1; // 0-1.0f
	/**
	 * Daemon timer that drives mTimerTask; EndTime cancels it.
	 */
	public Timer timer = new Timer(true);

	/**
	 * True when the original vocal track is selected; it is applied when the player is created and
	 * on each toggle.
	 */
	private boolean isYuanChang = false;
	private String aacFile;
	/**
	 * Parsed and clamped to 96..320 kbps in start.
	 */
	private String aacBitRateInKbps = "192";
	private long currentPosition;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Created in start on first use, destroyed and set to null in onPause.
	 */
	private KGeAudioPlayOrRecord audioPlayAndRecord;

	private TimerTask mTimerTask;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musicplay);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here, acquired in onResume and released in onPause.
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"My Lock");
		this.context = this;
		// Views must be bound first because InitData reads their sizes and layout params.
		BindView();
		InitData();
		addLisener();
	}

	private void BindView() {
		seekMusic = (SeekBar) findViewById(R.id.musicPlay_seekMusic);
		seekSystem = (SeekBar) findViewById(R.id.musicPlay_seekRecord);
		play = (Button) findViewById(R.id.musicPlay_play);
		video = (Button) findViewById(R.id.musicPlay_video);
		recordStart = (Button) findViewById(R.id.musicPlay_start);
		recordfinish = (Button) findViewById(R.id.freedomsing_finish);
		time = (TextView) findViewById(R.id.freedomsing_daoshu);
		tv1 = (TextView) findViewById(R.id.musicPlay_tv1);
		tv2 = (TextView) findViewById(R.id.musicPlay_tv2);
		mediaPlay_voiceId = (ImageView) findViewById(R.id.mediaPlay_voiceId);
		tempRel = (RelativeLayout) findViewById(R.id.freedomsing_linear);
		close = (ImageButton) findViewById(R.id.freedom_close);
		change_btn = (Button) findViewById(R.id.btn_voiceClose);
		rel = (RelativeLayout) findViewById(R.id.freedom_VideoRel1);
	}

	@SuppressLint({ "NewApi", "ShowToast" })
	private void InitData() {
		// Missing extras fall back to empty strings, which the lyric check and the file checks
		// then reject.
		bundle = this.getIntent().getExtras();
		musicFile = bundle.getString("musicFile", "");
		listenFile = bundle.getString("listenFile", "");
		wordFile = bundle.getString("wordFile", "");

		seekMusic.setMax(100);
		// Progress is set before the listener is attached, so this 90 does not reach vol, which
		// stays 1 until the user moves the bar.
		seekMusic.setProgress(90);
		// Output path is getPatch("record") plus a UUID and timestamp, with an .aac suffix.
		aacFile = getPatch("record") + createFilePath() + ".aac";

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 调节媒体音量
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		seekSystem.setMax(maxVolume);
		// Starts the music stream at half its maximum, using integer division: a maximum of 15
		// gives 7.
		seekSystem.setProgress(maxVolume / 2);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);

		seekMusic.setOnSeekBarChangeListener(seekMusicChangel);
		seekSystem.setOnSeekBarChangeListener(seekSystemChangel);
		maxHeight = tempRel.getHeight();
		lp = (RelativeLayout.LayoutParams) mediaPlay_voiceId.getLayoutParams();
		try {
			// Lyrics load only when a lyric path was given; they are sorted with ComparatorValues,
			// and any exception is printed and leaves list null.
			if (!"".equals(wordFile)) {
				list = Analysis.readLRC(wordFile);
				Collections.sort(list, new ComparatorValues());
				if(list==null){
					Toast.makeText(context, "暂时没有找到该歌曲对应的歌词", 5000).show();
				}
			}
			else{
				Toast.makeText(context, "本歌曲无歌词", 5000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Polling starts now but only counts once isStart is true.
		BeginTime();
	}

	private void addLisener() {
		recordStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startMusic();
			}
		});

		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeSelect();
			}
		});

		video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Releases the player and deletes any partial recording before opening
				// MusicPlay_VideoActivity with the same three paths.
				if (audioPlayAndRecord != null) {
					audioPlayAndRecord.destroy();
				}
				// 清空录音过程完成的录音文件
				File file = new File(aacFile);
				if (file.exists())
					file.delete();
				Intent intent = new Intent(context,
						MusicPlay_VideoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("musicFile", musicFile);
				bundle.putString("listenFile", listenFile);
				bundle.putString("wordFile", wordFile);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});

		change_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (rel.getVisibility() == View.VISIBLE) {
					rel.setVisibility(View.GONE);
				} else {
					rel.setVisibility(View.VISIBLE);
				}

			}

		});

		recordfinish.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {

				// Finishing is refused until a recording has started.
				if (!isStart) {
					Toast.makeText(context, "您还未开始录制,无法进行完成操作", 5000).show();
				} else {
					try {
						// Stops polling and releases the player before opening the save screen.
						EndTime();
						if (audioPlayAndRecord != null) {
							audioPlayAndRecord.destroy();
						}
						Intent sintent = new Intent(MusicPlayActivity.this,
								MR_AudioSaveActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("recordFilepath", aacFile);
						bundle.putString("musicFile", musicFile);
						bundle.putString("listenFile", listenFile);
						bundle.putString("wordFile", wordFile);
						// Average score per sample: sumPoint 420 over 6 samples gives 70; with no
						// samples 35 is sent.
						bundle.putInt("point", pointIndex > 0 ? sumPoint/pointIndex : 35);
						bundle.putInt("platform", 3);
						sintent.putExtras(bundle);
						startActivity(sintent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}

				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While recording, closing asks for confirmation because the recording is
				// discarded.
				if (!isStart) {
					finish();
				} else {
					close_Dialog("您正在录音，关闭后将无法保存，确认要继续吗");
				}
			}
		});
	}

	private void BeginTime() {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread every 100 ms.
				if (!isStart) { // 如果没有开始录音，则重置计时
					m_nTime = 0;
					sumPoint = 0;
					pointIndex = 0;
					secondTime = 0;
				} else {
					// Reads the field once, so the null check and the calls below use the same
					// object even if onPause clears the field meanwhile.
					KGeAudioPlayOrRecord player = audioPlayAndRecord;
					if (player == null) {
						return;
					}
					currentPosition = player.getPosition();
					if(currentPosition > 0){
						getWordPosition(currentPosition);
					}
					int s = (int) currentPosition / 1000;
					// A position back at 0 after more ticks than the song lasts is taken as the
					// end: for a 200 s song, past 2000 ticks it sends CHNAGE_END.
					if(s == 0 && (m_nTime>totleTime*10)){
						mHandler.sendEmptyMessage(CHNAGE_END);
					}else{
						// The time label is refreshed once per new whole second, and never past
						// the total.
						if (s != 0 && secondTime != s && s <= totleTime) {
							secondTime = s;
							mHandler.sendEmptyMessage(CHNAGE_TIME);
						}
						

						// Every 30 ticks (about 3 s) a score sample is taken: amplitude 16384
						// gives 16384*120/32768 = 60, and 32767 gives 119, which is clamped to
						// 100.
						if(m_nTime % 30 == 0){
							int signlPoint = (player.getMaxAmplitude() * 120 / 32768);
							if(signlPoint > 100){
								sumPoint += 100;
							}else{
								sumPoint += signlPoint;
							}
							pointIndex ++;
							Logger.v("xdyLog.KG","signlPoint:"+signlPoint + " sumPoint:"+sumPoint + " pointIndex:"+pointIndex);
						}
						
						// The volume meter updates every 5 ticks, about twice a second.
						if(m_nTime % 5 == 0){
							// The peak amplitude, 0..32767, is shifted down to 0..127.
							// updateVoice treats anything not above 0 as silence.
							currrentVoice = player.getMaxAmplitude() >> 8;
							mHandler.sendEmptyMessage(50);
						}
					}

					// Ticks count only while recording and are reset on every tick spent idle.
					m_nTime++;
				}

			}
		};
		// First run is immediate, then every 100 ms.
		timer.schedule(mTimerTask, 0, 100); // 每100毫秒执行一次
	}

	private void EndTime() {
		try {
			// Used on finish, confirmed close and onDestroy.
			m_nTime = 0;
			timer.cancel();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("ShowToast")
	private void startMusic() {

		try {
			// Both the backing file and the original vocal file must exist; only then does
			// recording start and the start and finish buttons swap enabled states.
			File file = new File(musicFile);
			if (!file.exists()) {
				Toast.makeText(context, "伴唱的路径有问题,请您退出该界面后重试,或者联系开发人员处理",
						5000).show();
			} else {
				File file1 = new File(listenFile);
				if (!file1.exists()) {
					Toast.makeText(context, "原唱的路径有问题,请您退出该界面后重试,或者联系开发人员处理",
							5000).show();
				} else {
					start();
					// If start throws, it is caught below and isStart stays false.
					isStart = true;
					recordfinish.setEnabled(true);
					recordStart.setEnabled(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void changeSelect() {
		// Flips between tracks and labels the button with the other track; before the player
		// exists only the flag changes, and start applies it.
		if (isYuanChang) {
			play.setText("原唱");
			isYuanChang = false;
			if (audioPlayAndRecord != null) {
				audioPlayAndRecord.selectBanChang();
			}

		} else {
			play.setText("伴唱");
			isYuanChang = true;
			if (audioPlayAndRecord != null) {
				audioPlayAndRecord.selectYuanChang();
			}
		}

	}

	private void start() {
		if (audioPlayAndRecord == null) {
			try {
				// The bitrate is clamped to 96..320: "192" stays 192 and "64" would become 96.
				int kbps = Integer.valueOf(aacBitRateInKbps);
				if (kbps < 96)
					kbps = 96;
				if (kbps > 320)
					kbps = 320;
				audioPlayAndRecord = new KGeAudioPlayOrRecord(MusicPlayActivity.this,musicFile,listenFile,aacFile,kbps, mHandler);
				audioPlayAndRecord.start();

				// Applies any track choice made before recording began.
				if (isYuanChang) {
					audioPlayAndRecord.selectYuanChang();
				} else {
					audioPlayAndRecord.selectBanChang();
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A failed start releases the partial player and rethrows, so the next attempt
				// builds a new one.
				if (audioPlayAndRecord != null) {
					audioPlayAndRecord.destroy();
					audioPlayAndRecord = null;
				}
				throw new RuntimeException(e);
			}
		} else {
			// Later calls restart the existing player.
			audioPlayAndRecord.start();
		}

	}

	// 音量控制,用于调节伴唱音量
	SeekBar.OnSeekBarChangeListener seekMusicChangel = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Maps 0..100 to 0..1 as a float: progress 45 gives 0.45.
			vol = progress;
			vol = vol / 100;
			if (audioPlayAndRecord != null) {
				audioPlayAndRecord.setVolume(vol);
			}
		}

	};
	// 音量控制,用于调节系统音量
	SeekBar.OnSeekBarChangeListener seekSystemChangel = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress is used directly as a stream volume index, since the bar's maximum is the
			// stream maximum.
			if (audioManager != null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);

			}
		}

	};

	@Override
	public boolean isRegisterReceiver() {
		return false;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler binds to the looper of the thread that builds the activity,
			// so these view updates run on the main thread.
			switch (msg.what) {
			// mHandler is passed to KGeAudioPlayOrRecord. Its duration and stop messages are never
			// sent from this class. Duration arrives in milliseconds and is kept as whole seconds.
			case KGeAudioPlayOrRecord.PLAYER_POST_DURATION: // 更新歌曲总时长
				Bundle b = msg.getData();
				if (b != null) {
					duration = b.getLong("duration");
				}

				// For example 215300 ms becomes 215 s and is shown as "03:35".
				totleTime = (int) duration / 1000;
				TextView totleTime_tv = (TextView) findViewById(R.id.musicPlay_totalTime);
				totleTime_tv.setText(updateTime(totleTime));
				break;

			case CHNAGE_TIME:
				time.setText(updateTime(secondTime));
				break;

			// Shows a sentence in tv1 or tv2 depending on its index, using the index carried in
			// the message.
			case CHNAGE_SECTANCE:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					currentSectanceTime = bundle.getInt("currentSentence_index",
							currentSentence_index);
				}
				updateSectance(currentSectanceTime);
				break;

			case CHNAGE_WORD:
				Bundle bundleWord = msg.getData();
				if (bundleWord != null) {
					currentWordTime = bundleWord.getInt("showWord_index",
							showWord_index);
				}
				updateWord(currentWordTime);
				break;

			case CHNAGE_END:
				// Song end goes through the finish button so the same save path runs.
				recordfinish.performClick();
				break;

			case 50:
				updateVoice();
				break;
				
			case KGeAudioPlayOrRecord.PLAYER_STOPED:
				Log.v("xdyLog.KG","播放已结束");
				break;

			default:
				break;
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	private String createFilePath() {
		// UUID, underscore and a timestamp down to the second.
		return Utilities.getUUID() + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private String updateTime(int mytime) {
		String s = "0";
		try {

			// Formats seconds as two minute digits and two second digits: 215 gives 0, 3, ":", 3,
			// 5, that is "03:35".
			s = "" + mytime / 600 + (mytime % 600) / 60 + ":"
					+ ((mytime % 60) / 10) + (mytime % 10);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}

	private void updateSectance(int currentSentence_index) {
		try {
			if (list != null) {
				// Even sentences go to tv1 and odd ones to tv2, so consecutive lines alternate,
				// each reset to white.
				if (currentSentence_index % 2 == 0) {
					tv1.setText(list.get(currentSentence_index).getInfo());
					tv1.setTextColor(getResources().getColor(R.color.white));
				} else {
					tv2.setText(list.get(currentSentence_index).getInfo());
					tv2.setTextColor(getResources().getColor(R.color.white));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 改变字颜色
	private void updateWord(int showWord_index) {
		try {
			int tempIndex = 0;
			// Colors the first showWord_index characters of the sentence being sung yellow: with
			// "abcdef" and 3, "abc" is highlighted; a count past the text length is skipped.
			if (currentSentence_index > 0) {
				tempIndex = currentSentence_index - 1;
			}
			if (showWord_index <= list.get(tempIndex).getInfo().length()) {
				SpannableString spannableString = new SpannableString(list
						.get(tempIndex).getInfo());
				spannableString.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.yellow)), 0, showWord_index,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (tempIndex % 2 == 0) {
					tv1.setText(spannableString);
					tv2.setTextColor(getResources().getColor(R.color.yellow));
				} else {
					tv2.setText(spannableString);
					tv1.setTextColor(getResources().getColor(R.color.yellow));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对话框(关闭)
	 */
	protected void close_Dialog(String alert) {

		AlertDialog.Builder builder = null;
		Dialog ad;
		builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		// Confirm stops polling, releases the player, deletes the partial recording and finishes;
		// cancel only closes the dialog.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					EndTime();
					if (audioPlayAndRecord != null) {
						audioPlayAndRecord.destroy();
					}
					File file = new File(aacFile);
					if (file.exists())
						file.delete();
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
		ad = builder.create();
		ad.show();
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the close button.
		if (!isStart) {
			finish();
		} else {
			close_Dialog("您正在录音，关闭后将无法保存，确认要继续吗");
		}
	}

	@Override
	protected void onDestroy() {
		// The player may already be null after onPause; EndTime cancels the timer.
		if (audioPlayAndRecord != null) {
			audioPlayAndRecord.destroy();
		}
		EndTime();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Pairs with the acquire in onResume.
		wakeLock.release();
		if (audioPlayAndRecord != null) {
			audioPlayAndRecord.pause();
		}
		// Leaving the screen discards the player and clears isStart, so recording has to be
		// started again.
		try {
			if (audioPlayAndRecord != null) {
				audioPlayAndRecord.destroy();
				audioPlayAndRecord = null;
			}
			isStart = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		// Resets progress and lyrics; CHNAGE_TIME with secondTime 0 shows "00:00", and finish
		// stays disabled until recording starts.
		m_nTime = 0;
		secondTime = 0;
		isStart = false;
		currentSentence_index = 0;
		mHandler.sendEmptyMessage(CHNAGE_TIME);
		tv1.setText("");
		tv2.setText("");
		play.setEnabled(true);
		video.setEnabled(true);
		recordfinish.setEnabled(false);
		recordStart.setEnabled(true);
	}

	// 解析歌词当前在哪一句
	private void getWordPosition(long current) {
		// Looks 500 ms ahead so lyrics change slightly before they are sung.
		long tempCuurent = current + 500;
		List<WordInfo> Lrc;
		try {
			if (list != null) {
				// At most one sentence advances per tick: with start times 0 and 4000, position
				// 3600 becomes 4100, reaches 4000, shows sentence 1 and moves the index to 2.
				if (currentSentence_index < list.size()) {
					if (tempCuurent >= list.get(currentSentence_index)
							.getLrc_time()) {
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
					}
				}

				// Words come from the sentence being sung; one word is added per tick, so words
				// "ab" then "cde" raise showWord_index to 2, then 5.
				if (currentSentence_index <= list.size()) {
					int tempSentence_index = 0;
					if (currentSentence_index > 0) {
						tempSentence_index = currentSentence_index - 1;
					}
					Lrc = list.get(tempSentence_index).getLrc();
					if (null != Lrc && currentWord_index < Lrc.size()) {
						WordInfo word = Lrc.get(currentWord_index);

						if (tempCuurent >= word.getTime()) {

							showWord_index += word.getWord().length();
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

	// 改变音量显示
	private void updateVoice() {
		// Lifts the meter by the level plus 30: amplitude 12800 shifts to 50, giving a margin of
		// 80.
		if (currrentVoice > 0) {
			lp.setMargins(0, 0, 0, currrentVoice + 30);
		} else {
			lp.setMargins(0, 0, 0, maxHeight);
		}
		mediaPlay_voiceId.setLayoutParams(lp);
	}
}
