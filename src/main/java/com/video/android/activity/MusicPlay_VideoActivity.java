/*
 * Drives a karaoke-style video recording screen: it shows the camera preview, starts a
 * VideoRecorder that plays the chosen music track while recording to a new MP4, and hands the
 * result to MR_VideoSaveActivity when the user finishes. A Timer task runs every 100 ms on its own
 * thread. It reads the recorder position and amplitude, advances the lyric line and word counters,
 * and accumulates a loudness score. It passes all view changes to the playerCallBack Handler on
 * the main thread. Views must be bound before InitData, and the timer ticks do nothing until
 * startClick sets isStart.
 */
package com.video.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevan.android.activity.SystemBasicActivity;
import com.ellevan.android.activity.MR_VideoSaveActivity;
import com.video.android.entity.LrcInfo;
import com.video.android.kgeplayer.KGeAudioPlayOrRecord;
import com.renlario.im.vo.teach.song.WordInfo;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.Analysis;
import com.video.android.utils.ComparatorValues;
import com.video.android.utils.Utilities;
import com.video.android.videorecorder.VideoRecorder;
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

public class MusicPlay_VideoActivity extends SystemBasicActivity{

	private PowerManager powerManager = null;

	private PowerManager.WakeLock wakeLock = null;

	private Button play;

	private SurfaceView surfaceView;

	private Button changePlay;

	private ImageButton close;

	private TextView time;

	private Button finish;

	private RelativeLayout rel;

	private Button change_btn;
	
	private ImageView mediaPlay_voiceId;
	
	/**
	 * Layout params of the voice indicator image; updateVoice changes its bottom margin and
	 * reassigns it.
	 */
	private RelativeLayout.LayoutParams lp;//音量容器

	/**
	 * True while the original vocal track is selected; startClick reapplies this choice after the
	 * recorder starts.
	 */
	private boolean isYuanChan = false;

	private TextView tv1; // 显示歌词句的

	private TextView tv2;

	/**
	 * Lyric lines parsed from wordFile and sorted by ComparatorValues; stays null when there is no
	 * lyric file or parsing fails, and every lyric update then does nothing.
	 */
	private List<LrcInfo> list = null;

	private RelativeLayout tempRel;

	private int maxHeight;

	/**
	 * Gate for the timer task: ticks only read the recorder while this is true.
	 */
	private Boolean isStart = false;

	/**
	 * Passing true makes the timer thread a daemon; once EndTime cancels it, this Timer cannot
	 * schedule again.
	 */
	public Timer timer = new Timer(true);

	/**
	 * Last whole second shown on the clock, so CHNAGE_TIME is posted once per second rather than
	 * every tick.
	 */
	private int secondTime = 0;

	/**
	 * Count of 100 ms ticks since recording started, used for end detection and sampling
	 * intervals.
	 */
	public int m_nTime = 0;

	private int line = 0;

	private Context context;

	private Bundle bundle;

	private String musicFile;

	private String listenFile;

	private String wordFile;

	private String mp4File;

	/**
	 * Song length in seconds, filled in when the recorder posts PLAYER_POST_DURATION; zero until
	 * then.
	 */
	private int totleTime;

	private long duration = 0;

	private VideoRecorder videoRecorder;

	private CamcorderProfile profile;

	private SeekBar seekSystem; // 控制声音的进度条

	private SeekBar seekMusic; // 模拟的音乐进度条

	private AudioManager audioManager;// 声明系统音量管理器

	private TimerTask mTimerTask;

	// 得分相关
	private int sumPoint = 0;

	/**
	 * Number of score samples added to sumPoint; the average score is sumPoint / pointIndex.
	 */
	private int pointIndex = 0;

	private long currentPosition;

	/**
	 * Message codes handled by playerCallBack; the timer thread posts them to change views on the
	 * main thread.
	 */
	private static final int CHNAGE_SECTANCE = 0x1F;

	private static final int CHNAGE_TIME = 0x20;

	private static final int CHNAGE_WORD = 0x21;

	private static final int CHNAGE_END = 0x22;

	/**
	 * Index of the next lyric line to display; the line currently being highlighted is the one
	 * before it.
	 */
	private int currentSentence_index = 0;

	private int currentWord_index;

	/**
	 * Number of characters of the current lyric line to colour as already sung.
	 */
	private int showWord_index;

	private int currentSectanceTime;

	private int currentWordTime;
	
	private int currrentVoice;
	
	private Button videotypeButton;
	
	/**
	 * Camera choice passed to ShowVideo, toggled between 0 and 1 by videotypeButton.
	 */
	private int isFont=0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.musicplay_video);

		powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
		// Acquired in onResume and released in onPause, so each acquire has one matching release.
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");

		context = this;

		BindView();

		InitData();

		addLisener();
	}

	private void BindView() {
		play = (Button) this.findViewById(R.id.freedomsing_play);
		surfaceView = (SurfaceView) findViewById(R.id.idView);
		changePlay = (Button) this.findViewById(R.id.musicPlay_changePlay);
		close = (ImageButton) this.findViewById(R.id.freedom_close);
		time = (TextView) this.findViewById(R.id.freedomsing_daoshu);
		tv1 = (TextView) this.findViewById(R.id.musicPlay_tv1);
		tv2 = (TextView) this.findViewById(R.id.musicPlay_tv2);
		finish = (Button) this.findViewById(R.id.freedomsing_finish);
		change_btn = (Button) this.findViewById(R.id.btn_voiceClose);
		rel = (RelativeLayout) this.findViewById(R.id.freedom_VideoRel1);
		seekSystem = (SeekBar) this.findViewById(R.id.musicPlay_seekRecord);
		seekMusic = (SeekBar) this.findViewById(R.id.musicPlay_seekMusic);
		mediaPlay_voiceId = (ImageView)findViewById(R.id.mediaPlay_voiceId);
		 tempRel = (RelativeLayout)findViewById(R.id.freedomsing_linear);
		 lp = (RelativeLayout.LayoutParams) mediaPlay_voiceId.getLayoutParams();
		 videotypeButton=(Button) this.findViewById(R.id.videotype_button);
	}

	@SuppressLint("NewApi")
	private void InitData() {
		bundle = this.getIntent().getExtras();
		// Missing extras become empty strings; an empty wordFile makes InitData skip lyric
		// loading.
		musicFile = bundle.getString("musicFile", "");
		listenFile = bundle.getString("listenFile", "");
		wordFile = bundle.getString("wordFile", "");

		// 获取录制文件夹
		mp4File = getPatch("video") + createFilePath() + ".mp4";

		// 获取系统音量管理器
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

		// The music bar is set to a fixed 90 of 100 and has no listener here.
		seekMusic.setMax(100);
		seekMusic.setProgress(90);

		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		seekSystem.setMax(maxVolume);
		// The seek bar and the music stream are both set to half the maximum, so the bar starts in
		// step with the real volume.
		seekSystem.setProgress(maxVolume / 2);

		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2,
				0);

		videoRecorder = new VideoRecorder(surfaceView, this);

		profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		
		// Stored as the bottom margin updateVoice uses when no sound is picked up.
		maxHeight=tempRel.getHeight();
		
		//获取手机摄像头个数
		int CamNum=Camera.getNumberOfCameras();
		// With zero or one camera there is nothing to switch to, so the camera toggle is hidden.
		if(CamNum<=1){
			videotypeButton.setVisibility(View.GONE);
		}

		try {
			if (!"".equals(wordFile)) {
				list = Analysis.readLRC(wordFile);
				Collections.sort(list, new ComparatorValues());
				if (list == null) {
					Toast.makeText(context, "暂时没有找到该歌曲对应的歌词", 5000).show();
				}

			} else {
				Toast.makeText(context, "本歌曲无歌词", 5000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 开启计时器
		BeginTime();
	}

	private void addLisener() {
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startClick();
			}
		});

		changePlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isYuanChan) {// 说明当前是原唱,点击后置为伴唱
					banQieClick();
					isYuanChan = false;
					changePlay.setText("原唱");

				} else {// 说明当前是伴唱,点击后变为原唱
					yuanQieClick();
					isYuanChan = true;
					changePlay.setText("伴唱");
				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isStart) {
					finish();
				} else {
					close_Dialog("您正在录制视频，关闭后将无法保存,确认要继续吗");
				}

			}
		});

		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isStart) {
					Toast.makeText(context, "您还未开始录制,无法进行完成操作", 5000)
							.show();
				} else {

					try {
						// The timer is stopped first so no tick reads the recorder while
						// finishRecord closes it.
						EndTime();

						if (videoRecorder != null) {
							videoRecorder.finishRecord();
						}

						Intent intent = new Intent(
								MusicPlay_VideoActivity.this,
								MR_VideoSaveActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("recordFilepath", mp4File);
						bundle.putString("musicFile", musicFile);
						bundle.putString("listenFile", listenFile);
						bundle.putString("wordFile", wordFile);
						// Average of the sampled scores, e.g. 3 samples summing to 210 give 70;
						// with no samples it sends 0 to avoid dividing by zero.
						bundle.putInt("point", pointIndex > 0 ? (sumPoint
								/ pointIndex) : 0);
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
		
		videotypeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (isFont==0) {
					
					isFont=1;
					videotypeButton.setText(R.string.postposition_tag);
				}else{
					isFont=0;
					videotypeButton.setText(R.string.front_tag);
				}
				
				// Applies the new camera choice at once; the button is disabled while recording,
				// so this only happens before startClick.
				videoRecorder.ShowVideo(isFont);
			}
		});

		seekSystem.setOnSeekBarChangeListener(seekSystemChangel);
	}

	// 所有对计数器的操作都在这个方法中进行，每100毫秒执行一次
	private void BeginTime() {

		mTimerTask = new TimerTask() {
			public void run() {

				// Before recording starts the tick count is held at zero, so end detection and
				// sampling start counting from the first recording tick.
				if (isStart == false) {
					m_nTime = 0;
					return;
				} else {
					currentPosition = videoRecorder.getPosition();
					if (currentPosition > 0) {
						//开始显示歌词
						getWordPosition(currentPosition);
					}

					// Whole seconds of playback; e.g. a position of 12 345 ms gives 12.
					int s = (int) currentPosition / 1000;
					// A position of zero after more ticks than the song lasts (e.g. a 200 s song,
					// 2000 ticks) is taken as playback ending, which triggers the finish flow.
					if (s == 0 && m_nTime > totleTime * 10) {
						playerCallBack.sendEmptyMessage(CHNAGE_END);
					} else {
						if (s != 0) {
							// Clock updates are posted only when the second changes and never past
							// the song length.
							if (secondTime != s && s <= totleTime) {
								secondTime = s;
								playerCallBack.sendEmptyMessage(CHNAGE_TIME);
							}
						}

						// Every 30 ticks, about 3 s, loudness is scaled to 0..120 and capped at
						// 100; e.g. amplitude 16384 gives 16384*120/32768 = 60 points.
						if (m_nTime % 30 == 0) {
							int signlPoint = videoRecorder.getMaxAmplitude()*120/ 32768;
							if (signlPoint > 100) {

								sumPoint += 100;
							} else {
								sumPoint += signlPoint;
							}

							pointIndex++;
							Logger.v("xdyLog.KG", "signlPoint:" + signlPoint + " sumPoint:" + sumPoint +" pointIndex:"+pointIndex);
						}
						//大约0.5秒动一次
						if(m_nTime % 5 == 0){
							// Shifting right by 8 divides the amplitude by 256; e.g. 5120 becomes
							// 20, then updateVoice uses it as a margin.
							currrentVoice = videoRecorder.getMaxAmplitude() >> 8;
							playerCallBack.sendEmptyMessage(50);
						}
					}
					m_nTime++;
				}
			}
		};
		// Zero delay and a 100 ms period; the task runs on the timer thread, so it reaches views
		// only through playerCallBack.
		timer.schedule(mTimerTask, 0, 100);
	}

	private void EndTime() {
		try {
			m_nTime = 0;
			// A cancelled Timer cannot be restarted, so after this call no ticks run for the rest
			// of this activity's life.
			timer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();

		// Each resume returns the screen to its not-recording state: clock at zero, lyrics
		// cleared, only the start and camera buttons enabled.
		m_nTime = 0;
		secondTime = 0;
		isStart = false;
		currentSentence_index=0;
		tv1.setText("");
		tv2.setText("");
		playerCallBack.sendEmptyMessage(CHNAGE_TIME);
		play.setEnabled(true);
		finish.setEnabled(false);
		videotypeButton.setEnabled(true);
		
		videoRecorder.ShowVideo(isFont);
	}

	@Override
	public void onPause() {
		super.onPause();
		wakeLock.release();
		// Clearing isStart before stopping the recorder makes the next ticks skip reading its
		// position.
		isStart = false;

		if (videoRecorder != null) {
			videoRecorder.stopRecord();
		}

	}

	@Override
	protected void onDestroy() {
		EndTime();

		// finishRecord runs on a separate thread so onDestroy does not wait for the recorder to
		// close; the field is then nulled.
		new Thread("STOP_RECORDER") {
			public void run() {
				try {
					if (videoRecorder != null) {
						videoRecorder.finishRecord();
						videoRecorder = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();

		super.onDestroy();
	}

	public void startClick() {

		if (videoRecorder != null) {
			// The handler is passed in so the recorder can post PLAYER_POST_DURATION back to this
			// screen.
			videoRecorder.createRecorder(1280, 720,
					mp4File, musicFile, listenFile, playerCallBack);
			videoRecorder.startRecord();
			// Reapplies the current original/backing choice to the newly started recorder.
			if (isYuanChan) {
				yuanQieClick();
			} else {
				banQieClick();
			}
		}

		// From here the timer ticks begin reading position and scoring, and the controls switch to
		// recording mode.
		isStart = true;
		finish.setEnabled(true);
		play.setEnabled(false);
		videotypeButton.setEnabled(false);
	}

	public void banQieClick() {
		if (videoRecorder != null) {
			videoRecorder.selectBanChang();
		}
	}

	public void yuanQieClick() {
		if (videoRecorder != null) {
			videoRecorder.selectYuanChang();
		}
	}

	@Override
	public boolean isRegisterReceiver() {
		return false;
	}

	@Override
	public void setReceiverData(int actionType,
			ArrayList<ActivityContext> alldata) {

	}

	/**
	 * 根据时间获取文件名
	 * 
	 * @return
	 */
	private String createFilePath() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sdf.format(new Date());
		// e.g. a UUID followed by "_20240101120000"-style digits from the pattern.
		return Utilities.getUUID() + "_" + date;
	}

	/**
	 * 将总是秒换算成时间格式
	 * 
	 * @param mytime
	 * @return
	 */
	private String updateTime(int mytime) {

		String timestr = "0";

		try {
			// Builds mm:ss digit by digit; e.g. 125 gives 0, 2, ":", 0, 5, so "02:05". Minutes
			// above 99 would run into more digits.
			timestr = "" + mytime / 600 + (mytime % 600) / 60 + ":"
					+ (mytime % 60) / 10 + (mytime % 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timestr;

	}

	/**
	 * Created on the main thread, so messages posted from the timer thread are handled there and
	 * may touch views.
	 */
	private Handler playerCallBack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case CHNAGE_SECTANCE:// 改变句子
				Bundle bundleSectance = msg.getData();

				if (bundleSectance != null) {
					// If the message carries no index, the value falls back to the current field.
					currentSectanceTime = bundleSectance.getInt(
							"currentSentence_index", currentSentence_index);
				}

				updateSectance(currentSectanceTime);
				break;

			case CHNAGE_TIME:// 改变当前时间
				time.setText(updateTime(secondTime));
				break;

			case CHNAGE_WORD:// 改变字
				Bundle bundleWord = msg.getData();

				if (bundleWord != null) {
					currentWordTime = bundleWord.getInt("showWord_index",
							showWord_index);
				}
				updateWord(currentWordTime);
				break;

			case CHNAGE_END:// 播放结束时调用完成方法
				// Ending reuses the finish button's click path, so scoring and hand-off happen in
				// one place.
				finish.performClick();
				break;
			case KGeAudioPlayOrRecord.PLAYER_POST_DURATION:
				// 获取这首歌的时间
				Bundle b = msg.getData();
				if (b != null) {
					duration = b.getLong("duration");
				}
				// Duration arrives in milliseconds; e.g. 215 000 ms becomes 215 s, shown as
				// "03:35".
				totleTime = (int) (duration) / 1000;
				TextView totleTime_tv = (TextView) findViewById(R.id.musicPlay_totalTime);
				totleTime_tv.setText(updateTime(totleTime));
				break;
			case 50:
				//修改音量高度
				updateVoice();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onBackPressed() {

		// Same rule as the close button: leave at once when idle, otherwise ask before throwing
		// the recording away.
		if (!isStart) {
			finish();
		} else {
			close_Dialog("亲,您正在录制视频中,返回后将无法保存,确认要返回吗？");
		}
	}

	// 提示框
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);

		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					EndTime();
					// After confirmation the recorder is closed and the partial MP4 is deleted,
					// since the save screen will never receive it.
					if (videoRecorder != null) {
						videoRecorder.finishRecord();
						videoRecorder = null;
					}
					File f = new File(mp4File);
					if (f.exists()) {
						f.delete();
					}

					finish();
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		Dialog alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * 更换句子
	 * 
	 * @param currentSentence_index
	 */
	private void updateSectance(int currentSentence_index) {

		try {
			if (list != null) {

				// Even lines go to tv1 and odd lines to tv2, so each new line replaces the one
				// shown two lines earlier.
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

	/**
	 * 更换字体颜色
	 * 
	 * @param showWord_index
	 */
	private void updateWord(int showWord_index) {

		int tempIndex = 0;

		try {
			// Uses the field, not the parameter, to find the line last shown, i.e. the one before
			// the next line to display.
			if (currentSentence_index > 0) {
				tempIndex = currentSentence_index - 1;
			}

			// 开始设置字体颜色。
			if (showWord_index <= list.get(tempIndex).getInfo().length()) {
				// 改变字体颜色，显示出来
				SpannableString spannableString = new SpannableString(
						list.get(tempIndex).getInfo());

				// Colours the first showWord_index characters; e.g. 3 on a 10-character line turns
				// three characters yellow and leaves seven in the old colour.
				spannableString
						.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0, showWord_index,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// The line is written back into the same view updateSectance used, and the other
				// view's text colour is set to yellow.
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
	 * 计算歌词的时间轴 读取歌曲同时，开始读取歌词：将歌词用颜色填充进去。里面默认是灰色字体，当唱到那一句时，开始读那一句。
	 * 从第一句开始，依次读取。 规则1、从某个字开始，到某个字结束 规则2、从某个字到一句结束 规则3、一整句唱完
	 * 
	 * @param current
	 */
	private void getWordPosition(long current) {
		//给歌词一个缓存时间
		current = current + 500;
		// 判断歌词是否改变
		try {

			// The position is moved 500 ms ahead so lines and words appear slightly before they
			// are sung.
			if (list != null) {
				// 1.判断是否要读新句子
				// 一句结束后，歌词从第0个文字开始，然后往下面计数
				if (currentSentence_index < list.size()) {
					// e.g. a line stamped at 12 000 ms is posted once the adjusted position
					// reaches 12 000, which is at 11 500 ms of playback; the counters then move on
					// to the next line.
					if (current>= list.get(currentSentence_index).getLrc_time()) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putInt("currentSentence_index",
								currentSentence_index);
						msg.setData(bundle);
						msg.what = CHNAGE_SECTANCE;
						playerCallBack.sendMessage(msg);// 告诉主线程该更新歌词啦。
						// 需要读新字
						currentSentence_index++;
						currentWord_index = 0;
						showWord_index = 0;

					}
				}
				
				// Using <= keeps highlighting the last line after every line has been shown.
				if (currentSentence_index <= list.size()) {
					int tempIndex = 0;
					if (currentSentence_index > 0) {
						tempIndex = currentSentence_index - 1;
					}
					// 2.判断是否要读到下一个字
					List<WordInfo> Lrc = list.get(tempIndex).getLrc();
					// Lines without word timing get no highlighting; at most one word is added per
					// tick, so closely timed words catch up over later ticks.
					if (Lrc != null) {
						// 读完的字去掉，到没有读到的那个字开始读起，
						if (currentWord_index < Lrc.size()) {
							// 到规定时间该读第几个字了。
							WordInfo word = Lrc.get(currentWord_index);
							// 唱到那个字
							if (current >= word.getTime()) {
								// 开始读字,改变下颜色，
								showWord_index += word.getWord().length();

								// Sends the running character count, which grows by each word's
								// length; e.g. words of 2 and 3 characters give 2, then 5.
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putInt("showWord_index", showWord_index);
								msg.setData(bundle);
								msg.what = CHNAGE_WORD;
								playerCallBack.sendMessage(msg);

								// Moving to the next word means the check on the next tick waits
								// for that word's time.
								currentWord_index++;

							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 控制音量
	SeekBar.OnSeekBarChangeListener seekSystemChangel = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Each change of the bar sets the music stream volume directly, without showing the
			// system volume panel.
			if (audioManager != null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};
	
	/**
	 * 根据声音大小，调节咪咖音量高度
	 */
	private void updateVoice() {
		// A louder input gives a larger bottom margin; e.g. 20 gives 50, while silence uses
		// maxHeight instead.
		if(currrentVoice>0){
			lp.setMargins(0, 0, 0, currrentVoice+30);
		}else{
			lp.setMargins(0, 0, 0, maxHeight);
		}
		mediaPlay_voiceId.setLayoutParams(lp);
	}
}
