/*
 * Runs a karaoke recording session: two audio players play the accompaniment (musicFile) and the
 * vocal track (listenFile) side by side with one of them muted, while mr_Video records camera
 * video to a new mp4. A daemon Timer ticks every 100 ms on its own thread, but only while isStart
 * is true. Each tick reads the accompaniment position, advances the lyric sentence and word
 * indexes, and samples the recording amplitude for a score. The Timer never touches views: it
 * posts messages to playerCallBack, which updates the lyric lines and the time bar on the main
 * thread, or ends the session. onResume resets the session, the first opButton press starts
 * recording, and the second press hands the paths and the average score to KG_VideoSaveActivity.
 */
package com.ellevan.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.video.android.activity.MR_AudioPlay;
import com.video.android.activity.MR_Video;
import com.video.android.entity.LrcInfo;
import com.renlario.im.vo.teach.song.WordInfo;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.Analysis;
import com.video.android.utils.ComparatorValues;
import com.video.android.utils.Utilities;
import com.renlario.im.R;
import com.renlario.im.app.ui.VerticalSeekBar;
import com.renlario.im.service.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

public class KG_MusicVideoActivity extends SystemBasicActivity {
	private TimerTask mTimerTask;
	private Context context;
	/**
	 * Last position of the accompaniment player in milliseconds, written by the timer thread on
	 * each started tick.
	 */
	private long currentPosition;
	private Bundle bundle;
	private MR_Video mr_Video;
	/**
	 * Plays listenFile; it is audible only while isYuanChang is true and otherwise kept at volume
	 * 0.
	 */
	private MR_AudioPlay yuanChang_Mr_AudioPlay;
	/**
	 * Plays musicFile; its position drives both the clock and the lyric timing, whichever track is
	 * audible.
	 */
	private MR_AudioPlay banChang_Mr_AudioPlay;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private boolean isYuanChang = false;
	private AudioManager audioManager;
	/**
	 * True from startClick until onPause or the end of the session; timer ticks do nothing while
	 * it is false.
	 */
	private Boolean isStart = false;
	/**
	 * Daemon timer, so it does not keep the process alive; once EndTime cancels it, it cannot be
	 * scheduled again.
	 */
	public Timer timer = new Timer(true);
	private int secondTime = 0;
	/**
	 * Count of 100 ms ticks since recording started, so 10 ticks make one second; it is held at 0
	 * while not started.
	 */
	public int m_nTime = 0;
	/**
	 * Song length in whole seconds, set on the first onResume.
	 */
	private int totleTime;
	/**
	 * Sum of clamped amplitude samples, each 0..100; with pointIndex samples it gives the score,
	 * e.g. 850 over 10 samples is 85.
	 */
	private int sumPoint = 0;
	private int pointIndex = 0;
	private List<LrcInfo> list;
	/**
	 * Index of the next sentence to show; once sentence i is posted it becomes i+1, so the
	 * sentence being sung is index-1.
	 */
	private int currentSentence_index = 0;// 当前歌词序号
	private int currentWord_index; // 当前歌词的词序号
	private int showWord_index; // 当前歌词显示的字序号
	/**
	 * Despite its name, this holds the sentence index taken from a CHNAGE_SECTANCE message.
	 */
	private int currentSectanceTime;
	/**
	 * Holds the count of highlighted characters taken from a CHNAGE_WORD message.
	 */
	private int currentWordTime;
	/**
	 * Toggled between 0 and 1 and passed to mr_Video.ShowVideo.
	 */
	private int isFont = 0;
	private int CamNum = 0;
	private String singer;
	private String singname;
	private String musicFile;
	private String listenFile;
	private String mp4File;
	private String wordFile;
	
	/**
	 * Message codes that the timer thread sends to playerCallBack.
	 */
	private static final int CHNAGE_SECTANCE = 31;
	private static final int CHNAGE_TIME = 32;
	private static final int CHNAGE_WORD = 33;
	private static final int CHNAGE_END = 34;

	@ViewInject(id = R.id.vol_relayout)
	private RelativeLayout vol_relayout;
	@ViewInject(id = R.id.volseekbar)
	private VerticalSeekBar seekSystem;
	@ViewInject(id = R.id.vol2seekbar)
	private VerticalSeekBar seekMusic;
	/**
	 * Track volume from 0 to 1 (seekMusic progress / 100), applied only to the audible track.
	 */
	private float vol = 1.0f;
	@ViewInject(id = R.id.opbutton)
	private Button opButton;

	@ViewInject(id = R.id.typebutton)
	private Button typeButton;
	@ViewInject(id = R.id.volbutton)
	private Button volButton;
	
	@ViewInject(id = R.id.time)
	private TextView timeTextView;
	@ViewInject(id = R.id.name)
	private TextView nameTextView;
	@ViewInject(id = R.id.musicname)
	private TextView musicnameTextView;

	@ViewInject(id = R.id.timeseekbar)
	private SeekBar timeSeekBar;

	@ViewInject(id = R.id.videoimage)
	private ImageView videoImageView;

	@ViewInject(id = R.id.surface_camera)
	private SurfaceView surfaceView;
	
	@ViewInject(id = R.id.musicPlay_tv1)
	private TextView tv1;
	@ViewInject(id = R.id.musicPlay_tv2)
	private TextView tv2;
	/**
	 * Makes the duration and time-bar setup in onResume run only once.
	 */
	private Boolean isfirst = true;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kg_musicvideo_layout);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock is acquired in onResume and released in onPause, keeping the screen on
		// while the screen is visible.
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		context = this;
		// InitData runs before addLisener so that the players and mp4File exist before any
		// listener can use them.
		InitData();
		addLisener();
		super.baseInit();
	}

	@Override
	protected void initTitle() {
		super.setBtnBack();
		setTitleContent(singname);
	}
	
	@Override
	protected void titleBtnBack() {
		// While recording, closing asks for confirmation, and confirming deletes the unsaved
		// video.
		if (isStart) {
			close_Dialog("您的录像还未保存，确定要关闭吗?");
		} else {
			finish();
		}
	}

	@SuppressLint("NewApi")
	private void InitData() {
		bundle = this.getIntent().getExtras();
		singer = bundle.getString("singer","");
		singname = bundle.getString("singname","");
		musicFile = bundle.getString("musicFile","");
		listenFile = bundle.getString("listenFile","");
		wordFile = bundle.getString("wordFile","");
		// Each session writes to a new file: the video directory plus a UUID_timestamp name from
		// createFilePath.
		mp4File = getPatch("video")+createFilePath() + ".mp4";
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		nameTextView.setText(singer);
		musicnameTextView.setText(singname);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		seekSystem.setMax(maxVolume);
		// The stream volume starts at half the maximum with integer division, e.g. a maximum of 15
		// gives 7.
		seekSystem.setProgress(maxVolume / 2);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
		seekSystem.setOnSeekBarChangeListener(seekSystemChangel);
		seekMusic.setMax(100);
		// The listener is attached after this call, so vol keeps its initial 1.0 until the bar is
		// moved.
		seekMusic.setProgress(90);
		seekMusic.setOnSeekBarChangeListener(seekMusicChangel);
		mr_Video = new MR_Video(surfaceView, this, mp4File);
		CamNum = Camera.getNumberOfCameras();
		// The camera switch icon is shown only when there is more than one camera to switch to.
		if (CamNum <= 1) {
			videoImageView.setVisibility(View.GONE);
		}
		File musicFile2 = new File(musicFile);
		// Both audio files must exist; otherwise the user is told to re-download, and no player or
		// timer is created.
		if (!musicFile2.exists()) {
			Toast.makeText(context, "文件出错,请到已点歌曲删除重新下载", 5000).show();
			finish();
		} else {
			File listenFile2 = new File(listenFile);
			if (!listenFile2.exists()) {
				Toast.makeText(context, "文件出错,请到已点歌曲删除重新下载", 5000).show();
				finish();
			} else {
				banChang_Mr_AudioPlay = new MR_AudioPlay(context, musicFile);
				yuanChang_Mr_AudioPlay = new MR_AudioPlay(context, listenFile);
				try {
					// An empty wordFile means no lyrics, so list stays null and every lyric step
					// skips.
					if(!"".equals(wordFile))
					{
						list = Analysis.readLRC(wordFile);
						// Sorted because getWordPosition walks the entries in list order,
						// comparing each one's time with the playback position.
						Collections.sort(list, new ComparatorValues());
						if (list == null) {
							Toast.makeText(context, "暂时没有找到该歌曲对应的歌词", 5000).show();
						}
					}
					else
					{
						Toast.makeText(context, "本歌曲无歌词", 5000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The timer starts now, but its ticks stay idle until startClick sets isStart.
				BeginTime();
			}
		}
	}

	private void addLisener() {
		opButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first press starts recording; the second stops the timer and the recording,
				// then opens the save screen with the paths and the average score.
				if (!isStart) {
					startClick();
				} else {
					try {
						EndTime();
						if (mr_Video != null) {
							mr_Video.finishRecord();
						}
						Intent intent = new Intent(context,
								KG_VideoSaveActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("singer", singer);
						bundle.putString("singname", singname);
						bundle.putString("recordFilepath", mp4File);
						bundle.putString("musicFile", musicFile);
						bundle.putString("listenFile", listenFile);
						bundle.putString("wordFile", wordFile);
						// 平均得分，无采样时为0
						bundle.putInt("point", pointIndex>0?sumPoint/pointIndex:0);
						bundle.putInt("platform", 3);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}
				}
			}
		});

		typeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both tracks keep playing and only their volumes change, so switching mode keeps
				// the vocal and accompaniment in sync.
				if (isYuanChang) {
					typeButton.setBackgroundResource(R.drawable.music_yuan);
					isYuanChang = false;
					banChang_Mr_AudioPlay.setVolume(vol);
					yuanChang_Mr_AudioPlay.setVolume(0.0f);
				} else {
					typeButton.setBackgroundResource(R.drawable.music_ban);
					isYuanChang = true;
					banChang_Mr_AudioPlay.setVolume(0.0f);
					yuanChang_Mr_AudioPlay.setVolume(vol);
				}
			}
		});
		
		volButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shows or hides the panel with the two volume bars.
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
				// Flips between 0 and 1 and asks mr_Video to show that camera.
				if (isFont == 0) {
					isFont = 1;
				} else {
					isFont = 0;
				}
				mr_Video.ShowVideo(isFont);
			}
		});
	}

	/**
	 * Created during construction on the main thread, so the messages posted by the timer thread
	 * are handled there and can touch views.
	 */
	private Handler playerCallBack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// The song has run its length, so a stop press is simulated to go through the
				// normal save path.
				case CHNAGE_END:
					opButton.performClick();
					break;
				case CHNAGE_SECTANCE:
					Bundle bundle = msg.getData();
					if (bundle != null) {
						// The sentence index travels in the message bundle; the field value is
						// only a fallback.
						currentSectanceTime = bundle.getInt("currentSentence_index", currentSentence_index);
					}
					updateSectance(currentSectanceTime);
					break;
				case CHNAGE_WORD:
					Bundle bundle2 = msg.getData();
					if (bundle2 != null) {
						currentWordTime = bundle2.getInt("showWord_index", showWord_index);
					}
					updateWord(currentWordTime);
					break;
				case CHNAGE_TIME:
					timeSeekBar.setProgress(secondTime);
					// Formats mm:ss digit by digit, e.g. 125 s gives 0, 2, ":", 0, 5, which is
					// "02:05".
					timeTextView.setText(""+secondTime/600 + secondTime%600/60+":" + secondTime%60/10 + secondTime%10);
					break;
			}
		}
	};

	private void BeginTime() {
		// One tick every 100 ms; the tick reads player state and posts messages, never touching
		// views directly.
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Holding m_nTime at 0 until recording starts makes the tick count measure time
				// since the start.
				if (!isStart) {
					m_nTime = 0;
					return;
				}
				currentPosition = banChang_Mr_AudioPlay.getPosition();//获取歌曲播放到多少豪秒
				// Lyrics are checked only once playback has actually moved past 0.
				if (currentPosition>0){
					// 每句歌词的播放器回调
					getWordPosition(currentPosition);
				}
				int s = (int) currentPosition/1000;
				// The session ends once the tick count passes the song length in tenths of a
				// second, e.g. a 200 s song ends on the tick after m_nTime reaches 2000.
				if(m_nTime > totleTime*10){
					playerCallBack.sendEmptyMessage(CHNAGE_END);
				} else {
					// The clock is redrawn only when the whole second changes and stays within the
					// song length.
					if (s != 0 && secondTime != s && s <= totleTime) {
						secondTime = s;
						playerCallBack.sendEmptyMessage(CHNAGE_TIME);
					}
					// Every 30th tick (about 3 s), the amplitude is scaled by 120/32768, so 16384
					// gives 60 and 32767 gives 119, which is clamped to 100.
					if(m_nTime%30==0){
						int signlPoint = mr_Video.getMaxAmplitude() * 120 / 32768;
						if(signlPoint>100){
							sumPoint = sumPoint + 100;
						} else {
							sumPoint = sumPoint + signlPoint;
						}
						pointIndex = pointIndex + 1;
						Logger.v("xdyLog.KG", "signlPoint:"+signlPoint+" sumPoint:"+sumPoint+" pointIndex:"+pointIndex);
					}
				}
				m_nTime++;
			}
		};
		// The first run is immediate, then every 100 ms.
		timer.schedule(mTimerTask, 0, 100);
	}

	private void EndTime() {
		try {
			m_nTime = 0;
			// Cancelling drops the scheduled task, so the timer cannot run again in this activity.
			timer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		banChang_Mr_AudioPlay.onResume();
		yuanChang_Mr_AudioPlay.onResume();
		if(isfirst){
			// The duration is converted from milliseconds to whole seconds, e.g. 245300 gives 245,
			// and is also the time bar's maximum.
			totleTime = banChang_Mr_AudioPlay.getDuration()/1000;
			musicnameTextView.setText(singname+" ("+updateTime(totleTime)+")");
			isfirst = false;
			timeSeekBar.setMax(totleTime);
			timeSeekBar.setEnabled(false);
			timeSeekBar.setClickable(false);
			timeSeekBar.setSelected(false);
			timeSeekBar.setFocusable(false);
		}
		// The time bar, lyrics and counters are reset, so returning to this screen starts a fresh
		// session at 00:00 rather than resuming.
		timeSeekBar.setProgress(0);
		timeTextView.setText("00:00");
		wakeLock.acquire();
		m_nTime = 0;
		secondTime = 0;
		isStart = false;
		currentSentence_index = 0;
		tv1.setText("");
		tv2.setText("");
		// Posting CHNAGE_TIME with secondTime at 0 redraws the clock immediately.
		playerCallBack.sendEmptyMessage(CHNAGE_TIME);
		opButton.setBackgroundResource(R.drawable.music_begin);
		if (CamNum > 1) {
			videoImageView.setVisibility(View.VISIBLE);
		}
		mr_Video.ShowVideo(isFont);
	}

	// 歌曲音量调节条
	VerticalSeekBar.OnSeekBarChangeListener seekMusicChangel = new VerticalSeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(VerticalSeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress 90 gives 0.9; the muted track keeps volume 0.
			vol = progress;
			vol = vol / 100;
			if (isYuanChang) {
				yuanChang_Mr_AudioPlay.setVolume(vol);
			} else {
				banChang_Mr_AudioPlay.setVolume(vol);
			}
		}
	};

	// 系统初始化的音量播放条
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
			if (audioManager != null) {
				// Sets the system music stream directly, so it also affects other apps.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Pausing stops the recording and clears isStart, so timer ticks go idle until a new
		// start.
		wakeLock.release(); // 解除锁屏
		banChang_Mr_AudioPlay.onPause();
		yuanChang_Mr_AudioPlay.onPause();
		if (mr_Video != null) {
			mr_Video.stopRecord();
		}
		isStart = false;
	}

	@Override
	protected void onDestroy() {
		EndTime();
		// The players are ended and the recording is finished on a separate thread, keeping that
		// work off the main thread.
		Thread closeThread = new Thread("STOP_RECORDER") {
			public void run() {
				try {
					banChang_Mr_AudioPlay.end();
					yuanChang_Mr_AudioPlay.end();
					if (mr_Video != null) {
						mr_Video.finishRecord();
						mr_Video = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		closeThread.start();
		super.onDestroy();
	}

	public void startClick() {
		// Recording and both tracks start together, and the mode's muting is then applied to the
		// started players.
		mr_Video.startRecord();
		banChang_Mr_AudioPlay.start();
		yuanChang_Mr_AudioPlay.start();
		if (isYuanChang) {
			banChang_Mr_AudioPlay.setVolume(0.0f);
			yuanChang_Mr_AudioPlay.setVolume(vol);
		} else {
			banChang_Mr_AudioPlay.setVolume(vol);
			yuanChang_Mr_AudioPlay.setVolume(0.0f);
		}
		isStart = true;
		opButton.setBackgroundResource(R.drawable.music_finish);
		// The camera switch is hidden while recording.
		videoImageView.setVisibility(View.GONE);
	}
	
	@Override
	public boolean isRegisterReceiver() {
		return false;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {

	}
	
	private String createFilePath() {
		StringBuilder resultString = new StringBuilder();
		// The name is a UUID, an underscore and a 14-digit yyyyMMddHHmmss local timestamp.
		resultString.append(Utilities.getUUID()).append("_").append(
				new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		return resultString.toString();
	}
	
	@Override
	public void onBackPressed() {
		if (isStart) {
			close_Dialog("您的录像还未保存，确定要关闭吗?");
		} else {
			finish();
		}
	}
	
	private String updateTime(int mytime) {
		String timeText = "";
		try {
			// Uses the same digit-by-digit mm:ss format as the CHNAGE_TIME clock, and returns "0"
			// if formatting throws.
			timeText = "" + mytime/600 + mytime%600/60+":" + mytime%60/10 + mytime%10;
		} catch (Exception e) {
			e.printStackTrace();
			timeText = "0";
		}
		return timeText;
	}

	/**
	 * 关闭确认
	 */
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		// 确定：放弃录像并关闭
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					EndTime();
					if (mr_Video != null) {
						mr_Video.finishRecord();
						mr_Video = null;
					}
					File videoFile = new File(mp4File);
					if (videoFile.exists()) {
						videoFile.delete();
					}
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
			}
		});
		// 取消
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void updateSectance(int currentSentence_index) {
		try {
			if(list != null){
				// Even sentence indexes go to tv1 and odd ones to tv2, so consecutive lines
				// alternate between the two views, each new line drawn in white.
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
			// The highlighted sentence is the last one posted (index-1), or 0 before any sentence
			// has been posted.
			if (currentSentence_index > 0) {
				tempIndex = currentSentence_index - 1;
			}
			if (showWord_index <= list.get(tempIndex).getInfo().length()) {
				SpannableString spannableString = new SpannableString(list.get(tempIndex).getInfo());
				ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.yellow));
				// Colours the first showWord_index characters yellow, e.g. with 3 on "ABCDE",
				// "ABC" is highlighted.
				spannableString.setSpan(span, 0, showWord_index,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
	
	// 提前500毫秒判断歌词句和字的显示
	private void getWordPosition(long current) {
		// The 500 ms lead shows each line and word slightly before it is sung.
		current = current+500;
		try {
			if (list != null) {
				if (currentSentence_index < list.size()) {
					// At most one sentence is advanced per tick, once position+500 reaches its
					// time; the word counters then restart for the new sentence.
					if (current >= list.get(currentSentence_index).getLrc_time().intValue()) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("currentSentence_index", currentSentence_index);
						msg.setData(bundle);
						msg.what = CHNAGE_SECTANCE;
						playerCallBack.sendMessage(msg);
						currentSentence_index++;
						currentWord_index = 0;
						showWord_index = 0;
					}
				}
				// The check uses <= because tempIndex is index-1, which is still valid after the
				// last sentence has been posted.
				if (currentSentence_index <= list.size()) {
					int tempIndex = 0;
					if (currentSentence_index > 0) {
						tempIndex = currentSentence_index - 1;
					}
					List<WordInfo> Word = list.get(tempIndex).getLrc();
					if (Word != null && currentWord_index < Word.size()) {
						WordInfo word = Word.get(currentWord_index);
						// Each reached word adds its length to the highlight, e.g. words "Hel"
						// then "lo" give 3, then 5; at most one word is advanced per tick.
						if (current >= word.getTime().intValue()) {
							showWord_index += word.getWord().length();
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putInt("showWord_index", showWord_index);
							msg.setData(bundle);
							msg.what = CHNAGE_WORD;
							playerCallBack.sendMessage(msg);
							currentWord_index++;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
