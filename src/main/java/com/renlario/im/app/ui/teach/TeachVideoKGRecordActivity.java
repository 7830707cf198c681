/*
 * Records a karaoke video: the camera records while an accompaniment track and an original-vocal
 * track play together, and only one of them is audible at a time. Setup reads the song, lyric and
 * student extras, picks the audio paths and starts a 100 ms timer. Once recording starts, the
 * timer reads the accompaniment player's position and posts time, line and word updates to the
 * main-thread handler, which redraws the clock and the two lyric lines. Finishing, either by
 * tapping or when the song runs out, stops the timer and the recorder and hands every extra plus
 * the recorded file path to TeachVideoPlayActivity.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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

import com.video.android.activity.MR_AudioPlay;
import com.video.android.activity.MR_Video;
import com.video.android.entity.LrcInfo;
import com.renlario.im.vo.teach.song.WordInfo;
import com.video.android.utils.Analysis;
import com.video.android.utils.ComparatorValues;
import com.video.android.utils.Utilities;
import com.renlario.im.R;
import com.renlario.im.app.ui.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * 类描述： 教学视频-录制
 */
public class TeachVideoKGRecordActivity extends BaseActivity{
	
	@ViewInject(id = R.id.musicPlay_tv1)private TextView tv1;
	@ViewInject(id = R.id.musicPlay_tv2)private TextView tv2;
	
	@ViewInject(id=R.id.timeseekbar)private SeekBar timeSeekBar;
	@ViewInject(id=R.id.totaltime)private TextView totaltime;
	@ViewInject(id=R.id.time)private TextView time;
	@ViewInject(id=R.id.videoimage)private ImageView videoImageView;
	@ViewInject(id=R.id.musicPlay_tvRel)private RelativeLayout musicPlay_tvRel;
	@ViewInject(id=R.id.resetlayout)private LinearLayout resetlayout;
	@ViewInject(id=R.id.beginorfinishlayout)private LinearLayout beginorfinishlayout;
	@ViewInject(id=R.id.listenlayout)private RelativeLayout listenlayout;
	@ViewInject(id=R.id.resetbutton)private ImageView resetbutton;
	@ViewInject(id=R.id.beginorfinishbutton)private ImageView beginorfinishbutton;
	@ViewInject(id=R.id.listenbutton)private ImageView listenbutton;
	@ViewInject(id=R.id.beginorfinishtextview)private TextView beginorfinishtextview;
	@ViewInject(id=R.id.listentextview)private TextView listentextview;
	
	private MR_AudioPlay banChang_Mr_AudioPlay;
	private MR_AudioPlay yuanChang_Mr_AudioPlay;
	private MR_Video mr_Video;

	/**
	 * m_nTime counts 100 ms timer ticks only while recording, so ten ticks make roughly one second
	 * of song.
	 */
	int progress = 0;
	private String playtype="1";
	private String tag = "2";

	/**
	 * Song length in whole seconds, taken from the accompaniment player the first time onResume
	 * runs.
	 */
	private int audiomaxprogree = 0;
	private boolean isYuanChang = false;
	/**
	 * Volume given to whichever track is audible; the other track is set to 0 rather than paused,
	 * so both stay in step.
	 */
	private float vol = 1.0f;
	
	

	public Timer timer = new Timer(true);
	private TimerTask mTimerTask;
	public int m_nTime = 0;
	private int secondTime = 0;// 记录播放时间(s)
	
	private long currentPosition;
	/**
	 * Index of the next lyric line to light up; the line being sung is the one before it.
	 */
	private int currentSentence_index = 0;// 记录当前分句

	private static final int CHNAGE_SECTANCE = 21;//更新分句
	private static final int CHNAGE_TIME = 22;//更新歌曲时间
	private static final int CHNAGE_WORD = 23;//更新分字
	private static final int CHNAGE_END = 24;//唱完自动完成录制
	@ViewInject(id=R.id.surface_camera)
	private SurfaceView surfaceView;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	//Surface摄像显示
	private int isFont=0;
	private int CamNum=0;
	
	private Context context;
	private String musicUrl;
	private String recordFilepath;
	private String musicFilepath ;
	private String pureMusicUrl;
	private String listenFilepath;
	private String singname;
	private String sourceId;
	private String wordUrl;
	private String wordFilepath;
	private List<LrcInfo> list ;
	/**
	 * True between startClick and a reset, pause or finish; the back, title-back and timer paths
	 * all branch on it.
	 */
	private Boolean isStart;
	private String stuId;
	private Boolean isfirst=true;
	
	@Override
	@SuppressLint("NewApi") 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teach_videorecord_layout);
		//得到电源管理对象
    	powerManager = (PowerManager) this.getSystemService(
                Context.POWER_SERVICE);
    	//得到唤醒锁
         wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK, "My Lock");	
         // Without reference counting, one release in onPause undoes every acquire, including the
         // extra ones from the reset button calling onResume directly.
         wakeLock.setReferenceCounted(false);
		context = this;
		InitData();
		addLisener();
		super.baseInit();
	}

	@Override
	protected void initTitle() {
		super.setBtnBack();
		if(tag.equals("3")){
			setTitleContent(singname);
		}else{
			setTitleContent("我要唱");
		}
	}
	
	@Override
	protected void titleBtnBack() {
		if(isStart){
			close_Dialog("您的录像还未保存，确定要关闭吗?");
		}else{
			finish();
		}
	};


	@SuppressLint("NewApi")
	private void InitData() {
		Bundle b = getIntent().getExtras();
		playtype = b.getString("playtype","1");
		tag = b.getString("tag","2");
		singname = b.getString("singname","");
		sourceId = b.getString("sourceId","");
		musicFilepath = b.getString("musicFilepath", "");
		musicUrl = b.getString("musicUrl", "");
		listenFilepath = b.getString("listenFilepath", "");
		pureMusicUrl = b.getString("pureMusicUrl", "");
		wordUrl = b.getString("wordUrl", "");
		wordFilepath = b.getString("wordFilepath", "");
		stuId = b.getString("stuId", "");
		isStart = false;
		// If only one of the two audio files exists, both players get that same file, so the
		// original/accompaniment toggle still has something to play.
		File file = new File(musicFilepath);
		File lisfile = new File(listenFilepath);
		if(!file.exists() && !lisfile.exists()){//判断歌曲文件是否存在
			showToast("歌曲文件不存在!");
			finish();
		}else{
			if(!lisfile.exists()){
				listenFilepath = musicFilepath;
			}
			if(!file.exists()){
				musicFilepath = listenFilepath;
			}
			//读取歌词文件
			try {
				if(!"".equals(wordFilepath)){
					// Lyric lines are sorted with ComparatorValues because getWordPosition walks
					// them in list order and compares each line's time with the playback position.
					list = Analysis.readLRC(wordFilepath);
					Collections.sort(list, new ComparatorValues());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//默认录制文件后缀为.mp4
			recordFilepath = getPatch("video")+ createFilePath() + ".mp4";
			mr_Video = new MR_Video(surfaceView, this,recordFilepath);
			//原声伴唱录制处理
			banChang_Mr_AudioPlay= new MR_AudioPlay(context,musicFilepath);
			yuanChang_Mr_AudioPlay=new MR_AudioPlay(context,listenFilepath);
			CamNum=Camera.getNumberOfCameras();
			// With one camera or none there is nothing to switch to, so the toggle icon stays
			// hidden.
			if(CamNum<=1){
				videoImageView.setVisibility(View.GONE);
			}
			// The timer starts right away but does no work until isStart becomes true.
			BeginTime();
		}
	}
	
	private void addLisener() {
		//重来
		resetlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While recording, the players are paused and the recorder stopped first; after
				// that onResume puts the clock, lyrics, button and camera preview back in their
				// start state.
				if(isStart){
					isStart=false;
					banChang_Mr_AudioPlay.onPause();
					yuanChang_Mr_AudioPlay.onPause();
					if(mr_Video!=null){
						mr_Video.stopRecord();
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				TeachVideoKGRecordActivity.this.onResume();
			}
		});
		//开始--结束
		beginorfinishlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isStart){
					startClick();
				}else{
					try {
						// The timer is cancelled for good here; a cancelled java.util.Timer cannot
						// schedule again, so this path always leaves the activity.
						EndTime();
						if(mr_Video!=null){
							mr_Video.finishRecord();
						}
						Intent intent = new Intent(context,TeachVideoPlayActivity.class);
						Bundle b = new Bundle();
						b.putString("recordFilepath", recordFilepath);
						b.putString("musicUrl", musicUrl);
						b.putString("musicFilepath", musicFilepath);
						b.putString("pureMusicUrl", pureMusicUrl);
						b.putString("listenFilepath", listenFilepath);
						b.putString("wordUrl", wordUrl);
						b.putString("wordFilepath", wordFilepath);
						b.putString("singname", singname);
						b.putString("sourceId", sourceId);
						b.putString("playtype", playtype);
						b.putString("tag", tag);
						b.putString("stuId", stuId);
						intent.putExtras(b);
						startActivity(intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}
				}
			}
		});
		//前置和后置摄像头切换
		videoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isFont==0){
					isFont=1;
				}else {
					isFont=0;
				}
				// isFont flips between 0 and 1 on each tap, and ShowVideo restarts the preview
				// with that camera.
				mr_Video.ShowVideo(isFont);
			}
		});
		//是否原唱
		listenlayout.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The label and icon name the track a tap would switch to: while the original
				// vocal is audible the label reads "伴唱".
				if(isYuanChang){//伴唱
					listenbutton.setImageResource(R.drawable.teach_yuanchang);
					listentextview.setText("原唱");
					isYuanChang = false;
					banChang_Mr_AudioPlay.setVolume(vol);
					yuanChang_Mr_AudioPlay.setVolume(0);
				}else{
					listenbutton.setImageResource(R.drawable.teach_banchang);
					listentextview.setText("伴唱");
					isYuanChang = true;
					banChang_Mr_AudioPlay.setVolume(0);
					yuanChang_Mr_AudioPlay.setVolume(vol);
				}
			}
		});
	}
	
	private void BeginTime() {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if(!isStart){
					m_nTime=0;
				}else{
					// Progress is taken from the accompaniment player only; the original track is
					// assumed to run at the same position.
					currentPosition=banChang_Mr_AudioPlay.getPosition();
					if(currentPosition>0){
						getWordPosition(currentPosition);
					}
					int s=(int)currentPosition/1000;
					// Auto-finish works by counting ticks, not by checking the player position: a
					// 200 s song gives audiomaxprogree 200, and once m_nTime passes 2000 ticks,
					// about 200 s after recording began, CHNAGE_END is posted.
					if(m_nTime>audiomaxprogree*10){//唱完后自动完成
						playerCallBack.sendEmptyMessage(CHNAGE_END);
					}else if(s!=0){
						// A time update is posted only when the whole second changes and stays
						// within the song length, so the handler gets at most one per second.
						if(secondTime!=s && s<=audiomaxprogree){
							secondTime=s;
							playerCallBack.sendEmptyMessage(CHNAGE_TIME);
						}
					}
					m_nTime++;
				}
			}
		};
		timer.schedule(mTimerTask, 0,100);
	}

	private void EndTime() {
		try {
			m_nTime=0;
			timer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		banChang_Mr_AudioPlay.onResume();//启动音频
		yuanChang_Mr_AudioPlay.onResume();//启动音频
		if(isfirst){//第一次打开时初始化
			isfirst=false;
			// Duration, seekbar maximum and the locked seekbar are set only once; later resumes
			// just reset progress.
			audiomaxprogree=banChang_Mr_AudioPlay.getDuration()/1000;
			// Formats as MM:SS one digit at a time: 125 s gives 125/600=0, 125%600/60=2,
			// 125%60/10=0, 125%10=5, so "02:05". The tens-of-minutes digit does not wrap, so songs
			// of 100 minutes or more print extra digits.
			totaltime.setText(""+audiomaxprogree/600+audiomaxprogree%600/60+":"+audiomaxprogree%60/10+audiomaxprogree%10);
			timeSeekBar.setMax(audiomaxprogree);
			//加载完后，进度条不可操作
			timeSeekBar.setEnabled(false);
			timeSeekBar.setClickable(false);
			timeSeekBar.setSelected(false);
			timeSeekBar.setFocusable(false);
		}
		isStart = false;
		timeSeekBar.setProgress(0);
		time.setText("00:00");
        //得到唤醒锁
		wakeLock.acquire();
		m_nTime=0;
		secondTime=0;
		currentSentence_index=0;
		tv1.setText("");
		tv2.setText("");
		// secondTime was just set to 0, so this message moves the seekbar back to the start.
		playerCallBack.sendEmptyMessage(CHNAGE_TIME);
		beginorfinishbutton.setImageResource(R.drawable.teach_begin);
		beginorfinishtextview.setText("开始录制");
		if(CamNum>1){
			videoImageView.setVisibility(View.VISIBLE);
		}
		mr_Video.ShowVideo(isFont);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		//释放唤醒锁
		wakeLock.release();
		banChang_Mr_AudioPlay.onPause();
		yuanChang_Mr_AudioPlay.onPause();
		if(mr_Video!=null){
			mr_Video.stopRecord();
		}
		isStart = false;
	}
	
	protected void onDestroy() {
		EndTime();
		// The players are ended and the recording finalised on a separate thread so that finishing
		// the recorder does not block the main thread while the activity is being destroyed.
		new Thread("STOP_RECORDER") {//重开一个线程释放录音线程
			public void run() {
				try {
					banChang_Mr_AudioPlay.end();
					yuanChang_Mr_AudioPlay.end();
					if(mr_Video!=null){
						mr_Video.finishRecord();
						mr_Video=null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		super.onDestroy();
	}
	
	public void startClick(){
		// Volumes are set before playback starts so the chosen track is heard from the first
		// moment.
		if(isYuanChang){//原唱
			banChang_Mr_AudioPlay.setVolume(0);
			yuanChang_Mr_AudioPlay.setVolume(vol);
		}else{
			banChang_Mr_AudioPlay.setVolume(vol);
			yuanChang_Mr_AudioPlay.setVolume(0);
		}
		//开启录像
		mr_Video.startRecord();
		banChang_Mr_AudioPlay.start();//启动音频
		yuanChang_Mr_AudioPlay.start();//启动音频
		
		isStart = true;
		beginorfinishbutton.setImageResource(R.drawable.teach_finish);
		beginorfinishtextview.setText("完成录制");
		// The camera cannot be switched during recording; onResume shows the toggle again when
		// there is more than one camera.
		videoImageView.setVisibility(View.GONE);
	}
	
	@SuppressLint("SimpleDateFormat")  
	private String createFilePath() {
		return Utilities.getUUID()+ "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());		
	}
	
	@Override
	public void onBackPressed() {
		if(isStart){
			close_Dialog("您的录像还未上传，确定要关闭吗?");
		}else{
			// With no recording running, any partial file from an earlier reset is deleted before
			// leaving.
			File file = new File(recordFilepath);
			if(file.exists()){
				file.delete();
			}
			finish();
		}
	}	
	
	/**
	 * Confirming stops the timer and the recorder, deletes the unsaved video and closes the
	 * activity; cancelling only dismisses the dialog, so recording carries on.
	 */
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					EndTime();
					if(mr_Video!=null){
						mr_Video.finishRecord();
						mr_Video=null;
					}
					File file = new File(recordFilepath);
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
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler playerCallBack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHNAGE_SECTANCE:// 更新分句
				Bundle b = msg.getData();
				if(b != null){
					// The index travels in the message Bundle because the timer thread has already
					// moved currentSentence_index on by the time this runs.
					currentSectanceTime = b.getInt("currentSentence_index",currentSentence_index);
				}
				updateSectance(currentSectanceTime);
				break;
			case CHNAGE_TIME:// 时间改变
				timeSeekBar.setProgress(secondTime);
				time.setText(""+secondTime/600+secondTime%600/60+":"+secondTime%60/10+secondTime%10);
				break;
			case CHNAGE_WORD:// 更新分字
				Bundle b1 = msg.getData();
				if(b1 != null){
					currentWordTime = b1.getInt("showWord_index",showWord_index);
				}
				updateWord(currentWordTime);
				break;
			case CHNAGE_END:// 自动完成录制
				// Simulating a tap reuses the finish branch, because isStart is still true when
				// the song ends.
				beginorfinishlayout.performClick();
				break;
			}
		}
	};

	private int currentSectanceTime;
	private int currentWordTime;
	private int currentWord_index;
	private int showWord_index;

	@SuppressWarnings("deprecation")
	private void updateSectance(int currentSentence_index) {
		try {
			if(list != null){
				if(currentSentence_index % 2 == 0){// 第一行
					tv1.setText(list.get(currentSentence_index).getInfo());
					tv1.setTextColor(getResources().getColor(R.color.white));
				}else{
					tv2.setText(list.get(currentSentence_index).getInfo());
					tv2.setTextColor(getResources().getColor(R.color.white));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void updateWord(int showWord_index) {
		try {
			int tempIndex = 0;
			if (currentSentence_index > 0) {
				tempIndex = currentSentence_index - 1;
			}
			// A partly or fully sung line gets a coloured prefix covering the counted characters.
			if(showWord_index <= list.get(tempIndex).getInfo().length()){
				SpannableString spannableString = new SpannableString(list.get(tempIndex).getInfo());
				spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0,showWord_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The highlighted line is drawn in the view that shows its index, and the other
				// view gets the yellow text colour.
				if(tempIndex % 2 == 0){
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
	
	private void getWordPosition(long current) {
		// The position is moved 500 ms ahead, so lines and words light up half a second before
		// their time stamps.
		long tempCuurent = current + 500;
		try {
			if(list != null){
				// At most one line moves on per tick: its index is posted and then incremented,
				// and the per-word counters start again for the new line.
				if(currentSentence_index < list.size() && tempCuurent >= list.get(currentSentence_index).getLrc_time().intValue()){// 更新分句
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putInt("currentSentence_index", currentSentence_index);
					msg.setData(b);
					msg.what = CHNAGE_SECTANCE;
					playerCallBack.sendMessage(msg);
					currentSentence_index ++;
					currentWord_index = 0;
					showWord_index = 0;
				}
			
			// Word progress always tracks the line before currentSentence_index, so it runs only
			// once that line has started.
			if(currentSentence_index <= list.size()){// 更新分字
				int sentenceIndex4word = 0;
				List<WordInfo> Lrc ;
				if(currentSentence_index > 0){
					sentenceIndex4word = currentSentence_index - 1;
				}
				Lrc = list.get(sentenceIndex4word).getLrc();
				if(Lrc != null){
					if(currentWord_index < Lrc.size()){
						WordInfo word = Lrc.get(currentWord_index);
						// At most one word is consumed per tick. showWord_index adds up character
						// counts, so words "ab" then "c" give 2 and then 3 highlighted characters.
						if(tempCuurent >= word.getTime().intValue()){
							showWord_index += word.getWord().length();
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putInt("showWord_index", showWord_index);
							msg.setData(b);
							msg.what = CHNAGE_WORD;
							playerCallBack.sendMessage(msg);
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
	
	/**
	 * Returns an external-storage folder path ending in a slash, creating the folders if they do
	 * not exist; if resolving the storage path throws, the empty string is returned.
	 */
	private String getPatch(String LocalPath) {
		String patchPjtPath = "";
		try {
			patchPjtPath = Environment.getExternalStorageDirectory().getCanonicalFile().getAbsolutePath();
			patchPjtPath = patchPjtPath + "/qimingxing/" + LocalPath + "/";
			File file = new File(patchPjtPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return patchPjtPath;
	}

}
