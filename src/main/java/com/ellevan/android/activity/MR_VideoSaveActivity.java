/*
 * Shows the screen that follows a recording: it plays back the recorded video, shows a score and
 * rating, and lets the user set the music volume. From there the user can save the recording as a
 * named database entry, delete it and record again, or discard it on close. onCreate binds the
 * views, reads the intent extras and wires the listeners, and onResume then attaches the video
 * file on first entry, so playback works only once mController exists. While the video plays, a
 * Timer reads its position every 500 ms and posts messages to mHandler, which moves the seek bar
 * and clock on the main thread. The fields isplay, progress, playmsec and maxprogree are shared by
 * the click handlers, the timer, the completion callback and the lifecycle methods.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.video.android.activity.MR_MusicPlay_VideoActivity;
import com.video.android.db.DBManager;
import com.video.android.entity.UserRecord;
import com.video.android.utils.ActivityContext;
import com.renlario.im.R;
import com.renlario.im.service.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @category 唱歌完成界面
 */
public class MR_VideoSaveActivity extends SystemBasicActivity {
	
	private ImageView closeImageView;//关闭按钮
	private RelativeLayout backImageView;
	
	private RelativeLayout volRelativeLayout;//系统音量层
	private ImageView volcolseImageView;//关闭系统音量按钮
	
	private TextView pointTextView;//得分
	private TextView pingjiaTextView;//点评
	
	private TextView playtime;//当前回放时间
	private TextView totaltime;//总时间
	
	private SeekBar volSeekBar;//系统音量进度条
	private Button volButton;//音量调节按钮
	private SeekBar timeSeekBar;//播放时间seekbar
	
	private Button saveButton;//保存按钮
	
	private Button playButton;//播放按钮
	private TextView playTextView;//播放按钮显示状态
	
	private VideoView videoview;//视频View
	
	private MediaController mController;//视频播放器控制
	
	protected String recordFilePath;//保存路径
	
	private static final int UPDATESEEK=10;//更新seekbar
	private static final int ENDSEEK=11;//结束
	private static final int PAUSE=12;//暂停
	 
	public Timer timer;
	
	private TimerTask mTimerTask;
	
	private AudioManager audioManager;//系统音量调节
	
	private Context context;
	
	protected String name;
	
	private Handler mHandler;
	
	/**
	 * Becomes true only when the play button starts playback, and is cleared on pause or
	 * completion; the PAUSE message checks it to decide whether to pause.
	 */
	private boolean isplay=false;//是否在播放
	
	/**
	 * Score from the intent; the default 1000 means there is no score and hides the score and
	 * rating views.
	 */
	protected int point;
	
	/**
	 * Once true, back closes the screen without the discard prompt.
	 */
	protected boolean isSave=false;//是否保存 
	
	/**
	 * Position in milliseconds saved on pause; onResume seeks back to it less 500 ms, and
	 * completion resets it to 0.
	 */
	private int playmsec=0;
	
	/**
	 * Current position in whole seconds, written by the timer thread and read by the handler when
	 * it draws the bar and clock.
	 */
	int progress=0;
	
	private int playtype=0;//0:普通唱歌;1:作品列表播放
	
	protected int platform=2;//1:淘歌 2：故事
	protected String singname;//歌曲名
	protected String musicFile;//伴奏文件路径
	protected String listenFile;//咬字文件路径
	protected String wordFile;//字幕文件路径
	protected Button resetButton;//返回按钮
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mr_save_layout);
		context=this;
		BindView();
		InitData();
		addLisener();
		resetButtonLisener();
	}
	private void BindView(){
		backImageView=(RelativeLayout)findViewById(R.id.back_imageview);
		videoview=(VideoView)findViewById(R.id.videoview);
		closeImageView=(ImageView)findViewById(R.id.close_imageview);
		volRelativeLayout=(RelativeLayout)findViewById(R.id.vol_relativelayout);
		volcolseImageView=(ImageView)findViewById(R.id.volclose_imageview);
		
		pointTextView=(TextView)findViewById(R.id.point_textview);
		pingjiaTextView=(TextView)findViewById(R.id.pingjia_textview);
		
		playtime=(TextView)findViewById(R.id.playtime);
		totaltime=(TextView)findViewById(R.id.totaltime);
		
		volSeekBar=(SeekBar)findViewById(R.id.vol_seekbar);
		volButton=(Button)findViewById(R.id.vol_button);
		
		timeSeekBar=(SeekBar)findViewById(R.id.time_seekbar);

		resetButton=(Button)findViewById(R.id.reset_button);
		playButton=(Button)findViewById(R.id.play_button);
		playTextView=(TextView)findViewById(R.id.play_textview);
		saveButton=(Button)findViewById(R.id.save_button);
	}
	@SuppressLint({ "NewApi", "HandlerLeak" })
	private void InitData() {
		Bundle bundle = getIntent().getExtras(); 
		recordFilePath=bundle.getString("recordFilepath", "");//将要保存的歌曲路径
		point=bundle.getInt("point", 1000);//得分
		playtype=bundle.getInt("playtype",0);//0:普通唱歌;1:作品列表播放
		platform=bundle.getInt("platform",2);//1:淘歌 2：故事
		// Only platform 3 carries the song details, which the reset button passes back for that
		// platform.
		if(platform==3){
			singname=bundle.getString("singname","");//歌名
			musicFile=bundle.getString("musicFile","");//放音文件路径
			listenFile=bundle.getString("listenFile","");//放音文件路径
			wordFile=bundle.getString("wordFile","");//歌词文件路径
		}
		Logger.v("xdyLog.Show","recordFilePath:"+recordFilePath+"  point:"+point+"  playtype:"+playtype);
		// Any playtype other than 0 hides the reset and save areas, leaving a plain playback view.
		if(playtype!=0){
			((RelativeLayout)findViewById(R.id.reset_relayout)).setVisibility(View.GONE);
			((RelativeLayout)findViewById(R.id.save_relayout)).setVisibility(View.GONE);
		}
		if(platform==1 || platform==3){
			backImageView.setBackgroundResource(R.drawable.freedomsing_top_bg);
		}else{
			backImageView.setBackgroundResource(R.drawable.freedomsing_top_story_bg);
		}
		videoview.setVisibility(View.VISIBLE);
		Logger.v("xdyLog.Show","初始化保存界面数据point:"+point);
		// Other scores get a rating from getPingjia; for example, 75 falls in the 61 to 80 band.
		if(point==1000){
			pointTextView.setVisibility(View.GONE);
			pingjiaTextView.setVisibility(View.GONE);
		}else{
			pointTextView.setText("得分："+point+"分");
			pingjiaTextView.setText(getPingjia(point));
		}
		// The time bar only displays progress; only mHandler moves it, on timer and completion
		// messages.
		timeSeekBar.setEnabled(false);
		timeSeekBar.setClickable(false);
		timeSeekBar.setSelected(false);
		timeSeekBar.setFocusable(false);
		audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
		volSeekBar.setMax(maxVolume);
		volSeekBar.setProgress(curVolume);
		Logger.v("xdyLog.Show","maxVolume:"+maxVolume+"  curVolume:"+curVolume);
		// The listener is attached after setProgress, so filling in the current volume does not
		// write it back to the system.
		volSeekBar.setOnSeekBarChangeListener(seekSystemChangel);
		// View updates from the Timer go through this handler, so the timer thread never touches
		// views.
		mHandler= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==UPDATESEEK){
					timeSeekBar.setProgress(progress);
					// Formats whole seconds as mm:ss one digit at a time: for 125 s, 125/600=0,
					// 125%600/60=2, 125%60/10=0 and 125%10=5, giving 02:05.
					playtime.setText(""+progress/600+progress%600/60+":"+progress%60/10+progress%10);
				}else if(msg.what==ENDSEEK){
					// Shows the full length, because completion has just reset progress to 0.
					timeSeekBar.setProgress(maxprogree);
					playtime.setText(""+maxprogree/600+maxprogree%600/60+":"+maxprogree%60/10+maxprogree%10);
				}else if(msg.what==PAUSE){
					// The simulated click takes the normal pause path, which stores playmsec for
					// onResume.
					if(isplay){
						playButton.performClick();
					}
				}
			}
		};
	}
	
	protected void resetButtonLisener() {
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the current recording before leaving, so the next attempt starts without
				// it.
				if(checkSDcard()){//检查SD卡	
					File file=new File(recordFilePath);
					if(file.exists()){
						file.delete();//删除上一次保存录音
					}
				}
				// Platform 3 returns to the song screen with its four song extras; every other
				// platform goes to MR_VideoActivity with only the platform.
				if(platform==3){
					Intent intent=new Intent(MR_VideoSaveActivity.this,MR_MusicPlay_VideoActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("singname",singname);
					bundle.putString("musicFile",musicFile);
					bundle.putString("listenFile",listenFile);
					bundle.putString("wordFile",wordFile);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}else{
					Intent intent=new Intent(MR_VideoSaveActivity.this,MR_VideoActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("platform", platform);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
				
			}
		});
		
	}

	private void addLisener() {
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkSDcard()){//检查SD卡
					try{
						if(!isplay){
							// mController is created only in onResume when the file exists, so
							// without it the click does nothing.
							if(mController!=null){
								volRelativeLayout.setVisibility(View.GONE);
								videoview.setVisibility(View.VISIBLE);
								videoview.start();
								startTimer();
								// On completion the screen returns to its not-playing state, the
								// timer stops, and the stored position goes back to zero.
								videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									public void onCompletion(MediaPlayer arg0) {
										isplay=false;
										playButton.setBackgroundResource(R.drawable.freedomsing_result_play);
										playTextView.setText("播放");
										//关闭计时器
										stopTimer();
										progress=0;
										playmsec=0;
										mHandler.sendEmptyMessage(ENDSEEK);
									}
	
								});
								isplay = true;
								playButton.setBackgroundResource(R.drawable.freedomsing_result_parse);
								playTextView.setText("暂停");
							}
						}else{
							// Pausing also needs videoview.isPlaying(), so a click while isplay is
							// true but the video has stopped changes nothing.
							if(mController!=null && videoview.isPlaying()){
								videoview.pause();
								playmsec=videoview.getCurrentPosition();
								isplay = false;
								stopTimer();
								playButton.setBackgroundResource(R.drawable.freedomsing_result_play);
								playTextView.setText("播放");
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			} 

		});
		closeImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		volcolseImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				volRelativeLayout.setVisibility(View.GONE);
			}
		});
		volButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(volRelativeLayout.getVisibility()==View.VISIBLE) volRelativeLayout.setVisibility(View.GONE);
				else volRelativeLayout.setVisibility(View.VISIBLE);
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkSDcard()){//检查SD卡	
					saveDialog();
				}
			}
		});
	}
	/**
	 * Polls from the first tick every 500 ms and reduces the position to whole seconds, clamped to
	 * maxprogree; 126900 ms with maxprogree 126 stays 126. A position of 0 posts nothing, so the
	 * bar keeps its last value.
	 */
	private void startTimer() {
		timer = new Timer();
		mTimerTask =new TimerTask(){
			public void run() {
				int msec=videoview.getCurrentPosition();
				if(msec!=0){
					progress=msec/1000;
					if(progress>maxprogree){
						progress=maxprogree;
					}
					mHandler.sendEmptyMessage(UPDATESEEK);
				}
			}
		};
			timer.schedule(mTimerTask, 0, 500);
	}
	/**
	 * Both fields are nulled after cancelling, so a second call, such as from onDestroy after
	 * completion, does nothing more.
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
	@Override
	public void onBackPressed() {
		// Screens opened with a nonzero playtype, or whose recording was saved, close at once; an
		// unsaved new recording asks before it is discarded.
		if(playtype!=0 || isSave){
			finish();
		}else{
			close_Dialog("您还未保存,确认要关闭吗？");
		}
		
	}
	
	@Override
	protected void onDestroy() {
		stopTimer();
		// Clearing queued messages stops a pending PAUSE or UPDATESEEK from running once the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override  
	public void onPause() {  
		super.onPause(); 
		Logger.v("xdyLog.KG","onPause");
		// The pause itself happens later, when the handler runs this message, through a simulated
		// play-button click.
		mHandler.sendEmptyMessage(PAUSE);
		
	}
	@SuppressLint(   "ShowToast") 
	@Override   
	protected void onResume() {   
		super.onResume();
		Logger.v("xdyLog.KG","onResume");
		try{
			// The video view stays hidden until play is pressed.
			videoview.setVisibility(View.GONE);
			// Setup runs only while mController is still null; every later resume only rewinds.
			if(mController==null){
				Logger.v("xdyLog.KG","123");
				File file=new File(recordFilePath);
				if(file.exists()){
					//初始化控制器
					mController=new MediaController(context);
					mController.setVisibility(View.INVISIBLE);
					videoview.setVideoPath(recordFilePath);
					//设置播放视频加载控制器
					videoview.setMediaController(mController);
					//绑定播放器
					mController.setMediaPlayer(videoview);
					//设置焦点
					videoview.requestFocus();
					videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							// Rounds the duration up to whole seconds: 125000 ms gives 125, and
							// 125400 ms gives 126.
							int duration=videoview.getDuration();
							if(duration%1000==0){
								maxprogree=duration/1000;
							}else{
								maxprogree=duration/1000+1;
							}
							Logger.v("xdyLog.KG","duration:"+duration+"  maxprogree:"+maxprogree);
							timeSeekBar.setMax(maxprogree);
							timeSeekBar.setProgress(progress);
							playtime.setVisibility(View.VISIBLE);
							totaltime.setVisibility(View.VISIBLE);
							totaltime.setText(""+maxprogree/600+maxprogree%600/60+":"+maxprogree%60/10+maxprogree%10);
						}
					});
				}else{
					// A missing recording file closes the screen.
					Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();
					finish();
				}
			}else{
				// Steps back 500 ms from the paused position, clamped at 0: 3200 ms resumes at
				// 2700, and 300 ms resumes at 0.
				playmsec=playmsec-500;
				if(playmsec<0){
					playmsec=0;
				}
				videoview.seekTo(playmsec);
			}
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();
			finish();
		}
		
	}
	
	SeekBar.OnSeekBarChangeListener seekSystemChangel=new SeekBar.OnSeekBarChangeListener(){

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(audioManager!=null){
				// Flags of 0 change the music stream volume without showing the system volume
				// panel.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress,0);
			}
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {}

		public void onStopTrackingTouch(SeekBar seekBar) {}

	};
	
	/**
	 * Asks for a name and, on confirm, stores the recording path, score and name in the database,
	 * marks the recording saved and closes the screen; cancel only closes the dialog.
	 */
	protected void saveDialog(){
		LayoutInflater inflater = getLayoutInflater(); // 调用Activity的getLayoutInflater()
		final View layout = inflater.inflate(R.layout.setname_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		// For platform 3 the name field starts out filled with the song name.
		if(platform==3){
			final EditText nameEditText=(EditText)layout.findViewById(R.id.dialog_name);
			nameEditText.setText(singname);
		}
		new AlertDialog.Builder(this).setView(layout).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@SuppressLint("ShowToast")
					public void onClick(DialogInterface dialog, int which) {
						name = ((EditText) layout.findViewById(R.id.dialog_name))
								.getText().toString();
						// An empty name closes the dialog and saves nothing.
						if("".equals(name)){
							dialog.dismiss();
							Toast.makeText(context, "保存失败,名称不能为空", 5000).show();
						}else{
							//插入数据到数据库
							DBManager db=new DBManager(context);
							UserRecord ur=new UserRecord();
							ur.setIsLoad(1);	
							ur.setIsShare(1);
							ur.setName(name);
							// The record type is 2 for platform 3 and 1 otherwise, while the
							// second argument to db.add is 1 for platforms 1 and 3 and 2 for all
							// others.
							if(platform==3){
								ur.setType(2);
							}else{
								ur.setType(1);
							}
							ur.setPoint(point+"");
							ur.setSong_path(recordFilePath);
							ur.setUser("");
							ur.setWord_path("");
							if(platform==1 || platform==3){
								db.add(ur, 1);
							}else{
								db.add(ur, 2);
							}
							db.closeDB();
							Toast.makeText(context, "保存成功", 5000).show();
							isSave=true;
							finish();
						}
					}
				}).setNegativeButton("取消", null).show();
	}
	
	/**
	 * Confirming deletes the recording when playtype is 0 and checkSDcard() passes, then finishes;
	 * cancelling keeps the screen open.
	 */
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try{
					if(playtype==0 && checkSDcard()){//检查SD卡	
						File file=new File(recordFilePath);
						if(file.exists()){
							file.delete();//删除上一次保存录音
						}
					}
					finish();
				}catch(Exception e){
					e.printStackTrace();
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
	 * Maps a score to one of four rating texts by band: up to 30, 31 to 60, 61 to 80, and above
	 * 80.
	 */
	private String getPingjia(int t) {
		if(t<=30){
			return "综合评价：不及格";
		}else if(t>30 && t<=60){
			return "综合评价：及格";
		}else if(t>60 && t<=80){
			return "综合评价：良好";
		}else{
			return "综合评价：优秀";
		}
	}
	/**
	 * Video length in whole seconds, rounded up and set when the video is prepared; until then it
	 * is 0, so the timer clamps progress to 0.
	 */
	private int maxprogree=0;
	@Override
	public boolean isRegisterReceiver() {
		return true;
	}
	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
		
	}
	
}
