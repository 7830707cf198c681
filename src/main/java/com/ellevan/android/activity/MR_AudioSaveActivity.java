/*
 * Shows the result screen for a recording or playback: it reads the file path, score, mode and
 * platform from the intent extras, plays the file, and lets the user save it to the database,
 * record again, or discard it. onCreate binds the views, reads the extras and sets the listeners,
 * and onResume builds and prepares the MediaPlayer and works out the length in whole seconds. The
 * play button starts a 500 ms Timer whose task posts messages to a main-thread Handler, which
 * moves the seek bar and the clock. isplay, progress and maxprogree are shared by the click
 * handlers, the timer thread and the Handler. onPause posts PAUSE so playback stops through the
 * play button, and onDestroy stops the timer and releases the player.
 */
package com.ellevan.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.video.android.activity.MR_MusicPlayActivity;
import com.video.android.db.DBManager;
import com.video.android.entity.UserRecord;
import com.video.android.utils.ActivityContext;
import com.renlario.im.R;
import com.renlario.im.service.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MR_AudioSaveActivity extends SystemBasicActivity{

    protected Context context;
	protected Button resetButton;//重录按钮
	//返回按钮
	private RelativeLayout backImageView;
	private ImageView closeImageView;
	//得分结果
	private TextView pointTextView;
	private TextView pingjiaTextView;
	//控制button
	private Button volButton;
	private Button saveButton;
	private Button playButton;
	private TextView playTextView;
	//播放界面布局
	private RelativeLayout volRelativeLayout;
	private ImageView volcolseImageView;
	private TextView playtime;
	private TextView totaltime;
	private SeekBar timeSeekBar,volSeekBar;
	//是否正在播放
	protected MediaPlayer mMediaPlayer = null;
	/**
	 * Set true after start and false on pause or completion; the Handler's PAUSE case and the
	 * reset button read it to know whether playback is running.
	 */
	protected boolean isplay = false;
	/**
	 * Set only after a successful save; onBackPressed reads it to skip the discard prompt.
	 */
	protected boolean isSave = false;
	
	/**
	 * Written by the timer thread and read by the Handler on the main thread; it is rounded up,
	 * e.g. 2300 ms gives 3.
	 */
	int progress = 0;//当前进度(秒)
	protected String recordFilePath;
	protected int point;
	/**
	 * A non-zero value hides the reset and save rows, and back then closes without asking.
	 */
	protected int playtype = 0;//0录音,1试听
	protected int platform = 2;//1评分  2普通  3点唱
	protected String singname;
	protected String musicFile;
	protected String listenFile;
	protected String wordFile;
	protected String name;
	
	private Handler mHandler;
	private TimerTask mTimerTask;
	public Timer timer;
	/**
	 * These codes are only handled by mHandler; they are posted from the timer task, the
	 * completion listener and onPause.
	 */
	private static final int UPDATESEEK = 10;//更新timeseek
	private static final int ENDSEEK = 11;//结束seek
	private static final int PAUSE = 12;//暂停
	
	private AudioManager audioManager;
	/**
	 * The track length in whole seconds, rounded up in onResume; it is the seek bar maximum and
	 * caps progress.
	 */
	private int maxprogree = 0;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mr_save_layout);
		context = this;
		
		// The wake lock is acquired in onResume and released in onPause, so it is held only while
		// the screen is in the foreground.
		powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		
		// BindView must run before InitData, because InitData sets text and visibility on the
		// bound views and creates mHandler before any listener can post to it.
		BindView();
		InitData();
		addLisener();
		resetButtonLisener();
	}
	 
	
	private void BindView(){
		backImageView = (RelativeLayout) findViewById(R.id.back_imageview);
    	closeImageView = (ImageView) findViewById(R.id.close_imageview);
    	volRelativeLayout = (RelativeLayout) findViewById(R.id.vol_relativelayout);
    	volcolseImageView = (ImageView) findViewById(R.id.volclose_imageview);
    	pointTextView = (TextView) findViewById(R.id.point_textview);
    	pingjiaTextView = (TextView) findViewById(R.id.pingjia_textview);
    	volSeekBar = (SeekBar) findViewById(R.id.vol_seekbar);
    	volButton = (Button) findViewById(R.id.vol_button);
    	playtime = (TextView) findViewById(R.id.playtime);
    	totaltime = (TextView) findViewById(R.id.totaltime);
    	timeSeekBar = (SeekBar) findViewById(R.id.time_seekbar);
    	resetButton = (Button) findViewById(R.id.reset_button);
    	playButton = (Button) findViewById(R.id.play_button);
    	playTextView = (TextView) findViewById(R.id.play_textview);
    	saveButton = (Button) findViewById(R.id.save_button);
	}

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
	@SuppressLint({"NewApi", "HandlerLeak"})
	private void InitData(){
		Bundle bundle = this.getIntent().getExtras();
		recordFilePath = bundle.getString("recordFilepath", "");
		// 1000 means that no score was passed; the score views are then hidden.
		point = bundle.getInt("point", 1000);
		playtype = bundle.getInt("playtype", 0);
		platform = bundle.getInt("platform", 2);
		// The song extras are read only for platform 3; the reset button passes them back and the
		// save dialog uses singname as its default name.
		if(platform == 3){
			singname = bundle.getString("singname", "");
			musicFile = bundle.getString("musicFile", "");
			listenFile = bundle.getString("listenFile", "");
			wordFile = bundle.getString("wordFile", "");
		}
		
        Logger.v("xdyLog.Show", "recordFilePath:"+recordFilePath+"  point:"+point+"  playtype:"+playtype);
        /*播放开启界面*/
       if(playtype != 0){
    	   RelativeLayout relativeLayout = (RelativeLayout) this.findViewById(R.id.reset_relayout);
    	   relativeLayout.setVisibility(View.GONE);
    	   relativeLayout = (RelativeLayout) this.findViewById(R.id.save_relayout);
    	   relativeLayout.setVisibility(View.GONE);
       }
       if(platform == 1 || platform == 3){
    	   backImageView.setBackgroundResource(R.drawable.freedomsing_top_bg);
       }else{
    	   backImageView.setBackgroundResource(R.drawable.freedomsing_top_story_bg);
       }
       
       Logger.v("xdyLog.Show", "初始化保存界面数据"+"point:"+point);
		if(point == 1000){
			pointTextView.setVisibility(View.GONE);
			pingjiaTextView.setVisibility(View.GONE);
		}else{
			//设置得分总和及评价
			pointTextView.setText("得分：" + point + "分");
			pingjiaTextView.setText(getPingjia(point));
		}
		
        //设置拖动条不能被拖动 
        timeSeekBar.setEnabled(false);
        timeSeekBar.setClickable(false);
        timeSeekBar.setSelected(false);
        timeSeekBar.setFocusable(false);
        
        //音量设置控制
        //实例化AudioManager对象、
      	audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
      	int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
          //当前音量值
      	int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      	
      	// The bar range equals the stream's volume steps, so a bar value can be passed straight to
      	// setStreamVolume.
      	volSeekBar.setMax(maxVolume);
      	volSeekBar.setProgress(curVolume);
      	Logger.v("xdyLog.Show", "maxVolume:"+maxVolume+"  curVolume:"+curVolume);
      	volSeekBar.setOnSeekBarChangeListener(seekSystemChangel);
      	
      	/*主线程显示播放时间进度条等*/
      	mHandler = new Handler() {
      		@Override
      		public void handleMessage(Message msg) {
      			if(msg.what == UPDATESEEK){
      				timeSeekBar.setProgress(progress);
      				// Formats seconds as mm:ss digit by digit; e.g. 125 gives 0, 2, ':', 0, 5,
      				// which is "02:05".
      				playtime.setText((progress/600)+""+(progress%600/60)+":"+(progress%60/10)+(progress%10));
      			}else if(msg.what == ENDSEEK){
      				// The completion listener sets progress to 0 before posting this, so the full
      				// length is shown from maxprogree instead.
      				timeSeekBar.setProgress(maxprogree);
      				playtime.setText((maxprogree/600)+""+(maxprogree%600/60)+":"+(maxprogree%60/10)+(maxprogree%10));
      			}else if(msg.what == PAUSE){
      				// Pausing is done through the play button's pause branch, so the timer, the
      				// flag and the label change together.
      				if(isplay){
      					playButton.performClick();
      				}
      			}
      		};
      	};
	}
	
	/**
	 * 重录事件监听
	 */
	protected void resetButtonLisener(){
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/*播放关闭*/
				if(isplay && mMediaPlayer.isPlaying()){
					releaseMedia();
				}
				/*删除录音文件*/
				if(checkSDcard()){
					File file = new File(recordFilePath);
					if(file.exists()){
						file.delete();
					}
				}
				
				// Platform 3 goes back to the music play screen with the song extras; every other
				// platform goes back to the recorder with only platform.
				if(platform == 3){
					//点唱
	                //声明将要跳转的Intent
	                Intent intent = new Intent(MR_AudioSaveActivity.this,
	                		MR_MusicPlayActivity.class);
	                //bundle您可以认为是一个邮寄包裹
	                //把要传的数据“装”到Bundle中
	                Bundle bundle = new Bundle();
	                bundle.putString("singname", singname);
	                bundle.putString("musicFile", musicFile);
	                bundle.putString("listenFile", listenFile);
	                bundle.putString("wordFile", wordFile);

	                
	                intent.putExtras(bundle);
	                startActivity(intent);// 跳转
	                
	                MR_AudioSaveActivity.this.finish();
				}else{
					//声明将要跳转的Intent
	                Intent intent = new Intent(MR_AudioSaveActivity.this,
	                		MR_AudioActivity.class);
	                //bundle您可以认为是一个邮寄包裹
	                //把要传的数据“装”到Bundle中
	                Bundle bundle = new Bundle();
	                bundle.putInt("platform", platform);
	                intent.putExtras(bundle);
	                startActivity(intent);// 跳转
	                
	                MR_AudioSaveActivity.this.finish();
				}
				
			}
		});
	}
	
	/**
	 * 添加lisener事件
	 */
	private void addLisener(){
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The whole toggle runs only when checkSDcard returns true.
				boolean hasSdcard = checkSDcard();
				
				try {
					if (hasSdcard) {
						if(!isplay){
							if(mMediaPlayer == null){
								try {
									Toast.makeText(context, "播放器初始化失败", Toast.LENGTH_LONG).show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else{
								// start resumes from the paused position, and startTimer makes a
								// new Timer each time because stopTimer cancels the old one on
								// pause.
								mMediaPlayer.start();
								startTimer();
							}
							/*播放模式时隐藏调节音量界面*/
							volRelativeLayout.setVisibility(View.GONE);
							//歌曲播放完毕后按钮状态
							mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									// Restores the play button, stops the ticks and resets
									// progress, so the next click plays again from the start.
									try {
										playButton.setBackgroundResource(R.drawable.freedomsing_result_play);
										playTextView.setText("播放");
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
							playButton.setBackgroundResource(R.drawable.freedomsing_result_parse);
							playTextView.setText("暂停");
						}else{
							if(mMediaPlayer != null){
								// Pausing keeps the player position and progress, so the bar
								// continues from there on resume.
								mMediaPlayer.pause();
								stopTimer();
								isplay = false;
								playButton.setBackgroundResource(R.drawable.freedomsing_result_play);
								playTextView.setText("播放");
							}
						}
					}
				} catch (Exception e) {
					//空指针异常
					e.printStackTrace();
				}
			}
		});

		closeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MR_AudioSaveActivity.this.onBackPressed();
			}
		});
		
		volcolseImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				volRelativeLayout.setVisibility(View.GONE);
			}
		});
		
		volButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The volume panel switches between shown and hidden; starting playback also hides
				// it.
				if(volRelativeLayout.getVisibility() == View.VISIBLE){
					volRelativeLayout.setVisibility(View.GONE);
				}else{
					volRelativeLayout.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkSDcard())
					saveDialog();
				
			}
		});
	}
	
	/**
	 * 监听音量改变
	 */
	SeekBar.OnSeekBarChangeListener seekSystemChangel = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar,
		int volume, boolean fromUser) {
			// Every change, from the user or from code, is applied to the music stream at once;
			// flag 0 shows no system volume UI.
			if(audioManager != null )
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC ,
						volume,
						0);
				
		}
	};
	
	@Override
	public void onBackPressed() {
		/*返回时如果不是试听播放,并且未进行保存操作，则提示*/
		if(playtype != 0 || isSave){
			MR_AudioSaveActivity.this.finish();
		}else{
			close_Dialog("您还未保存,确认要关闭吗？");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.v("xdyLog.Show", "onDestroy");
		// The timer is cancelled before the player is released so that no more ticks read its
		// position.
		stopTimer();
		releaseMedia();
	}
	@Override
	public void onPause() {
		// This releases the wake lock taken in onResume.
		wakeLock.release();
		super.onPause();
		// PAUSE is posted rather than handled here, so the pause runs later on the main thread and
		// only if isplay is still true.
		mHandler.sendEmptyMessage(PAUSE);
	}
	
	@SuppressLint("ShowToast")
	@Override
	protected void onResume() {
		wakeLock.acquire();
		super.onResume();
		Logger.v("xdyLog.Show", "onResume");
		
        // The player is built only while it is null; releaseMedia sets it back to null, so a later
        // resume rebuilds it.
        if(mMediaPlayer == null){
        	try {
        		mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(recordFilePath);
				mMediaPlayer.prepare();
				
				int duration = mMediaPlayer.getDuration();
				//计算当前总时间
				if(duration%1000 == 0){
					maxprogree = duration/1000;
				}else{
					maxprogree = (duration/1000)+1;
				}
				
				Logger.v("xdyLog.Show", "duration:"+duration+"  maxprogree:"+maxprogree);
				
				timeSeekBar.setMax(maxprogree);
				timeSeekBar.setProgress(progress);
				playtime.setVisibility(View.VISIBLE);
				totaltime.setVisibility(View.VISIBLE);
				totaltime.setText(""+(maxprogree/600)+(maxprogree%600/60)+":"+(maxprogree%60/10)+(maxprogree%10));
			} catch (Exception e) {
				e.printStackTrace();
				
				// Platforms 1 and 2 show the same message and any other platform shows a shorter
				// one; either way the screen closes.
				if(platform == 1){
					Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();
				}else if(platform == 2){
					Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();
				}else{
					Toast.makeText(context, "加载失败", 5000).show();
				}
				finish();
			}
        }
	}


	protected void saveDialog(){
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.setname_dialog,
		(ViewGroup)findViewById(R.id.dialog));
		
		// For platform 3 the name field starts with the song name.
		if(platform == 3){
			EditText editText = (EditText) layout.findViewById(R.id.dialog_name);
			editText.setText(singname);
		}
		
		new AlertDialog.Builder(this).setView(layout)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		@SuppressLint("ShowToast")
		public void onClick(DialogInterface dialog, int which) {
			
			name = ((EditText)layout.findViewById(R.id.dialog_name))
			.getText().toString();
			// An empty name closes the dialog with a toast and leaves isSave false, so back still
			// asks before leaving.
			if("".equals(name)){
				dialog.dismiss();
				Toast.makeText(context, "保存失败,名称不能为空",5000).show();
			}else{
				//保存成功
				DBManager db = new DBManager(context);
				UserRecord ur = new UserRecord();
				ur.setIsLoad(1);
				ur.setIsShare(1);
				ur.setName(name);
				// Platform 3 is stored as type 2 and every other platform as type 1; the db.add
				// argument below groups platforms 1 and 3 against all others.
				if(platform == 3){
					ur.setType(2);
				}else{
					ur.setType(1);
				}
				// The score is stored as text, including the 1000 value that means no score.
				ur.setPoint(point+"");
				ur.setSong_path(recordFilePath);
				ur.setUser("");
				ur.setWord_path("");
                
                if(platform == 1 || platform == 3){
                	db.add(ur, 1);
                }else{
                	db.add(ur, 2);
                }
                
                db.closeDB();
                
                Toast.makeText(context, "保存成功", 5000).show();
                // isSave is set before finish so that onBackPressed would not prompt again.
                isSave = true;
                MR_AudioSaveActivity.this.finish();
                
               }
		   }
		})
		.setNegativeButton("取消", null)
		.show();
	}
	
	/**
	 * Clears the listeners, stops twice with 100 ms pauses, then resets and releases; each stop
	 * has its own catch so that a failing stop does not skip the release.
	 */
	protected void releaseMedia() {
		if(mMediaPlayer != null){
    		try {
    			mMediaPlayer.setOnErrorListener(null);
 			    mMediaPlayer.setOnInfoListener(null);
 			    mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.v("xdyLog.Show", "stop error!!");
			}
 				
 			try {
 				Thread.sleep(100);
 			} catch (InterruptedException e) {
 				Logger.v("xdyLog.Show", "sleep for second stop error!!");
 			}
 
 			try {
 				mMediaPlayer.stop();
 			} catch (Exception e) {
 				Logger.v("xdyLog.Show", "stop fail2");
 			}
 			
 			try {
 				Thread.sleep(100);
 			} catch (InterruptedException e) {
 				Logger.v("xdyLog.Show", "sleep for reset error Error");
 			}
 			
 			mMediaPlayer.reset();
 			mMediaPlayer.release();
 			// Setting the field to null lets onResume build a new player and makes a second call
 			// do nothing.
 			mMediaPlayer = null;
    	}
	}
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Only the recording mode deletes the file; listening mode just closes.
					if(playtype == 0){
						if(checkSDcard()){
							//删除录音文件
							File file = new File(recordFilePath);
							if(file.exists()){
								file.delete();
							}
						}
					}
					MR_AudioSaveActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/*************************************************************************************/
	/*************************************************************************************/
	/**
	 * 计算获取评级
	 */
	
	private String getPingjia(int t){
		// Scores up to 30 get the first label, 31–60 the second, 61–80 the third and anything
		// higher the last; e.g. 75 returns the third.
		if(t <= 30){
			return "综合评价：不及格";
		}else if(t > 30 && t <= 60){
			return "综合评价：及格";
		}else if(t > 60 && t <= 80){
			return "综合评价：良好";
		}else{
			return "综合评价：优秀";
		}
	}
	
	/**
	 * 播放设置
	 */
	private void startTimer(){
		// Each call makes a new Timer whose task runs at once and then every 500 ms.
		timer = new java.util.Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (mMediaPlayer != null) {
					//获取当前进度
					int msec = mMediaPlayer.getCurrentPosition();
					// A position of 0 is skipped; otherwise the second is rounded up and capped,
					// e.g. 2300 ms gives 3, and 9999 ms with maxprogree 9 gives 9.
					if (msec != 0) {
							progress = msec / 1000;
							progress++;
							if(progress>maxprogree){
								progress = maxprogree;
							}
						mHandler.sendEmptyMessage(UPDATESEEK);
					}
				}
			}
		};
		timer.schedule(mTimerTask, 0, 500);
	}
	
	//停止进度条控制
	private void stopTimer() {
		// Both fields are set to null, so repeated calls do nothing and startTimer can create new
		// ones.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	public boolean isRegisterReceiver() {
		return true;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
		
	}
}
