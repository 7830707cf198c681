/*
 * Runs a karaoke recording screen. It plays an accompaniment track and an original-vocal track
 * together, records the microphone to an .m4a file, and shows timed lyrics two lines at a time. A
 * 100 ms background timer reads the accompaniment position. From it the timer works out the lyric
 * line, the word highlight, the elapsed time, a loudness score and a level meter, and it hands
 * each UI change to mHandler on the main thread. Finishing sends the recording path and the
 * average score to the save screen. Leaving through the close button or back key while recording
 * deletes the file.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

public class MR_MusicPlayActivity extends SystemBasicActivity {
	private Bundle bundle;
	private String singname;
	private String musicFile;
	private String listenFile;
	private String wordFile;
	private String aacFile;

	private RelativeLayout.LayoutParams lp;
	private Context context;
	private MR_AudioPlay banChang_Mr_AudioPlay;
	private MR_AudioPlay yuanChang_Mr_AudioPlay;
	private MR_Audio mr_Audio;

	/**
	 * True only between startMusic and the next pause or finish; while false the timer task resets
	 * its counters and does nothing else.
	 */
	private Boolean isStart = false;
	private float vol = 1;// 歌曲音量
	/**
	 * A daemon timer; once EndTime cancels it, it cannot be scheduled again, so BeginTime can run
	 * only once per activity instance.
	 */
	public Timer timer = new Timer(true);
	private boolean isYuanChang = false;
	/**
	 * Count of 100 ms timer ticks since recording started, so 10 ticks equal one second.
	 */
	public int m_nTime = 0;
	private int secondTime = 0;
	/**
	 * Index of the next lyric line to show; the line currently being highlighted is this minus
	 * one.
	 */
	private int currentSentence_index = 0;
	private int currentWord_index;
	/**
	 * Running total of the sampled loudness scores, each 0..100; divided by pointIndex to give the
	 * final average.
	 */
	private int sumPoint = 0;
	private int pointIndex = 0;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private AudioManager audioManager;

	private TextView tv1;
	private TextView tv2;
	private TextView time;
	private ImageView mediaPlay_voiceId;

	private Button play;
	private Button video;

	private Button recordfinish;
	private Button recordStart;
	private SeekBar seekSystem;
	private SeekBar seekMusic;
	private TimerTask mTimerTask;

	private ImageButton close;
	private RelativeLayout tempRel;
	private int maxHeight;
	private Button change_btn;
	private RelativeLayout rel;
	private TextView totleTime_tv;
	private TextView singnameView;
	/**
	 * Lyric lines sorted by ComparatorValues; stays null when there is no lyric file, and every
	 * lyric method checks or catches that case.
	 */
	private List<LrcInfo> list;
	private TextView tipTextView;

	private Boolean isfirst = true;
	private static final int CHNAGE_SECTANCE = 21;
	private static final int CHNAGE_TIME = 22;
	private static final int CHNAGE_WORD = 23;
	private static final int CHNAGE_END = 24;
	private int currentSectanceTime;
	private int currentWordTime;
	/**
	 * Number of characters of the current line to paint yellow, built up word by word in
	 * getWordPosition.
	 */
	private int showWord_index;
	private long currentPosition;
	private int currrentVoice;
	private int totleTime;

	@Override 
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musicplay);

		this.context = this;
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock, acquired in onResume and released in onPause, keeps the screen on
		// while the activity is in front.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		BindView();
		// BindView must run first because InitData and addLisener use the bound views.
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
		totleTime_tv = (TextView) findViewById(R.id.musicPlay_totalTime);
		singnameView = (TextView) findViewById(R.id.singname);
		tipTextView = (TextView) findViewById(R.id.tip_textview);
	}

	@SuppressLint({ "NewApi", "ShowToast" })
	private void InitData() {
		bundle = this.getIntent().getExtras();
		singname = bundle.getString("singname", "");
		musicFile = bundle.getString("musicFile", "");
		listenFile = bundle.getString("listenFile", "");
		wordFile = bundle.getString("wordFile", "");
		// The recording path is the "record" directory plus a unique name, made once per activity,
		// so each attempt in this screen overwrites the same file.
		aacFile = getPatch("record") + createFilePath() + ".m4a";

		singnameView.setText(singname);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The system seek bar maps one to one onto the music stream's volume steps and starts at
		// half of the maximum.
		seekSystem.setMax(maxVolume); 
		seekSystem.setProgress(maxVolume / 2); 
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
		seekSystem.setOnSeekBarChangeListener(seekSystemChangel);

		// The music seek bar is a percentage that seekMusicChangel turns into a 0.0..1.0 player
		// volume.
		seekMusic.setMax(100);
		seekMusic.setProgress(90);
		seekMusic.setOnSeekBarChangeListener(seekMusicChangel);

		maxHeight = tempRel.getHeight();
		lp = (RelativeLayout.LayoutParams) mediaPlay_voiceId.getLayoutParams();

		// The activity needs both the accompaniment and the original track to exist; if either is
		// missing it shows a toast and closes.
		File f = new File(musicFile);
		if (!f.exists()) {
			Toast.makeText(context, "文件出错,请到已点歌曲删除重新下载", 5000).show();
			this.finish();
		} else {
			f = new File(listenFile);
			if (!f.exists()) {
				Toast.makeText(context, "文件出错,请到已点歌曲删除重新下载", 5000).show();
				this.finish();
			} else {
				// Both players are created over the same song so they can run side by side, and
				// switching between them only swaps their volumes.
				banChang_Mr_AudioPlay = new MR_AudioPlay(context, musicFile);
				yuanChang_Mr_AudioPlay = new MR_AudioPlay(context, listenFile);
				mr_Audio = new MR_Audio(context, aacFile);
				try {
					if (!"".equals(wordFile)) {
						list = Analysis.readLRC(wordFile);
						Collections.sort(list, new ComparatorValues()); // 重新排序
						if (null == list) {
							Toast.makeText(context, "暂时没有找到该歌曲对应的歌词", 5000).show();
						}
					}else {
						Toast.makeText(context, "本歌曲无歌词", 5000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The timer starts right away but stays idle until isStart becomes true.
				BeginTime();
			}
		}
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
				// Any partial recording is dropped, and the same song extras, with no recording
				// path, are passed to the video screen.
				File tempFile = new File(aacFile);
				if (tempFile.exists()) {
					tempFile.delete();
				}
				Intent mintent = new Intent(context, MR_MusicPlay_VideoActivity.class);
				Bundle mbundle = new Bundle();

				mbundle.putString("singname", singname);
				mbundle.putString("musicFile", musicFile);
				mbundle.putString("listenFile", listenFile);
				mbundle.putString("wordFile", wordFile);
				mintent.putExtras(mbundle);
				startActivity(mintent);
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
			@Override
			@SuppressLint("ShowToast")
			public void onClick(View v) {
				if (!isStart) {
					Toast.makeText(context, "您还未开始录制,无法进行完成操作", 5000).show();
				} else {
					try {
						EndTime();
						tipTextView.setText(R.string.audiotip3_textview);
						Intent mintent = new Intent(MR_MusicPlayActivity.this, MR_AudioSaveActivity.class);
						Bundle mbundle = new Bundle();
						mbundle.putString("singname", singname);
						mbundle.putString("recordFilepath", aacFile);
						mbundle.putString("musicFile", musicFile);
						mbundle.putString("listenFile", listenFile);
						mbundle.putString("wordFile", wordFile);
						// The score is the average of the sampled loudness scores, with 35 when no
						// sample was taken; for example, samples 60, 80 and 100 give 240 / 3 = 80.
						mbundle.putInt("point", pointIndex > 0 ? sumPoint / pointIndex : 35);// 分数
						mbundle.putInt("platform", 3);
						mintent.putExtras(mbundle);
						startActivity(mintent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						MR_MusicPlayActivity.this.finish();
					}
				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isStart) {
					finish();
				} else {
					close_Dialog("您正在录音，关闭后将无法保存，确认要继续吗");
				}
			}
		});
	}

	private void BeginTime() {
		// Runs on the timer thread, so every view change goes through mHandler rather than
		// touching views here.
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (!isStart) {
					m_nTime = 0;
					sumPoint = 0;
					pointIndex = 0;
					secondTime = 0;
					return;
				}

				currentPosition = banChang_Mr_AudioPlay.getPosition();
				if (currentPosition > 0) {
					getWordPosition(currentPosition);
				}

				int second_position = (int) currentPosition / 1000;
				// Ends the recording once the ticks pass the song length in tenths of a second;
				// for a 200-second song that is after tick 2000, about 200.1 seconds in.
				if (m_nTime > totleTime * 10) {
					mHandler.sendEmptyMessage(CHNAGE_END);
				} else {

					// Posts a clock update only when the whole second changes and stays within the
					// song length.
					if (second_position != 0 && secondTime != second_position && second_position <= totleTime) {
						secondTime = second_position;
						mHandler.sendEmptyMessage(CHNAGE_TIME);
					}

					// Every 30 ticks, about every 3 seconds, the peak amplitude is scaled to
					// 0..120 and capped at 100; for example, an amplitude of 16384 gives 16384 *
					// 120 / 32768 = 60.
					if (m_nTime % 30 == 0) {
						int signlPoint = ((mr_Audio.getMaxAmplitude() * 120) / 32768);
						if (signlPoint > 100) {
							sumPoint += 100;
						} else {
							sumPoint += signlPoint;
						}
						pointIndex++;
						Logger.v("xdyLog.KG", "signlPoint:" + signlPoint + " sumPoint:" + sumPoint + " pointIndex:" + pointIndex);
					}
					// Every 5 ticks, about twice a second, the level meter is refreshed.
					if (m_nTime % 5 == 0) {
						// The peak amplitude, 0..32767, is shifted down to 0..127.
						// updateVoice treats 0 or less as silence.
						currrentVoice = mr_Audio.getMaxAmplitude() >> 8;
						mHandler.sendEmptyMessage(50);
					}
				}
				m_nTime++;
			}
		};
		timer.schedule(mTimerTask, 0, 100); // 0秒之后按照每间隔100毫秒来执行。
	}

	private void EndTime() {
		try {
			m_nTime = 0;
			timer.cancel();// 退出计时器。
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("ShowToast")
	private void startMusic() {
		try {
			// Both tracks and the recorder start together so the two tracks stay in step, and the
			// track not selected plays at volume 0.
			banChang_Mr_AudioPlay.start();
			yuanChang_Mr_AudioPlay.start();
			mr_Audio.start();
			if (isYuanChang) {
				banChang_Mr_AudioPlay.setVolume(0);
				yuanChang_Mr_AudioPlay.setVolume(vol);
			} else {
				banChang_Mr_AudioPlay.setVolume(vol);
				yuanChang_Mr_AudioPlay.setVolume(0);
			}
			isStart = true;
			tipTextView.setText(R.string.audiotip2_textview);
			recordfinish.setEnabled(true);
			recordStart.setEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void changeSelect() {
		// Swaps which track is heard at the current volume while both keep playing; the button
		// shows the name of the other mode.
		if (isYuanChang) {
			play.setText("原唱");
			isYuanChang = false;
			banChang_Mr_AudioPlay.setVolume(vol);
			yuanChang_Mr_AudioPlay.setVolume(0);
		} else {
			play.setText("伴唱");
			isYuanChang = true;
			banChang_Mr_AudioPlay.setVolume(0);
			yuanChang_Mr_AudioPlay.setVolume(vol);
		}

	}

	@Override
	protected void onDestroy() {
		// Each resource is null-checked because InitData returns early, before creating them, when
		// a song file is missing.
		if (null != banChang_Mr_AudioPlay) {
			banChang_Mr_AudioPlay.end();
		}
		if (null != yuanChang_Mr_AudioPlay) {
			yuanChang_Mr_AudioPlay.end();
		}
		if (null != mr_Audio) {
			mr_Audio.end();
		}
		EndTime();
		super.onDestroy();
	}

	SeekBar.OnSeekBarChangeListener seekMusicChangel = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Converts the 0..100 progress to a player volume, so 90 becomes 0.9, and applies it
			// only to the track being heard.
			vol = progress;
			vol = vol / 100;
			if (isYuanChang) {
				yuanChang_Mr_AudioPlay.setVolume(vol);
			} else {
				banChang_Mr_AudioPlay.setVolume(vol);
			}

		}
	};

	SeekBar.OnSeekBarChangeListener seekSystemChangel = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (audioManager != null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		}
	};

	@Override
	public void onPause() {
		// Pausing stops the recording session: isStart is cleared, and after onResume the user
		// must press start again.
		wakeLock.release();
		banChang_Mr_AudioPlay.onPause();
		yuanChang_Mr_AudioPlay.onPause();
		if (isStart) {
			mr_Audio.onPause();
		}
		isStart = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		banChang_Mr_AudioPlay.onResume();
		yuanChang_Mr_AudioPlay.onResume();
		mr_Audio.onResume();
		if (isfirst) {
			// The song length in whole seconds is read once from the accompaniment track on the
			// first resume and drives both the end check and the clock limit.
			totleTime = banChang_Mr_AudioPlay.getDuration() / 1000;
			totleTime_tv.setText(updateTime(totleTime));
			isfirst = false;
		}
		tipTextView.setText(R.string.audiotip1_textview);
		m_nTime = 0;
		secondTime = 0;
		isStart = false;
		currentSentence_index = 0;
		// Sends a clock refresh that shows the zeroed secondTime.
		mHandler.sendEmptyMessage(CHNAGE_TIME);
		tv1.setText("");
		tv2.setText("");

		play.setEnabled(true);
		video.setEnabled(true);
		recordfinish.setEnabled(false);
		recordStart.setEnabled(true);
	}

	@Override
	public boolean isRegisterReceiver() {
		return false;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {

	}

	@SuppressLint("SimpleDateFormat")
	private String createFilePath() {
		StringBuilder sb = new StringBuilder();
		// Builds a name of the form uuid_yyyyMMddHHmmss, with the timestamp as 14 digits.
		sb.append(Utilities.getUUID());
		sb.append("_");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sdf.format(new Date());
		sb.append(date);
		return sb.toString();
	}

	/**
	 * Created as a field on the main thread, so its messages are handled on the main looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 50:
				updateVoice();
				break;
			case CHNAGE_TIME:
				time.setText(updateTime(secondTime));
				break;
			case CHNAGE_SECTANCE:
				Bundle b = msg.getData();
				if (b != null) {
					// Uses the index carried in the message, because currentSentence_index has
					// often moved on by the time the message runs.
					currentSectanceTime = b.getInt("currentSentence_index", currentSentence_index);
				}
				updateSectance(currentSectanceTime);
				break;
			case CHNAGE_WORD:
				b = msg.getData();
				if (b != null) {
					currentWordTime = b.getInt("showWord_index", showWord_index);
				}
				updateWord(currentWordTime);
				break;
			case CHNAGE_END:
				// Reaching the end works like the user pressing finish, which stops the timer and
				// opens the save screen.
				recordfinish.performClick();
			default:
				break;
			}
		}
	};

	private String updateTime(int mytime) {
		String time = "0";
		try {
			// Formats seconds as mm:ss from single digits; for example, 125 gives 0, 2, ":", 0, 5,
			// that is "02:05".
			time = "" + mytime / 600 + mytime % 600 / 60 + ":" + mytime % 60 / 10 + mytime % 10;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	private void updateSectance(int currentSentence_index) {
		try {
			if (null != list) {
				// Lines alternate between the two text views: even indexes go to tv1 and odd ones
				// to tv2, so the next line appears while the previous one is still shown.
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

	private void updateWord(int showWord_index) {
		try {
			int tempIndex = 0;
			// Highlights the line shown most recently, which is one before the next line to show.
			if (currentSentence_index > 0) {
				tempIndex = currentSentence_index - 1;
			}
			if (showWord_index <= list.get(tempIndex).getInfo().length()) {
				SpannableString sp = new SpannableString(list.get(tempIndex).getInfo());
				// Paints characters 0 up to showWord_index yellow and sets the other view's text
				// color to yellow; any failure, such as a null list, is caught and printed.
				sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0, showWord_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (tempIndex % 2 == 0) {
					tv1.setText(sp);
					tv2.setTextColor(getResources().getColor(R.color.yellow));
				} else {
					tv2.setText(sp);
					tv1.setTextColor(getResources().getColor(R.color.yellow));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void close_Dialog(String alert) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// Confirming stops the timer, deletes the partial recording and closes the
					// screen without saving.
					EndTime();
					File tempFile = new File(aacFile);
					if (tempFile.exists()) {
						tempFile.delete();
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

		Dialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		if (!isStart) {
			finish();
		} else {
			close_Dialog("您正在录音，关闭后将无法保存，确认要继续吗");
		}

	}

	private void getWordPosition(long current) {
		// Adds 500 ms so that lines and words change a little before they are sung.
		current += 500;// 提前500毫秒匹配歌词
		try {
			if (null != list) {
				// Moves at most one line per tick: it posts the line that is due, then moves the
				// index forward and resets the word counters for the new line.
				if (currentSentence_index < list.size() && current >= list.get(currentSentence_index).getLrc_time()) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putInt("currentSentence_index", currentSentence_index);
					msg.setData(b);
					msg.what = CHNAGE_SECTANCE;
					mHandler.sendMessage(msg);

					currentSentence_index++;
					currentWord_index = 0;
					showWord_index = 0;
				}
				// After the last line currentSentence_index equals list.size(), and the check
				// still lets the last line's words be highlighted through index minus one.
				if (currentSentence_index <= list.size()) {
					int currentSentence_index4word = 0;
					if (currentSentence_index > 0) {
						currentSentence_index4word = currentSentence_index - 1;
					}
					List<WordInfo> wordlist = list.get(currentSentence_index4word).getLrc();
					if (wordlist != null && currentWord_index < wordlist.size()) {
						WordInfo wordInfo = wordlist.get(currentWord_index);
						// Highlights at most one word per tick, once its start time is reached;
						// showWord_index grows by the word's length, so words "Hel" then "lo" give
						// 3, then 5.
						if (current >= wordInfo.getTime()) {
							showWord_index += wordInfo.getWord().length();
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putInt("showWord_index", showWord_index);
							msg.setData(b);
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

	private void updateVoice() {
		// A louder voice raises the indicator by giving it a larger bottom margin, the level plus
		// 30; silence sets the margin to maxHeight.
		if (currrentVoice > 0) {
			lp.setMargins(0, 0, 0, currrentVoice + 30);
		} else {
			lp.setMargins(0, 0, 0, maxHeight);
		}
		mediaPlay_voiceId.setLayoutParams(lp);
	}

}
