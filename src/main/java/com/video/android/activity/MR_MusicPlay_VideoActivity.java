/*
 * Runs a karaoke recording screen that plays two audio tracks in step while recording camera video
 * to a new mp4 file, and shows lyrics with per-word highlighting. InitData reads file paths from
 * the launching intent, builds both players and the lyric list, and starts a 100 ms timer. The
 * timer task reads the accompaniment track's position, advances the lyric indices, samples
 * microphone amplitude for a score, and posts messages to the main-thread handler, which updates
 * the views. Only one track is audible at a time; the other runs at volume zero, so switching only
 * changes volumes. startClick begins recording, finish passes the file and averaged score to the
 * save screen, and close or back asks before deleting the file.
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

public class MR_MusicPlay_VideoActivity extends SystemBasicActivity{
	
	//定时器
	public Timer timer = new Timer(true);
	
	private Button play,finish,change_btn;
	private SurfaceView surfaceView;
	private Button changePlay;
	private SeekBar seekSystem,seekMusic;
	private RelativeLayout rel,tempRel;
	private TextView time,tv1,tv2;
	private ImageButton close;
	 /**
	  * Set false after the first onResume, so the song duration is read only once.
	  */
	 private Boolean isfirst=true;
	/**
	 * secondTime is the last whole second shown. currentSentence_index is the next lyric line to
	 * reach; the timer thread writes it and updateWord reads it on the main thread. isFont is the
	 * camera choice passed to ShowVideo, 0 or 1.
	 */
	private int secondTime = 0,currrentVoice,currentSentence_index=0,isFont=0 ;
	private AudioManager audioManager;
	private Context context;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private ImageView mediaPlay_voiceId;
	private RelativeLayout.LayoutParams lp;
	/**
	 * True means the listenFile track is audible and the musicFile track is muted.
	 */
	private boolean isYuanChang = false;
	private Boolean isStart = false;
	private int maxHeight;
	private String singname,musicFile,listenFile,wordFile,mp4File;
	private Bundle bundle;
	/**
	 * banChang plays musicFile and is the clock the timer task reads; yuanChang plays listenFile.
	 */
	private MR_AudioPlay banChang_Mr_AudioPlay,yuanChang_Mr_AudioPlay;
	private MR_Video mr_Video;
	private Button videotypeButton;
	private TextView totleTime_tv,singnameView;
	/**
	 * totleTime is the song length in seconds. sumPoint adds one capped sample (0..100) every 30
	 * ticks and pointIndex counts the samples, so the final score is their integer mean.
	 */
	private int totleTime,sumPoint=0,pointIndex=0;
	private long currentPosition; 
	private CamcorderProfile profile;
	private List<LrcInfo> list;
	/**
	 * Volume from 0.0 to 1.0 for the audible track. seekMusic is set to 90 before its listener is
	 * attached, so vol stays 1 until the bar moves.
	 */
	private float vol=1;
	private TextView tipTextView;
	
	/**
	 * Message codes handled by playerCallBack; code 50 refreshes the voice indicator.
	 */
	private static final int CHNAGE_SECTANCE = 31;
	private static final int CHNAGE_TIME = 32;
	private static final int CHNAGE_WORD = 33;
	private static final int CHNAGE_END = 34;
	/**
	 * showWord_index counts the highlighted characters of the current line; currentWord_index is
	 * the next WordInfo to reach in that line.
	 */
	private int currentSectanceTime,currentWordTime,showWord_index,currentWord_index;
	private TimerTask mTimerTask;
	/**
	 * Counts 100 ms timer ticks since recording started; it is held at 0 while not recording.
	 */
	public int m_nTime = 0;
	/**
	 * Runs on the main thread, because the timer task may not touch views and only posts here.
	 * Each getInt falls back to the current field value.
	 */
	private Handler playerCallBack = new Handler() {
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) 
			{
				case CHNAGE_SECTANCE:
					Bundle bundleSectance = msg.getData();
		            if(bundleSectance!=null){
		            	// getWordPosition puts the index in the bundle before incrementing it, so
		            	// this is the line just reached.
		            	currentSectanceTime = bundleSectance.getInt("currentSentence_index",currentSentence_index);
		            }
					updateSectance(currentSectanceTime);
					break;	
				case CHNAGE_TIME:
					time.setText(updateTime(secondTime));
					break;
				case CHNAGE_END:
					finish.performClick();
					break;
				case CHNAGE_WORD:
					Bundle bundleWord = msg.getData();
		            if(bundleWord!=null){
		            	currentWordTime = bundleWord.getInt("showWord_index",showWord_index);
		            }
					updateWord(currentWordTime);
					break;
				case 50:
					updateVoice();
					break;	
			}
		};
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musicplay_video);
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Created once here. onResume acquires the lock and onPause releases it, which keeps the
		// screen on while the activity is visible.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		context=this;
		// BindView must run before InitData, because InitData writes to the bound views.
		BindView();
		InitData();
		addLisener();
	}
	
	private void BindView() {
		play=(Button)findViewById(R.id.freedomsing_play);
		surfaceView=(SurfaceView)findViewById(R.id.idView);
		changePlay=(Button)findViewById(R.id.musicPlay_changePlay);
		close=(ImageButton)findViewById(R.id.freedom_close);
		time=(TextView)findViewById(R.id.freedomsing_daoshu);
		tv1 = (TextView)findViewById(R.id.musicPlay_tv1);
		tv2 = (TextView)findViewById(R.id.musicPlay_tv2);
		finish=(Button)findViewById(R.id.freedomsing_finish);
		change_btn=(Button)findViewById(R.id.btn_voiceClose);
		rel = (RelativeLayout)findViewById(R.id.freedom_VideoRel1);
		seekSystem=(SeekBar)findViewById(R.id.musicPlay_seekRecord);
		seekMusic=(SeekBar)findViewById(R.id.musicPlay_seekMusic);
		mediaPlay_voiceId = (ImageView)findViewById(R.id.mediaPlay_voiceId);
		tempRel = (RelativeLayout) findViewById(R.id.freedomsing_linear);
		lp=(RelativeLayout.LayoutParams)mediaPlay_voiceId.getLayoutParams();
		videotypeButton=(Button)findViewById(R.id.videotype_button);
		totleTime_tv =(TextView)findViewById(R.id.musicPlay_totalTime);
		singnameView=(TextView)findViewById(R.id.singname);
		tipTextView=(TextView)findViewById(R.id.tip_textview);
	}

	@SuppressLint("NewApi")
	private void InitData() {
		bundle = getIntent().getExtras();
		singname = bundle.getString("singname","");
		musicFile=bundle.getString("musicFile","");
		listenFile = bundle.getString("listenFile","");
		wordFile=bundle.getString("wordFile","");
		// The name is a UUID, an underscore and a 14-digit timestamp, with .mp4 appended.
		mp4File=getPatch("video")+createFilePath()+".mp4";
		audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		singnameView.setText(singname);
		audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		seekSystem.setMax(maxVolume);
		// System music volume starts at half the maximum; a maximum of 15 gives 7.
		seekSystem.setProgress(maxVolume/2);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume/2, 0);
		seekSystem.setOnSeekBarChangeListener(seekSystemChangel);
		seekMusic.setMax(100);
		seekMusic.setProgress(90);
		seekMusic.setOnSeekBarChangeListener(seekMusicChangel);
		
		mr_Video = new MR_Video(surfaceView,this, mp4File);
		
		profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		// updateVoice uses this height as the indicator's bottom margin when no voice is detected.
		maxHeight=tempRel.getHeight();
		
		int CamNum = Camera.getNumberOfCameras();
        if(CamNum<=1){//设备摄像头个数
        	videotypeButton.setVisibility(View.GONE);
        }
		
		// Both audio files must exist. Otherwise finish() is called and no players, lyrics or
		// timer are created.
		File file=new File(musicFile);
		if(!file.exists()){
			Toast.makeText(context,"文件出错,请到已点歌曲删除重新下载", 5000).show();
			finish();
		}else{
			File file2=new File(listenFile);
			if(!file2.exists()){
				Toast.makeText(context,"文件出错,请到已点歌曲删除重新下载", 5000).show();
				finish();
			}else{
				banChang_Mr_AudioPlay = new MR_AudioPlay(context,musicFile);
				yuanChang_Mr_AudioPlay = new MR_AudioPlay(context,listenFile);
				
				try {
					// An empty wordFile leaves list null, so getWordPosition posts no lyric
					// messages.
					if(!"".equals(wordFile)){
						list = Analysis.readLRC(wordFile);
						// getWordPosition walks the lines by index and moves on only when a line's
						// time is reached, so the order set here decides the display order.
						Collections.sort(list, new ComparatorValues());
						if(list == null){
							Toast.makeText(context,"暂时没有找到该歌曲对应的歌词", 5000).show();
						}
					}else{
						Toast.makeText(context,"本歌曲无歌词", 5000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The timer starts now, but its task idles until isStart is set.
				BeginTime();
			}
		}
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
					// A tap swaps which track gets vol and which gets 0. The label is set to the
					// mode the next tap will switch to.
					if(isYuanChang){
						changePlay.setText("原唱");
						isYuanChang = false;
						banChang_Mr_AudioPlay.setVolume(vol);
						yuanChang_Mr_AudioPlay.setVolume(0);
			    	}else{
			    		changePlay.setText("伴唱");
			    		isYuanChang = true;
			    		banChang_Mr_AudioPlay.setVolume(0);
			    		yuanChang_Mr_AudioPlay.setVolume(vol);
			    	}
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before recording nothing can be lost, so close finishes at once. During
				// recording the dialog deletes the partial file on confirm.
				if(!isStart)
					finish();
				else
					close_Dialog("您正在录制视频，关闭后将无法保存,确认要继续吗");
			}
		});
		
		
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isStart){
					Toast.makeText(context, "您还未开始录制,无法进行完成操作", 5000).show();
				}else{  				
			    try {
			      // Stops the tick task first, then finalises the video so mp4File is complete
			      // before the save screen gets its path.
			      EndTime();
				  tipTextView.setText(R.string.videotip3_textview);
				  if (mr_Video != null) {
					  mr_Video.finishRecord();
				  }
			      Intent intent=new Intent(MR_MusicPlay_VideoActivity.this,MR_VideoSaveActivity.class);
			      Bundle bundle=new Bundle();
			      bundle.putString("singname", singname);
		  		  bundle.putString("recordFilepath",mp4File);
		  		  bundle.putString("musicFile", musicFile);
		  		  bundle.putString("listenFile", listenFile);
		  		  bundle.putString("wordFile", wordFile);
		  		  // Average score: sumPoint 850 over pointIndex 10 gives 85. With no samples it
		  		  // sends 0 instead of dividing by zero.
		  		  bundle.putInt("point", pointIndex>0?sumPoint/pointIndex:0);
		  		  bundle.putInt("platform",3);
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
			public void onClick(View v) {
				// Shows or hides the volume panel.
				if(rel.getVisibility() ==View.VISIBLE)
					rel.setVisibility(View.GONE);
				else
					rel.setVisibility(View.VISIBLE);
			}
		});
		
		videotypeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(final View v) {
				// Flips isFont between 0 and 1 and restarts the preview with that camera. The
				// button is disabled while recording, so the camera can only change before
				// recording starts.
				if(isFont == 0){
					isFont = 1;
					videotypeButton.setText(R.string.postposition_tag);
				}else{
					isFont = 0;
					videotypeButton.setText(R.string.front_tag);
				}
				mr_Video.ShowVideo(isFont);
			}
		});
	}
	
	private void BeginTime() {   
        mTimerTask = new TimerTask() {
           @Override
		  public void run() {
        	   // While not recording, the tick count stays at 0, so the end timing restarts with
        	   // the next recording.
        	   if(!isStart) {
          			m_nTime = 0;
          		return;
          		} 
				currentPosition=banChang_Mr_AudioPlay.getPosition();
				// Lyric positions are computed only once playback has moved past 0.
				if(currentPosition>0)
				getWordPosition(currentPosition);
				int s=(int)currentPosition/1000;
				// The end test uses ticks, not playback position. A 180 s song ends after more
				// than 1800 ticks, when the finish button is clicked through the handler.
				if ((m_nTime>(totleTime*10))) {
					playerCallBack.sendEmptyMessage(CHNAGE_END);
				 } else {
					 // Posts only when the whole second changes and is within the song length.
					 // Second 0 is never posted here; onResume shows it.
					 if(s!=0&&(secondTime!=s))
						 if(s<=totleTime){
							 secondTime = s;
							 playerCallBack.sendEmptyMessage(CHNAGE_TIME);
						 }
		        	 // Every 30 ticks (3 s) a score sample is taken as amplitude times 120/32768.
		        	 // For example, 16384 gives 60, and 30000 gives 109, which adds 100.
		        	 if(m_nTime%30==0){
		        		int signlPoint=mr_Video.getMaxAmplitude()*120/32768;
		        		if(signlPoint>100)
		        			sumPoint +=100;
		        		else
		        			sumPoint +=signlPoint;
		        		pointIndex++;
		        		Logger.v("xdyLog.KG","signlPoint:"+signlPoint+" sumPoint:"+sumPoint+" pointIndex:"+pointIndex);
		        	}
		        	 
		             if(m_nTime%5==0){
		            	// This runs every 5 ticks (500 ms). The peak amplitude, 0 to 32767, is
		            	// shifted down to 0..127, and updateVoice treats anything not above 0
		            	// (-1 without a recorder) alike.
		            	currrentVoice = mr_Video.getMaxAmplitude() >> 8;
		             	playerCallBack.sendEmptyMessage(50);
		              }	
				}
				  // Increments after every active tick, including the tick that posts CHNAGE_END.
				  m_nTime++;
			} 
           };
           timer.schedule(mTimerTask, 0, 100);
	 }
	
	private void EndTime(){
		// Resets the tick count and cancels the whole timer, so BeginTime's task never runs again
		// in this activity. Errors are printed and ignored.
		try {
			m_nTime=0; 
	         timer.cancel();	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		// Each resume puts the screen back in the not-recording state: counters and lyric lines
		// are cleared, play is enabled, finish is disabled, and the preview restarts.
		super.onResume();
		banChang_Mr_AudioPlay.onResume();
		yuanChang_Mr_AudioPlay.onResume();
		if(isfirst){
			// A duration of 215000 ms gives 215 s, which updateTime shows as 03:35.
			totleTime = banChang_Mr_AudioPlay.getDuration()/1000 ;
			totleTime_tv.setText(updateTime(totleTime));
			isfirst = false;
		}
		tipTextView.setText(R.string.videotip1_textview);
		wakeLock.acquire();
		m_nTime =0;
		secondTime =0;
		isStart = false;
		currentSentence_index=0;
		tv1.setText("");
		tv2.setText("");
		// Shows 00:00, because secondTime was just reset.
		playerCallBack.sendEmptyMessage(CHNAGE_TIME);
		play.setEnabled(true);
		finish.setEnabled(false);
		videotypeButton.setEnabled(true);
		mr_Video.ShowVideo(isFont);
	}
	
	@Override
	public void onPause() {
		// Pausing stops the recorder and clears isStart, so a recording cannot go on across a
		// pause. After onResume, play must be pressed again.
		super.onPause();
		
		wakeLock.release();
		banChang_Mr_AudioPlay.onPause();
		yuanChang_Mr_AudioPlay.onPause();
		
		if(mr_Video != null){
			mr_Video.stopRecord();
		}
		isStart = false;
	}
	
	@Override
	protected void onDestroy() {
		// The players and recorder are released on a separate thread, so onDestroy returns without
		// waiting for them.
		EndTime();
		new Thread("STOP_RECORDER"){
			public void run() {
				try {
					banChang_Mr_AudioPlay.end();
					yuanChang_Mr_AudioPlay.end();
					if(mr_Video != null){
						mr_Video.finishRecord();
						mr_Video = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		super.onDestroy();
	}
	
	public void startClick(){
		// Recording and both tracks start together, so the tracks keep the same position. The
		// volumes set next pick the audible track to match isYuanChang.
		mr_Video.startRecord();
		banChang_Mr_AudioPlay.start();
		yuanChang_Mr_AudioPlay.start();
		
		if(isYuanChang){
			banChang_Mr_AudioPlay.setVolume(0);
  		  	yuanChang_Mr_AudioPlay.setVolume(vol);
		}else{
			banChang_Mr_AudioPlay.setVolume(vol);
  		  	yuanChang_Mr_AudioPlay.setVolume(0);
		}

		// Set after everything has started; the timer task begins counting ticks on its next run.
		isStart = true;
		tipTextView.setText(R.string.videotip2_textview);
		finish.setEnabled(true);
		play.setEnabled(false);
		videotypeButton.setEnabled(false);
	}
	
	SeekBar.OnSeekBarChangeListener seekMusicChangel = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}	
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Progress from 0 to 100 becomes a volume from 0.0 to 1.0; 90 gives 0.9. Only the
			// audible track gets it, and the muted track stays at 0.
			vol=progress;
			vol=vol/100;
			if(isYuanChang){
				yuanChang_Mr_AudioPlay.setVolume(vol);
			}else{
				banChang_Mr_AudioPlay.setVolume(vol);
			}
		}
 };
	
	SeekBar.OnSeekBarChangeListener seekSystemChangel = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Progress is used as the stream volume directly, because the bar's max was set to the
			// stream's maximum.
			if(audioManager!=null)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}
 };
	
	@Override
	public boolean isRegisterReceiver() {
		return false;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {

	}
	
	private String createFilePath() {
		String useId = Utilities.getUUID();
		// Timestamp to the second. The UUID prefix keeps names apart when two are made in the same
		// second.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = formatter.format(new Date());
		return useId + "_" + date;
	}
	
	private String updateTime(int mytime) {
			String mystringtime;
			try {
				// Builds mm:ss digit by digit. 125 gives 0, 2, ":", 0, 5, which is "02:05". Tens
				// of minutes come from mytime/600, so 6000 s gives "100:00".
				mystringtime = "" +mytime/600+mytime%600/60+":"+mytime%60/10+mytime%10;
			} catch (Exception e) {
				e.printStackTrace();
				mystringtime = "0";
			}
		return mystringtime;
	}
	
	@Override
	public void onBackPressed() {
		// Same rule as the close button: leave at once unless recording, otherwise ask.
		if(!isStart)
			this.finish();
		else{
			close_Dialog("亲,您正在录制视频中,返回后将无法保存,确认要返回吗？");
		}
	}
	
	protected void close_Dialog(String alert){
		// Confirm stops the timer, finalises the recorder and drops it, deletes the partial mp4
		// and finishes. Nulling mr_Video keeps onDestroy's thread from finalising it again. Cancel
		// only dismisses the dialog, and recording goes on.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					EndTime();
					if (mr_Video != null) {
						mr_Video.finishRecord();
						mr_Video = null;
					}
					File file=new File(mp4File);
					if(file.exists()){
						file.delete();
					}
					finish();
				} catch (Exception e) {
					 e.printStackTrace();
					 finish();
				}
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog alertDialog=builder.create();
		alertDialog.show();
	}
	
	private void updateSectance(int currentSentence_index){
		try {
		// Even-indexed lines go to tv1 and odd ones to tv2, so two lines alternate on screen, each
		// reset to white when shown. The parameter hides the field of the same name. An
		// out-of-range index throws and is caught.
		if(list!=null){	
			if(currentSentence_index%2==0)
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//设置歌词颜色
	private void updateWord(int showWord_index){
		int tempIndex=0;
		try {
				// getWordPosition has already moved currentSentence_index past the line being
				// sung, so the line one before it is the one highlighted.
				if(currentSentence_index > 0)
					tempIndex = currentSentence_index-1;
				
				if(showWord_index<=list.get(tempIndex).getInfo().length()){
					SpannableString spannableString = new SpannableString(list.get(tempIndex).getInfo());
					// This paints the first showWord_index characters yellow. An index beyond the
					// line length leaves the line unchanged.
					spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)),0,showWord_index,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Besides highlighting its own line, this sets the whole other TextView to
					// yellow.
					if(tempIndex%2==0){
						tv1.setText(spannableString);
						tv2.setTextColor(getResources().getColor(R.color.yellow));
					}else{
						tv2.setText(spannableString);
						tv1.setTextColor(getResources().getColor(R.color.yellow));
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//得到歌词对应的位置index
	private void getWordPosition(long current){
		// Lines and words are triggered 500 ms before their timestamps.
		long tempCuurent = current+500;   //提前500毫秒
		try {
			if(list != null){
				// At most one line and one word advance per tick, so after a jump the indices
				// catch up at one step per 100 ms.
				if(currentSentence_index<list.size() && tempCuurent>=list.get(currentSentence_index).getLrc_time()){
				    Message msg=new Message();    
				    Bundle bundle = new Bundle();
				    bundle.putInt("currentSentence_index",currentSentence_index);
				    msg.setData(bundle);
				    msg.what = CHNAGE_SECTANCE;
				    playerCallBack.sendMessage(msg);
				    currentSentence_index++;
					currentWord_index=0;
					showWord_index=0;
				}
				
				// When currentSentence_index equals the list size, the words of the last line
				// still advance.
				if(currentSentence_index<=list.size()){
					int sentenceIndex4word = 0;
					if(currentSentence_index>0)
						sentenceIndex4word = currentSentence_index-1;
					List<WordInfo> Lrc = list.get(sentenceIndex4word).getLrc();
					if(Lrc!=null && currentWord_index<Lrc.size()){
						WordInfo word = Lrc.get(currentWord_index);	
						if(tempCuurent>= word.getTime()){
							// Grows by each word's length: words of 2 and 3 characters highlight
							// 2, then 5 characters.
							showWord_index+=word.getWord().length();
							Message msg=new Message();    
							Bundle bundle = new Bundle();
							bundle.putInt("showWord_index",showWord_index);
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
	
	private void updateVoice(){
		// The indicator's bottom margin in pixels is the scaled amplitude plus 30. An amplitude of
		// 12800 gives 50, so the margin is 80.
		if(currrentVoice>0)
		lp.setMargins(0, 0, 0,currrentVoice+30);
		else 
		lp.setMargins(0, 0, 0, maxHeight);
		mediaPlay_voiceId.setLayoutParams(lp);
	}
}
