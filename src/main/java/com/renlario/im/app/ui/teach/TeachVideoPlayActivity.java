/*
 * Plays a song or video file from local storage and lets the user either send it on for class work
 * or upload and submit it as a child's homework. InitData reads the intent extras and picks which
 * action buttons show based on the tag and the user's type. onResume attaches the file to the
 * VideoView, and the play/pause button starts or stops both the video and a timer. The timer runs
 * off the main thread and posts messages to mHandler, which moves the seek bar on the main thread.
 * Upload paths either open a class or child picker or, for tag 3, upload the file and then submit
 * the homework.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.app.api.AlbumApi;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 学前教育视频播放页
 */
public class TeachVideoPlayActivity extends BaseActivity{

	protected Context context;

	
	private MyApplication application;
	private UserInfoVo userInfoVo;
	/**
	 * User type taken from the logged-in user; "2" routes uploads through the child picker and
	 * hides the task button.
	 */
	private String type;

	private String singname;

	private String sourceId;//业务ID
	
	/**
	 * Passed on unchanged to the recorder and upload screens and to the homework submission; this
	 * class never reads its value.
	 */
	private String playtype ="1";
	private String tag ="0";//0 欣赏 1 体验  2、3、6 作业
	private String upload="0";//UNUPLOADED = 0; UPLOADED = 1;
	private String musicUrl;// 伴奏文件url
	private String musicFilepath;//本地伴奏文件路径
	private String listenFilepath;//欣赏
	private String pureMusicUrl;// 纯伴奏文件url
	private String recordFilepath;// 录音文件路径
	private String wordUrl;//歌词文件url
	private String wordFilepath;//歌词文件路径

	private String stuId;//前页传来的孩子ID，提交作业时使用
	
	
	/**展示列表信息*/
	private List<ClassVo> classVoList =new ArrayList<ClassVo>();
	private List<StudentVo> studentVoList =new ArrayList<StudentVo>();
	/**
	 * Stays null until onResume finds the file on disk, so the play/pause handler does nothing
	 * when no file was loaded; once set, later onResume calls only seek instead of loading again.
	 */
	private MediaController mController;  
	/**
	 * Created in InitData on the main thread, so messages posted from the timer thread are handled
	 * on the UI thread.
	 */
	private Handler mHandler;
	public Timer timer;
	private TimerTask mTimerTask;

	//参数
	protected boolean isplay =false;//是否播放
	protected boolean isSave=false;//是否保存,专门针对上传视频作业，上传后离开页面不提示
	
	@ViewInject(id = R.id.imageview) 
	private ImageView imageview;
	@ViewInject(id = R.id.videoview) 
	private VideoView videoview;
	@ViewInject(id = R.id.time) 
	private TextView time;
	@ViewInject(id = R.id.playorpausetextview) 
	private TextView playorpausetextview;
	@ViewInject(id = R.id.totaltime) 
	private TextView totaltime;
	@ViewInject(id = R.id.timeseekbar) 
	private SeekBar timeSeekBar;

	@ViewInject(id = R.id.playorpausebutton) 
	private ImageView playorpausebutton;
	@ViewInject(id = R.id.resetbutton) 
	private ImageView resetbutton;
	@ViewInject(id = R.id.headbutton) 
	private ImageView headbutton;
	@ViewInject(id = R.id.talkbutton) 
	private ImageView talkbutton;
	@ViewInject(id = R.id.taskbutton) 
	private ImageView taskbutton;
	@ViewInject(id = R.id.uploadbutton) 
	private ImageView uploadbutton;

	@ViewInject(id = R.id.playorpauselayout) 
	private LinearLayout playorpauselayout;
	@ViewInject(id = R.id.resetlayout) 
	private LinearLayout resetlayout;
	@ViewInject(id = R.id.headlayout) 
	private LinearLayout headlayout;
	@ViewInject(id = R.id.talklayout) 
	private LinearLayout talklayout;
	@ViewInject(id = R.id.tasklayout) 
	private LinearLayout tasklayout;
	@ViewInject(id = R.id.uploadlayout) 
	private LinearLayout uploadlayout;
	
	@ViewInject(id = R.id.talktextview) 
	private TextView talktextview;

	/**
	 * Message codes for mHandler: refresh the bar from progress, show the bar full at the end, and
	 * pause if playing.
	 */
	private static final int UPDATESEEK =10;  
	private static final int ENDSEEK =11;  
	private static final int PAUSE =12;  

	/**
	 * InitData runs first so extras, visibility and mHandler are ready before listeners are
	 * attached and the base setup runs.
	 */
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teach_videoplay_layout);
		context =this;
		
		InitData();
		addLisener();
		
		super.baseInit();

	}

	/**
	 * singname defaults to "" from the extras, so an empty name falls back to the generic title.
	 */
	@Override
	protected void initTitle() {
		super.setBtnBack();
		if(TextUtils.isEmpty(singname)){
			this.setTitleContent("歌曲");
		}else{
			this.setTitleContent(singname);
		}
	}
	
	/**
	 * Tags 2, 3 and 6 are homework; until a submission sets isSave, leaving asks for confirmation,
	 * and confirming deletes the recording.
	 */
	@Override
	protected void titleBtnBack() {
		if((tag.equals("2")||tag.equals("3")||tag.equals("6"))&&!isSave){//孩子作业
			close_Dialog("您还未上传,确认要关闭吗？");
		}else{
			this.finish();
		}
	}
	
	
	/**
	 * Same rule as the title back button, so the hardware back key cannot skip the
	 * unsaved-homework prompt.
	 */
	@Override
	public void onBackPressed() {
		if((tag.equals("2")||tag.equals("3")||tag.equals("6"))&&!isSave){//孩子作业
			close_Dialog("您还未上传,确认要关闭吗？");
		}else{
			this.finish();
		}
	}
	
	
	/**
	 * Reads the extras and sets which buttons are visible; the extras bundle is used without a
	 * null check, so the caller must supply one.
	 */
	@SuppressLint({ "NewApi", "HandlerLeak" }) private void InitData() {
		application =(MyApplication) getApplication();
		userInfoVo =application.getUserInfoVo();
		type = userInfoVo.getType();
		//取出传过来的数据
		Bundle bundle = getIntent().getExtras();
		playtype = bundle.getString("playtype", "1");
		tag = bundle.getString("tag", "0");
		stuId= bundle.getString("stuId","");
		sourceId = bundle.getString("sourceId", "");
		singname = bundle.getString("singname", "");
		recordFilepath = bundle.getString("recordFilepath", "");
		musicFilepath =  bundle.getString("musicFilepath", "");
		musicUrl =  bundle.getString("musicUrl", "");
		listenFilepath =  bundle.getString("listenFilepath", "");
		pureMusicUrl =bundle.getString("pureMusicUrl", "");
		wordFilepath =  bundle.getString("wordFilepath", "");
		wordUrl = bundle.getString("wordUrl", "");
		upload =  bundle.getString("upload", "0");//如果是作业就为0，否则是1
		// Outside homework there is no recording of the user's own, so the downloaded music file
		// is what gets played and uploaded.
		if(!tag.equals("2")&&!tag.equals("3")&&!tag.equals("6")){
			recordFilepath =musicFilepath;
		}

		timeSeekBar.setOnSeekBarChangeListener(playChangel);

		// Listening mode: no recording, re-recording or upload; the task button shows only when
		// the user has a type other than "2".
		if(tag.equals("0")){//0 欣赏
			upload ="1";
			talklayout.setVisibility(View.GONE);
			resetlayout.setVisibility(View.GONE);
			headlayout.setVisibility(View.VISIBLE);
			playorpauselayout.setVisibility(View.VISIBLE);
			uploadlayout.setVisibility(View.GONE);
			if(TextUtils.isEmpty(type)||type.equals("2")){
				tasklayout.setVisibility(View.GONE);
			}else{
				tasklayout.setVisibility(View.VISIBLE);
			}
		}else if(tag.equals("1")){//1 体验
			upload ="1";
			talklayout.setVisibility(View.VISIBLE);
			resetlayout.setVisibility(View.GONE);
			headlayout.setVisibility(View.GONE);
			playorpauselayout.setVisibility(View.VISIBLE);
			uploadlayout.setVisibility(View.GONE);
			// Experience mode shows the task button for an empty type as well; its click handler
			// then shows the "not in a class" toast.
			if(TextUtils.isEmpty(type)){
				tasklayout.setVisibility(View.VISIBLE);
			}else if(type.equals("2")){
				tasklayout.setVisibility(View.GONE);
			}else{
				tasklayout.setVisibility(View.VISIBLE);
			}
		}else{//孩子的作业
			// Any other tag is treated as homework: re-record and upload show, and upload is
			// forced to "0".
			upload ="0";
			talklayout.setVisibility(View.GONE);
			resetlayout.setVisibility(View.VISIBLE);
			headlayout.setVisibility(View.GONE);
			playorpauselayout.setVisibility(View.VISIBLE);
			uploadlayout.setVisibility(View.VISIBLE);
			tasklayout.setVisibility(View.GONE);
		}
		// With no file path there is nothing to play, so the play button is hidden.
		if(TextUtils.isEmpty(recordFilepath)){
			playorpauselayout.setVisibility(View.GONE);
		}
		mHandler=new Handler(){  
			@Override  
			public void handleMessage(Message msg) {  

				if(msg.what==UPDATESEEK){  
					timeSeekBar.setProgress(progress);
					// progress is whole seconds shown as mm:ss digit by digit; for 125 s:
					// 125/600=0, (125%600)/60=2, (125%60)/10=0, 125%10=5, giving "02:05".
					time.setText((progress/600)+""+(progress%600)/60+":"+(progress%60)/10+(progress%10)+"");
				}else if(msg.what==ENDSEEK){  
					// Completion shows the bar full even though progress has just been reset to 0.
					timeSeekBar.setProgress(maxprogree);
					time.setText((maxprogree/600)+""+(maxprogree%600)/60+":"+(maxprogree%60)/10+(maxprogree%10)+"");
				}else if(msg.what==PAUSE){  
					// Clicks play/pause only while playing, which pauses the video, saves the
					// position and stops the timer.
					if(isplay)
						playorpauselayout.performClick();
				}
			}  
		};


	}


	private void addLisener() {
		//从头播放
		headlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rewinds both the video and the bar, then starts playback if it was stopped.
				videoview.seekTo(0);
				progress =0;
				mHandler.sendEmptyMessage(UPDATESEEK);
				if(!isplay){
					playorpauselayout.performClick();
				}
			}
		});

		//露一手
		talklayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(type)){//如果没有身份，提示 亲,您还未加入班级,暂时无法体验!
					showToast("亲,您还未加入班级,暂时无法体验!");
				}else{
					// Opens the sing-along recorder with the song data but, unlike re-record,
					// passes no tag or stuId, then closes this screen.
					Intent intent = new Intent(TeachVideoPlayActivity.this, TeachAudioKGRecordActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("singname", singname);
					bundle.putString("sourceId", sourceId);
					bundle.putString("playtype", playtype);
					bundle.putString("musicUrl", musicUrl); 
					bundle.putString("musicFilepath", musicFilepath); 
					bundle.putString("pureMusicUrl", pureMusicUrl); 
					bundle.putString("listenFilepath", listenFilepath); 
					bundle.putString("wordUrl", wordUrl); 
					bundle.putString("wordFilepath", wordFilepath); 
					intent.putExtras(bundle); 
					startActivity(intent);
					finish();
				}
			}
		});


		//重录
		resetlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The old recording is deleted before the recorder opens; tag 6 uses the plain
				// audio recorder, and the other homework tags use the sing-along one.
				File file = new File(recordFilepath);
				if(file.exists())
					file.delete();//先删
				Intent intent;
				if(tag.equals("6")){
					intent = new Intent(TeachVideoPlayActivity.this, TeachAudioRecordActivity.class);
				}else{
					intent = new Intent(TeachVideoPlayActivity.this, TeachAudioKGRecordActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putString("singname", singname);
				bundle.putString("sourceId", sourceId);
				bundle.putString("playtype", playtype);
				bundle.putString("tag", tag); 
				bundle.putString("musicUrl", musicUrl); 
				bundle.putString("musicFilepath", musicFilepath); 
				bundle.putString("pureMusicUrl", pureMusicUrl); 
				bundle.putString("listenFilepath", listenFilepath); 
				bundle.putString("wordUrl", wordUrl); 
				bundle.putString("wordFilepath", wordFilepath); 
				bundle.putString("stuId", stuId); 
				intent.putExtras(bundle); 
				startActivity(intent);
				finish();
			}
		});

		//播放，暂停
		playorpauselayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					if(!isplay){//未播放
						// mController is non-null only after onResume found the file, so a missing
						// file makes this click do nothing.
						if(mController!=null){
							// The cover image is swapped for the video view before playback
							// starts.
							imageview.setVisibility(View.GONE);
							videoview.setVisibility(View.VISIBLE);
							videoview.start();
							startTimer();
							// The listener is set again on every start; on completion it resets
							// state so the next play begins from the start.
							videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									isplay =false;
									playorpausebutton.setImageResource(R.drawable.teach_play);
									playorpausetextview.setText("播放");
									stopTimer();
									//歌曲播放完回到初始状态
									progress =0;
									playmsec =0;
									mHandler.sendEmptyMessage(ENDSEEK);
								}
							});
							isplay =true;
							playorpausebutton.setImageResource(R.drawable.teach_pause);
							playorpausetextview.setText("暂停");
						}
					}else{//已经播放
						// Pause only acts while the VideoView reports playing; the saved playmsec
						// is what onResume seeks back to.
						if(mController != null && videoview.isPlaying()){
							videoview.pause();
							playmsec =videoview.getCurrentPosition();
							isplay =false;
							stopTimer();
							playorpausebutton.setImageResource(R.drawable.teach_play);
							playorpausetextview.setText("播放");
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		//做任务
		tasklayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Users with no type are told they have not joined a class; the others go on to
				// class selection.
				if(TextUtils.isEmpty(type)){//如果没有身份，提示 亲,您还未加入班级,暂时无法体验!
					showToast("亲,您还未加入班级,暂时无法体验!");
				}else{
					getClassInfo();
				}
			}
		});

		//上传
		uploadlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tag 3 uploads the file here and submits it; other homework tags pick a child
				// (type "2") or a class on the next screen.
				if(tag.equals("3")){//影音作业
					try {
						uploadAudio();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}else{//幼教的其他作业直接跳
					if(type.equals("2")){//type为2时先选择孩子再上传
						getChildrenInfo();
					}else{
						getClassInfo();
					}
				}
			}
		});

	}

	//获取时间
	int progress=0;
	/**
	 * progress is whole seconds and is written by both the timer thread and the UI thread;
	 * playmsec is the pause position in milliseconds.
	 */
	private int playmsec =0;
	/**
	 * Total length in seconds, rounded up in onPrepared; also caps progress.
	 */
	private int maxprogree=0;

	/**
	 * Replaces timer and mTimerTask on every start; stopTimer must run between starts or the old
	 * timer keeps running.
	 */
	private void startTimer() {
		timer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				int msec =videoview.getCurrentPosition();
				// A position of 0 sends no update, so the bar keeps its last value.
				if(msec!=0){
					progress =msec/1000;//秒
					// Rounding the length up keeps progress at or below the bar maximum; the cap
					// holds it there if the reported position goes past it.
					if(progress>maxprogree){
						progress=maxprogree;
					}
					mHandler.sendEmptyMessage(UPDATESEEK);
				}
			}
		};
		// Samples the position right away and then every 500 ms.
		timer.schedule(mTimerTask, 0, 500);
	}

	/**
	 * Cancels and clears both the Timer and its task, so calling it twice or before any start is
	 * harmless.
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

	/**
	 * Only the end of a drag is handled, so the video seeks once on release rather than on every
	 * step of the bar.
	 */
	SeekBar.OnSeekBarChangeListener  playChangel=new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {   
		}   
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {   
		}   
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {   
			int pro =seekBar.getProgress();
			// Bar units are seconds, so 42 on the bar seeks to 42000 ms.
			videoview.seekTo(pro*1000);
			time.setText(""+(pro/600)+""+(pro%600)/60+":"+(pro%60)/10+(pro%10) + "");
		}   
	};

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 页面暂停
	 */
	@Override
	public void onPause() {
		super.onPause();
		Logger.v("xdyLog.KG", "onPause");
		// Leaving the screen pauses playback through the handler, which also saves the position
		// for onResume.
		mHandler.sendEmptyMessage(PAUSE);
	}

	/**
	 * 页面重载
	 */
	@SuppressLint("ShowToast") @Override
	protected void onResume() {
		super.onResume();
		Logger.v("xdyLog.KG", "onResume");
		try{
			// The cover image shows again on every resume; the video view returns only when play
			// is pressed.
			imageview.setVisibility(View.VISIBLE);
			videoview.setVisibility(View.GONE);
			if(mController == null){// 防止重复播放   
				Logger.v("xdyLog.KG", "123");
				// A missing file gives a toast and closes the screen instead of loading anything.
				File file = new File(recordFilepath);
				if(file.exists()){
					mController = new MediaController(context);  
					mController.setVisibility(View.INVISIBLE);
					videoview.setVideoPath(recordFilepath);  
					videoview.setMediaController(mController);  
					mController.setMediaPlayer(videoview);  
					videoview.requestFocus();  
					videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							// Duration is in ms and the bar maximum in seconds, rounded up: 125300
							// ms gives 126, 125000 ms gives 125.
							int duration =videoview.getDuration();//毫秒
							if(duration%1000==0){
								maxprogree =duration/1000;
							}else{
								maxprogree =duration/1000+1;
							}
							Logger.v("xdyLog.KG", "duration:"+duration+"  maxprogree:"+maxprogree);
							timeSeekBar.setMax(maxprogree);
							// Keeps any progress already held, so the bar and time text agree
							// before playback starts.
							timeSeekBar.setProgress(progress);
							totaltime.setText(""+(maxprogree/600)+""+(maxprogree%600)/60+":"+(maxprogree%60)/10+(maxprogree%10) + "");
						}
					});
				}else{
					Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();
					finish();
				}
			}else{//重现播放的时候从暂停位置继续

				// Resumes 500 ms before the saved position, not below 0: 3200 becomes 2700, 300
				// becomes 0.
				playmsec =playmsec -500;
				if(playmsec < 0){
					playmsec =0;
				}
				videoview.seekTo(playmsec);  

			}


		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();
			finish();
		}

	}

	/**
	 * Confirm deletes the recording at recordFilepath and closes; cancel only closes the dialog.
	 */
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File file = new File(recordFilepath);
				if(file.exists())
					file.delete();//先删
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}



	/**
	 *获取班级信息
	 */
	private void getClassInfo() {
		// Uses the class list cached on the user object if it has one; otherwise it fetches the
		// list, caches it and then opens the upload screen.
		classVoList = userInfoVo.getClassList();
		if(classVoList==null||classVoList.size()<=0){
			BusinessApi busA = new BusinessApi();
			busA.classListAction(userInfoVo.getUid(),null,"1",new PanLvApi.ClientAjaxCallback() {

				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("正在获取班级信息......");
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					getWaitDialog().dismiss();
					// The reply is URL-decoded from UTF-8; an empty result or "0" is an error and
					// "[]" means no classes, and in these cases the screen stays open.
					String data = ErrorCode.getData(getBaseContext(), t);
					if (TextUtils.isEmpty(data)) {
						Logger.v("xdyLog.Rev", "data为空");
						showToast("服务器繁忙,请稍候再试!");
					} else {
						String revString = null;
						try {
							revString = URLDecoder.decode(data,  "utf-8");
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
						Logger.v("xdyLog.Rev", "获取班级信息" + revString);
						if (TextUtils.isEmpty(revString) || revString.equals("0")) {
							showToast("获取班级出错,请稍候再试");
						} else if (revString.equals("[]")) {
							showToast("无班级信息");
						} else {
							// The parsed list is stored back on the user object, so later calls
							// skip the request.
							classVoList = JSON.parseArray(revString, ClassVo.class);
							userInfoVo.setClassList(classVoList);
							Intent intent = new Intent(TeachVideoPlayActivity.this, TeachUploadActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("paintName", singname);
							bundle.putString("paintType", playtype);
							bundle.putString("videoUrl", musicUrl); 
							// videoType "3" and uploadtype (the tag) go with every upload screen;
							// upload is "1" outside homework and "0" for homework.
							bundle.putString("videoType", "3"); 
							bundle.putString("sourceId", sourceId); 
							bundle.putString("uploadtype", tag); 
							bundle.putString("upload", upload); 
							bundle.putString("recordFilepath", recordFilepath);
							bundle.putSerializable("classVoList", (Serializable) classVoList);
							intent.putExtras(bundle); 
							startActivity(intent);
							finish();

						}
					}

				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					getWaitDialog().dismiss();
					showToast("服务器繁忙,请稍候再试!");
					// On network failure, leaves through the same path as the back button, so
					// unsaved homework still asks for confirmation.
					titleBtnBack();
				}
			});

		}else{//直接选择班级

			// A cached list sends the same extras as the fetched case.
			Intent intent = new Intent(TeachVideoPlayActivity.this, TeachUploadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("paintName", singname);
			bundle.putString("paintType", playtype);
			bundle.putString("videoUrl", musicUrl); 
			bundle.putString("videoType", "3"); 
			bundle.putString("sourceId", sourceId); 
			bundle.putString("uploadtype", tag); 
			bundle.putString("upload", upload); 
			bundle.putString("recordFilepath", recordFilepath);
			bundle.putSerializable("classVoList", (Serializable) classVoList);
			intent.putExtras(bundle); 
			startActivity(intent);
			finish();

		}
	}

	/**
	 * 获取孩子列表数据
	 */
	private void getChildrenInfo() {
		// Same flow as getClassInfo, but for type "2" users, ending in the child picker screen.
		studentVoList = userInfoVo.getStudentList();
		if(studentVoList==null||studentVoList.size()<=0){
			BusinessApi busA = new BusinessApi();
			busA.childrenListAction(userInfoVo.getUid(),null,null,new PanLvApi.ClientAjaxCallback() {

				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("正在获取孩子信息......");
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					getWaitDialog().dismiss();
					String data = ErrorCode.getData(getBaseContext(), t);
					if (TextUtils.isEmpty(data)) {
						Logger.v("xdyLog.Rev", "data为空");
						showToast("服务器繁忙,请稍候再试!");
					} else {
						String revString = null;
						try {
							revString = URLDecoder.decode(data,  "utf-8");
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
						Logger.v("xdyLog.Rev", "获取孩子信息" + revString);
						if (TextUtils.isEmpty(revString)||revString.equals("0")) {
							showToast("获取孩子信息出错,请稍候再试");
							// Unlike the class path, an error reply here also closes the screen.
							finish();
						} else if (revString.equals("[]")) {
							showToast("无孩子信息");
						} else {
							studentVoList = JSON.parseArray(revString, StudentVo.class);//转换
							userInfoVo.setStudentList(studentVoList);
							Intent intent = new Intent(TeachVideoPlayActivity.this, TeachUploadStuActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("paintName", singname);
							bundle.putString("paintType", playtype);
							bundle.putString("videoUrl", musicUrl); 
							bundle.putString("videoType", "3"); 
							bundle.putString("sourceId", sourceId); 
							bundle.putString("uploadtype", tag); 
							bundle.putString("upload", upload); 
							bundle.putString("recordFilepath", recordFilepath);
							bundle.putSerializable("studentVoList", (Serializable) studentVoList);
							intent.putExtras(bundle); 
							startActivity(intent);
							finish();

						}
					}

				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					getWaitDialog().dismiss();
					showToast("服务器繁忙,请稍候再试!");
					// Failure exits through the back-button logic, so the unsaved-homework prompt
					// can appear.
					titleBtnBack();
				}
			});

		}else{
			Intent intent = new Intent(TeachVideoPlayActivity.this, TeachUploadStuActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("paintName", singname);
			bundle.putString("paintType", playtype);
			bundle.putString("videoUrl", musicUrl); 
			bundle.putString("videoType", "3"); 
			bundle.putString("sourceId", sourceId); 
			bundle.putString("uploadtype", tag); 
			bundle.putString("upload", upload); 
			bundle.putString("recordFilepath", recordFilepath);
			bundle.putSerializable("studentVoList", (Serializable) studentVoList);
			intent.putExtras(bundle); 
			startActivity(intent);
			finish();

		}
	}


	/**
	 * 上传视频
	 * @throws FileNotFoundException 
	 */
	private void uploadAudio() throws FileNotFoundException {
		// Homework tag 3: the file is uploaded first, and only a reply without an error and with
		// data leads on to answerTask.
		final File file= new File(recordFilepath);
		if(!file.exists()){
			showToast("视频文件不存在");
		}else{
			AlbumApi albumApi =new AlbumApi();
			// Sends the user id, the category value "4" and the file; the returned JSON's photoUrl
			// is the uploaded file's address.
			albumApi.upload(userInfoVo.getUid(), "4",file,
					new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onStart() {
					super.onStart();
					String tipString = "正在上传视频...";
					getWaitDialog().setMessage(tipString);
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					getWaitDialog().dismiss();//无论上传成功或失败都取消弹出框
					if (!ErrorCode.isError(TeachVideoPlayActivity.this, t)) {
						String data = ErrorCode.getData(t);
						if (!TextUtils.isEmpty(data)) {
							 JSONObject jsonObject =JSON.parseObject(data);
							 String url=jsonObject.getString("photoUrl");
							 // The uploaded URL is submitted as the homework answer for stuId.
							 answerTask(url);
						}
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					getWaitDialog().dismiss();
					showToast("网络超时,请稍候再试");
				}
			});
		}
	}
	

	/**
	 * 提交作业
	 */
	public void answerTask(String url){
		PaintApi api = new PaintApi();
		// Submits the answer with type "3", the song name, playtype, sourceId and the child id
		// taken from the extras.
		api.answerTaskAction(this,userInfoVo.getEcode(),singname,playtype,url,"3",sourceId,stuId,new PanLvApi.ClientAjaxCallback(){

			@Override
			public void onStart() {
				super.onStart();
				getWaitDialog().setMessage("正在提交作业...");
				// The wait dialog cannot be dismissed by touching outside it while the submission
				// runs.
				getWaitDialog().setCanceledOnTouchOutside(false);
				getWaitDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getWaitDialog().cancel();
				if (!ErrorCode.isError(TeachVideoPlayActivity.this, t)) {
					showToast("提交作业成功!");
					// isSave stops the leave prompt, and RESULT_OK tells the caller that the
					// homework was submitted.
					isSave=true;
					setResult(RESULT_OK);
					finish();
				}

			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getWaitDialog().cancel();
				showToast("网络超时,请稍候再试");

			}
		});
	}

}
