/*
 * Records a karaoke video: the camera records to a new MP4 while two MR_AudioPlay players play the
 * banChang and yuanChang tracks together, with only one of them audible at a time. A 100 ms Timer,
 * started during setup, reads the banChang playback position while recording is active. It sends
 * messages to a main-thread Handler that moves the seek bar and clock, swaps lyric lines and
 * colours the sung words. Finishing hands the recording and all song extras to
 * TeachVideoPlayActivity, while backing out or confirming the close dialog deletes the recorded
 * file. The reset button calls onResume directly to return every counter and label to the ready
 * state.
 */
package com.renlario.im.ui.teach.song;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvalio.common.MR_Video;
import com.torvalio.common.Utilities;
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

@ContentView(R.layout.teach_videorecord_layout)
public class TeachVideoKGRecordActivity extends BaseActivity
{
	
	@ViewInject(R.id.surface_camera)
	private SurfaceView surfaceView;
	@ViewInject(R.id.beginorfinishbutton)
	private ImageView beginorfinishbutton;//开始结束录制按钮
	@ViewInject(R.id.beginorfinishlayout)
	private LinearLayout beginorfinishlayout;
	@ViewInject(R.id.beginorfinishtextview)
	private TextView beginorfinishtextview;
	@ViewInject(R.id.resetbutton)
	private ImageView resetbutton;//重置按钮
	@ViewInject(R.id.resetlayout)
	private LinearLayout resetlayout;
	@ViewInject(R.id.videoimage)
	private ImageView videoImageView;//前/后置摄像头
	@ViewInject(R.id.totaltime)
	private TextView totaltime;//总时间
	@ViewInject(R.id.musicPlay_tvRel)
	private RelativeLayout musicPlay_tvRel; 
	@ViewInject(R.id.musicPlay_tv1)
	private TextView tv1;// 歌词第一行
	@ViewInject(R.id.musicPlay_tv2)
	private TextView tv2;// 歌词第二行
	@ViewInject(R.id.timeseekbar)
	private SeekBar timeSeekBar;
	
	@ViewInject(R.id.time)
	private TextView time;//播放时间
	
	@ViewInject(R.id.listenlayout)
	private RelativeLayout listenlayout;
	@ViewInject(R.id.listenbutton)
	private ImageView listenbutton;
	@ViewInject(R.id.listentextview)
	private TextView listentextview;
	
	private MR_Video mr_Video;
	
	/**
	 * Both players start together in startClick and stay in step; switching between them only
	 * changes which one has volume vol and which has 0.
	 */
	private MR_AudioPlay banChang_Mr_AudioPlay;
	private MR_AudioPlay yuanChang_Mr_AudioPlay;
	private Context context;
	int progress = 0;
	private String recordFilepath;
	private String playtype="1",tag="2",singname,sourceId,musicFilepath,musicUrl,listenFilepath,pureMusicUrl,wordFilepath,wordUrl;
	private String stuId;
	/**
	 * Length of the banChang track in whole seconds, read once on the first onResume; it is the
	 * seek bar maximum and the recording time limit.
	 */
	private int audiomaxprogree=0;
	
	/**
	 * True from startClick until reset, pause or resume; the timer task does nothing but zero
	 * m_nTime while it is false.
	 */
	private Boolean isStart;
	
	private boolean isYuanChang=false;
	
	private float vol = 1f;
	
	public Timer timer = new Timer(true);
	
	/**
	 * Count of 100 ms timer ticks since recording began, compared with audiomaxprogree * 10 to end
	 * the recording automatically.
	 */
	public int m_nTime = 0; //播放时间
	
	private TimerTask mTimerTask;
	
	/**
	 * Last whole second of playback sent to the seek bar and clock, so CHNAGE_TIME is only posted
	 * when the second changes.
	 */
	private int secondTime = 0;
	
	/**
	 * Lyric sentences read from wordFilepath; it stays null when there is no lyric file or it
	 * fails to parse, and the lyric code then shows nothing.
	 */
	private List<LrcInfo> list;// 歌词
	
	private long currentPosition;


	private final static int CHNAGE_SECTANCE = 21;// 切换到下一句

	private final static int CHNAGE_TIME = 22;

	private final static int CHNAGE_WORD = 23;//word

	private final static int CHNAGE_END = 24;//end
	
	/**
	 * currentWord_index is the next word to reach in the current sentence; showWord_index is the
	 * count of characters already coloured, summed from the word lengths.
	 */
	private int currentWord_index,showWord_index;
	
	private int currentSentence_index = 0;
	
	private int currentWordTime, currentSectanceTime;
	
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	
	private int isFont = 0;// 前置/后置摄像头
	
	private int CamNum = 0;
	
	private Boolean isfirst = true;
	
	
	/**
	 * Created on the main thread, so it applies UI changes posted by the timer thread; bundle
	 * values fall back to the current field if a message carries no data.
	 */
	private Handler playerCallBack = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bundle mBundle = new Bundle();
			switch (msg.what)
			{
				case CHNAGE_END:
					// Simulates a tap on the finish button, so the automatic end runs the same
					// path as a manual finish.
					beginorfinishlayout.performClick();//结束录制
					break;
				case CHNAGE_SECTANCE:
					// 更新第几句
					mBundle = msg.getData();
					if (mBundle != null)
					{
						currentSectanceTime = mBundle.getInt("currentSentence_index", currentSentence_index);
					}
					updateSectance(currentSectanceTime);
					break;
				case CHNAGE_WORD:
					// 更新单个字颜色变化
					mBundle = msg.getData();
					if (mBundle != null)
					{
						currentWordTime = mBundle.getInt("showWord_index", showWord_index);
					}
					updateWord(currentWordTime);
					break;
				case CHNAGE_TIME:
					timeSeekBar.setProgress(secondTime);
					// Formats seconds as mm:ss digit by digit; for example 125 gives 125/600=0,
					// 125%600/60=2, 125%60/10=0, 125%10=5, shown as "02:05".
					time.setText(secondTime / 600 + "" + secondTime % 600 / 60 + ":" + secondTime % 60 / 10 + "" + (secondTime % 10));
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on while recording; onResume acquires it and onPause releases it.
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		context = this;
		
		InitData();
		addLisener();
		
		super.baseInit();
		
	}
	
	@Override
	protected void initTitle() {
		super.setBtnBack();
		// Tag "3" uses the song name as the title; any other tag uses a fixed title.
		if(tag.equals("3")){
			setTitleContent(singname);
		}else{
			setTitleContent("我要唱");
		}
	}
	
	@Override
	protected void titleBtnBack() {
		// While recording, closing asks for confirmation so the unfinished file can be deleted;
		// otherwise the page just closes.
		if(isStart)
		{
			close_Dialog("您的录像还未保存，确定要关闭吗?");
		}
		else
		{
			finish();
		}
	}
	
	
	
	private void InitData()
	{
		
		
		Bundle bundle = getIntent().getExtras();
		
		playtype = bundle.getString("playtype", "1");
		tag = bundle.getString("tag", "2");
		singname = bundle.getString("singname", "");
		sourceId = bundle.getString("sourceId", "");
		musicFilepath = bundle.getString("musicFilepath", "");
		musicUrl = bundle.getString("musicUrl", "");
		listenFilepath = bundle.getString("listenFilepath", "");
		pureMusicUrl = bundle.getString("pureMusicUrl", "");
		wordFilepath = bundle.getString("wordFilepath", "");
		wordUrl = bundle.getString("wordUrl", "");
		stuId = bundle.getString("stuId", "");
		
		isStart = false;
		
		
		File songFile = new File(musicFilepath);
		File listenFile = new File(listenFilepath);
		// Only when both audio files are missing is there nothing to play; if one exists, the
		// lines below point the missing path at it.
		if (!songFile.exists() && !listenFile.exists())
		{
			showToast("歌曲文件不存在!");
			finish();
			return;
		}
		
		if(!listenFile.exists())
		{
			listenFilepath=musicFilepath;
		}
		if(!songFile.exists())
		{
			musicFilepath=listenFilepath;
		}
		
		try
		{
			// An empty wordFilepath skips lyrics; a parse error is caught and leaves list null.
			if (!"".equals(wordFilepath))
			{
				list = Analysis.readLRC(wordFilepath);// 得到歌词
				Collections.sort(list, new ComparatorValues());// 排序
			}
		}
		catch (Exception e)
		{
			
			e.printStackTrace();
		}
		
		// Builds a unique name from a UUID and a yyyyMMddHHmmss timestamp under the "video" folder
		// given by getPatch.
		recordFilepath = getPatch("video") + createFilePath() + ".mp4";
		mr_Video = new MR_Video(surfaceView, this, recordFilepath);
		banChang_Mr_AudioPlay = new MR_AudioPlay(context,musicFilepath);
		yuanChang_Mr_AudioPlay = new MR_AudioPlay(context,listenFilepath);
		// With one camera or none, the front/back switch is hidden, and onResume only shows it
		// again when there are at least two.
		CamNum =  Camera.getNumberOfCameras();
		if(CamNum<=1)
		{
			videoImageView.setVisibility(View.GONE);
		}
		
		// The timer runs from creation on, but its task does nothing while isStart is false.
		BeginTime();
	}
	
	private void addLisener()
	{
		resetlayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Only a running recording needs stopping; the short sleep gives the recorder time
				// to stop before onResume resets the UI.
				if(isStart)
				{
					isStart=false;
					banChang_Mr_AudioPlay.onPause();
					yuanChang_Mr_AudioPlay.onPause();
					if(mr_Video!=null)
					{
						mr_Video.stopRecord();
					}
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						
						e.printStackTrace();
					}
				}
				
				// Reuses the lifecycle reset: restarts the players' state, zeroes counters, clears
				// lyrics and shows the start button again.
				onResume();
				
			}
		});
		
		beginorfinishlayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(!isStart)
				{
					startClick();
				}
				else
				{
					
					try
					{
						// The timer is cancelled first so no further tick posts messages while the
						// recording is finalised and the activity is replaced.
						EndTime();
						if (mr_Video!= null)
						{
							mr_Video.finishRecord();
						}
						
						// Passes every song extra on, plus recordFilepath, so the playback page
						// can work with the same song data.
						Intent intent = new Intent(context,TeachVideoPlayActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("recordFilepath", recordFilepath);
						bundle.putString("musicUrl", musicUrl);
						bundle.putString("musicFilepath", musicFilepath);
						bundle.putString("pureMusicUrl", pureMusicUrl);
						bundle.putString("listenFilepath", listenFilepath);
						bundle.putString("wordUrl", wordUrl);
						bundle.putString("wordFilepath", wordFilepath);
						bundle.putString("singname", singname);
						bundle.putString("sourceId", sourceId);
						bundle.putString("playtype", playtype);
						bundle.putString("tag", tag);
						bundle.putString("stuId", stuId);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
						
					}
					catch (Exception e)
					{
						e.printStackTrace();
						finish();
					}
				}
			}
		});
		
		videoImageView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// isFont toggles between 0 and 1, and the camera preview is switched with that
				// value.
				if (isFont == 0)
				{
					isFont = 1;
				}
				else
				{
					isFont = 0;
				}
				
				mr_Video.ShowVideo(isFont);
			}
		});
		
		listenlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Swaps which player is audible: on the yuanChang side the button then offers the
				// other mode, and the volumes of the two players are exchanged.
				if(isYuanChang)
				{
					listenbutton.setImageResource(R.drawable.teach_yuanchang);
					listentextview.setText("原唱");
					isYuanChang=false;

					banChang_Mr_AudioPlay.setVolume(vol);
					yuanChang_Mr_AudioPlay.setVolume(0);
				}
				else
				{
					listenbutton.setImageResource(R.drawable.teach_banchang);
					listentextview.setText("伴唱");
					isYuanChang=true;
					banChang_Mr_AudioPlay.setVolume(0);
					yuanChang_Mr_AudioPlay.setVolume(vol);
				}
			}
		});
		
	}
	
	private void BeginTime()
	{
		mTimerTask = new TimerTask()
		{
			
			@Override
			public void run()
			{
				
				// m_nTime stays 0 while not recording, so the end check counts only time spent
				// recording.
				if(!isStart)
				{
					m_nTime=0;
				}
				else
				{
					currentPosition = banChang_Mr_AudioPlay.getPosition();
					if (currentPosition > 0)
					{
						// A position of 0 means playback has not started yet, so lyric checks wait
						// until the player reports progress.
						getWordPosition(currentPosition);
					}
					
					// Milliseconds to whole seconds; for example, 65400 ms gives 65.
					int i = (int) currentPosition / 1000;

					// The limit is in ticks: a 180 s track allows 1800 ticks, so tick 1801 posts
					// CHNAGE_END.
					if(m_nTime>audiomaxprogree*10)
					{
						playerCallBack.sendEmptyMessage(CHNAGE_END);
					}
					else
					{
						// Skips second 0, repeats of the same second, and positions past the track
						// length.
						if(i!=0 && secondTime != i && i<=audiomaxprogree)
						{
							secondTime = i;
							playerCallBack.sendEmptyMessage(CHNAGE_TIME);
						}
					}
					m_nTime++;
				}
			}
		};

		// First run immediately, then every 100 ms, on the Timer's daemon thread.
		timer.schedule(mTimerTask, 0, 100);
	}
	
	private void EndTime()
	{
		try
		{
			m_nTime = 0;
			// A cancelled Timer cannot schedule tasks again, so once this runs the clock and
			// lyrics stop for this activity.
			timer.cancel();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		banChang_Mr_AudioPlay.onResume();
		yuanChang_Mr_AudioPlay.onResume();
		// The track length and seek bar setup are done only once; later calls, including the reset
		// button's, only reset the counters and labels.
		if (isfirst)
		{
			isfirst = false;
			audiomaxprogree = banChang_Mr_AudioPlay.getDuration() / 1000;
			// Uses the same digit-by-digit mm:ss format as CHNAGE_TIME, e.g. 245 s shows "04:05".
			totaltime.setText(audiomaxprogree / 600 + "" + audiomaxprogree % 600 / 60 + ":" + audiomaxprogree % 60 / 10 + "" + (audiomaxprogree % 10));
			timeSeekBar.setMax(audiomaxprogree);
			timeSeekBar.setEnabled(false);
			timeSeekBar.setClickable(false);
			timeSeekBar.setSelected(false);
			timeSeekBar.setFocusable(false);
			
		}
		
		isStart=false;
		timeSeekBar.setProgress(0);
		time.setText("00:00");
		// 重置按钮也会调用onResume，避免重复持有
		if (!wakeLock.isHeld())
		{
			wakeLock.acquire();
		}
		m_nTime=0;
		secondTime=0;
		currentSentence_index=0;
		
		tv1.setText("");
		tv2.setText("");
		
		// Posts a CHNAGE_TIME with secondTime 0 so the seek bar is back at the start.
		playerCallBack.sendEmptyMessage(CHNAGE_TIME);
		
		beginorfinishbutton.setImageResource(R.drawable.teach_begin);
		beginorfinishtextview.setText("开始录制");
		
		if (CamNum > 1)
		{
			videoImageView.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Balances the acquire in onResume; recording and both players stop, so returning to the
		// page starts from the ready state.
		wakeLock.release();
		banChang_Mr_AudioPlay.onPause();
		yuanChang_Mr_AudioPlay.onPause();
		if(mr_Video!=null)
		{
			mr_Video.stopRecord();
		}
		isStart=false;
	}
	
	@Override
	protected void onDestroy()
	{
		EndTime();
		// Ending the players and finalising the recording run on a separate thread rather than the
		// main thread during destroy.
		Thread thread = new Thread("STOP_RECORDER")
		{
			public void run()
			{
				try
				{
					banChang_Mr_AudioPlay.end();
					yuanChang_Mr_AudioPlay.end();
					if (mr_Video != null)
					{
						mr_Video.finishRecord();
						mr_Video = null;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			};
		};
		thread.start();
		super.onDestroy();
	}
	
	public void startClick()
	{
		// Sets the volumes before starting so the chosen track is the only one heard from the
		// first moment.
		if(isYuanChang)
		{
			banChang_Mr_AudioPlay.setVolume(0);
			yuanChang_Mr_AudioPlay.setVolume(vol);
		}
		else
		{
			banChang_Mr_AudioPlay.setVolume(vol);
			yuanChang_Mr_AudioPlay.setVolume(0);
		}
		// The recording starts before the audio, and both players then start together, keeping the
		// video and the track in step.
		mr_Video.startRecord();
		
		banChang_Mr_AudioPlay.start();
		yuanChang_Mr_AudioPlay.start();
		
		isStart=true;
		
		beginorfinishbutton.setImageResource(R.drawable.teach_finish);
		beginorfinishtextview.setText("完成录制");
		
		videoImageView.setVisibility(View.GONE);
		
	}
	
	private String createFilePath()
	{
		// The UUID keeps names unique even when two recordings share the same second.
		return Utilities.getUUID() + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
	
	@Override
	public void onBackPressed()
	{
		if(isStart)
		{
			close_Dialog("您的录像还未上传，确定要关闭吗?");
		}
		else
		{
			// When not recording, leaving discards any file already written to recordFilepath.
			File videoFile = new File(recordFilepath);
			if (videoFile.exists())
			{
				videoFile.delete();
			}
			finish();
		}
	}
	
	protected void close_Dialog(String alert)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					
					// Confirming stops the clock, finalises the recorder and deletes the file, so
					// an unfinished recording is not kept.
					EndTime();
					if (mr_Video!= null)
					{
						mr_Video.finishRecord();
						mr_Video = null;
					}
					
					File videoFile = new File(recordFilepath);
					if (videoFile.exists())
					{
						videoFile.delete();
					}
					
					finish();
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					finish();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 更新第几句的歌词
	 */
	private void updateSectance(int currentSentence_index)
	{
		try
		{
			if (list != null)
			{
				// Even sentences go in the first line and odd ones in the second, so the next
				// sentence appears while the previous one is still shown.
				if (currentSentence_index % 2 == 0)
				{
					tv1.setText(list.get(currentSentence_index).getInfo());
					tv1.setTextColor(getResources().getColor(R.color.white));
				}
				else
				{
					tv2.setText(list.get(currentSentence_index).getInfo());
					tv2.setTextColor(getResources().getColor(R.color.white));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新字的颜色
	 */
	private void updateWord(int showWord_index)
	{
		try
		{
			// currentSentence_index has already been advanced past the sentence being sung, so the
			// sentence shown is one back, or 0 before any advance.
			int index = currentSentence_index;
			if (currentSentence_index > 0)
			{
				index = index - 1;
			}
			else
			{
				index = 0;
			}
			
			// The span covers characters [0, showWord_index), so it is applied while the count is
			// at most the sentence length.
			if (showWord_index <= list.get(index).getInfo().length())
			{
				SpannableString spannableString = new SpannableString(list.get(index).getInfo());
				ForegroundColorSpan mColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.yellow));
				// Colours the first showWord_index characters; for a sentence of two one-character
				// words, the count goes 1, then 2.
				spannableString.setSpan(mColorSpan, 0, showWord_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The sentence's own line gets the spanned text, and the other line's text colour
				// is set to yellow.
				if (index % 2 == 0)
				{
					tv1.setText(spannableString);
					tv2.setTextColor(getResources().getColor(R.color.yellow));
				}
				else
				{
					tv2.setText(spannableString);
					tv1.setTextColor(getResources().getColor(R.color.yellow));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * update歌词
	 * 
	 * @param position
	 *            当前音乐播放的位置
	 */
	private void getWordPosition(long position)
	{
		position = position + 500; // 为了提前0.5秒钟变色
		try
		{
			if (list != null)
			{
				// Moves to the next sentence once the shifted position reaches its start time,
				// then resets the word counters for the new sentence.
				if (currentSentence_index < list.size() && position >= list.get(currentSentence_index).getLrc_time())
				{
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("currentSentence_index", currentSentence_index);
					msg.setData(bundle);
					msg.what = CHNAGE_SECTANCE;
					playerCallBack.sendMessage(msg);
					currentSentence_index = currentSentence_index + 1;
					currentWord_index = 0;
					showWord_index = 0;
				}

				// Words are matched in the sentence last entered (index - 1), or the first
				// sentence before any has started.
				if (currentSentence_index <= list.size())
				{
					int lrc_index;
					if (currentSentence_index > 0)
					{
						lrc_index = currentSentence_index - 1;
					}
					else
					{
						lrc_index = 0;
					}
					List<WordInfo> wordList = list.get(lrc_index).getLrc();
					if (wordList != null && currentWord_index < wordList.size())
					{
						WordInfo wordInfo = wordList.get(currentWord_index);
						// At most one word is coloured per 100 ms tick, so words closer together
						// than that catch up over the next ticks.
						if (position >= wordInfo.getTime())
						{
							// Adds the word's character length, so multi-character words colour
							// all their characters at once.
							showWord_index = showWord_index + wordInfo.getWord().length();
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putInt("showWord_index", showWord_index);
							msg.setData(bundle);
							msg.what = CHNAGE_WORD;
							playerCallBack.sendMessage(msg);
							currentWord_index = currentWord_index + 1;
						}

					}
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 声场卡拉OK的路径(SD卡/qimingxing)
	 * 
	 * @param fileName 声场卡拉OK的相对路径,如：audio/ image/
	 * @return 声场卡拉OK的完整路径
	 */
	private String getPatch(String fileName)
	{
		String path = "";
		try
		{
			// Gives <external storage>/qimingxing/<fileName>/, creating the folders if needed.
			path = Environment.getExternalStorageDirectory().getCanonicalFile().getAbsolutePath() + "/qimingxing/" + fileName + "/";
			
			File localFile = new File(path);
			if (!localFile.exists())
			{
				localFile.mkdirs();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// If the storage path throws an IOException, the empty string is returned and callers end
		// up with only the bare file name.
		return path;
	}
}
