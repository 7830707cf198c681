/*
 * Records a video clip from the camera and microphone into an MP4 file, capped at five minutes,
 * then passes the file path and an averaged loudness score to a save screen. onResume registers
 * the surface callback, and surfaceCreated in that callback opens the camera preview. The
 * start/finish button alternates between Begin and Finish. A one-second TimerTask started in
 * InitData counts elapsed time and samples amplitude every third tick. It posts to a Handler that
 * updates the UI and, once the cap is reached, stops the recorder and clicks the button to finish.
 * The flags isStart, isEnd, isPreview and timeisstop are shared between the UI thread and the
 * timer thread to coordinate these steps.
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
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.video.android.utils.ActivityContext;
import com.video.android.utils.Utilities;
import com.renlario.im.R;
import com.renlario.im.service.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

@SuppressWarnings("deprecation") public class  KG_VideoActivity extends SystemBasicActivity{
	private Context context;
	
	@ViewInject(id = R.id.musicname) private TextView musicnameTextView;
	
	@ViewInject(id = R.id.opbutton) private Button opButton;
	
	@ViewInject(id = R.id.volbutton) private Button volButton;
	
	@ViewInject(id = R.id.time) private TextView timeTextView;
	
	@ViewInject(id = R.id.timeseekbar) private SeekBar timeSeekBar;
	
	@ViewInject(id = R.id.volseekbar) private SeekBar volSeekBar;
	
	@ViewInject(id = R.id.surface_camera) private SurfaceView surfaceView;
	
	@ViewInject(id = R.id.videoimage) private ImageView videoImageView;
	
	@ViewInject(id = R.id.vol_relayout) private RelativeLayout vol_relayout;
	
	private AudioManager audioManager;
	
	private MediaRecorder mMediaRecorder = null;// 视频录制
	/**
	 * True from a successful Begin until Finish or onResume resets it; the back handlers use it to
	 * decide whether to ask before closing.
	 */
	private Boolean isStart = false;
	/**
	 * Set once the recorder has already been stopped, so that Finish does not call stop a second
	 * time.
	 */
	private Boolean isEnd = false;
	
	protected boolean isPreview = false;
	
	
	/**
	 * A single daemon timer serves the whole screen; once cancelled it cannot accept a new task,
	 * so BeginTime can schedule only once per activity instance.
	 */
	private Timer timer = new Timer(true);
	private TimerTask mTimerTask;
	/**
	 * Elapsed recording seconds; progress mirrors it for the time seek bar, whose maximum is 300.
	 */
	private int m_nTime = 0;
	private Handler mHandler;
	private boolean timeisstop = true;
	int progress = 0;
	
	private File soundFile;
	
	private Camera camera = null;
	protected String recordFilepath;
	
	/**
	 * Running total of clamped amplitude samples and their count, averaged in finishRecord.
	 */
	protected int sumPoint = 0;
	protected int pointIndex = 0;
	private SurfaceHolder surfaceHolder;
	private CamcorderProfile profile;
	
	private int CamNum = 0;
	/**
	 * Chooses both the camera opened in setPreview and the orientation hint applied in Begin.
	 */
	private int isFont = 0;//0后1前
	
	
	/**
	 * Changes only the title texts and is passed on to the save screen.
	 */
	protected int platform = 2;//1表示自由清唱 2表示讲故事
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.kg_video_layout);
		context = this;
		
		InitData();
		addLisener();
		
		super.baseInit();
	}
	
	@Override
	protected void initTitle() {
		super.setBtnBack();
		
		if(platform == 2){
			setTitleContent("讲故事");
			
			musicnameTextView.setText("讲故事(最长可录制5分钟)");
		}else{
			setTitleContent("自由清唱");
			
			musicnameTextView.setText("自由清唱(最长可录制5分钟)");
		}
	}
	
	@Override
	protected void titleBtnBack() {
		// While recording, the dialog's confirm button deletes the partial file before closing.
		if(isStart){
			close_Dialog("您的录像还未保存，确定要关闭吗?");
		}else{
			this.finish();
		}
	}
	
	@SuppressLint({ "HandlerLeak", "NewApi" })
	private void InitData(){
		
		try{
		  // If no extras were supplied, getExtras returns null, and the exception is swallowed so
		  // the default 2 stays.
		  platform = getIntent().getExtras().getInt("platform", 2);
		}catch(Exception e){}
		
		CamNum = Camera.getNumberOfCameras();
		// With one camera or none there is nothing to switch to, so the switch icon is hidden.
		if(CamNum <= 1){
			videoImageView.setVisibility(View.GONE);
		}
		// One step per second, so 300 steps equal the five-minute cap.
		timeSeekBar.setMax(300);
		timeSeekBar.setEnabled(false);
		timeSeekBar.setClickable(false);
		timeSeekBar.setSelected(false);
		timeSeekBar.setFocusable(false);
		timeSeekBar.setProgress(progress);
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The seek bar range matches the music stream's volume steps, so its position maps
		// directly to a stream volume level.
		volSeekBar.setMax(maxVolume);
		volSeekBar.setProgress(curVolume);
		
		Logger.v("xdyLog.Show","CamNum:" + CamNum + "  maxVolume:" +  maxVolume + "  curVolume:" +  curVolume);
		
		volSeekBar.setOnSeekBarChangeListener(seekSystemChangel);
		
		// Created on the UI thread, so handleMessage runs there even though the timer thread sends
		// the messages.
		mHandler = new Handler(){
			@SuppressLint("NewApi")
			public void handleMessage(android.os.Message msg) {
				// A what of 0 carries the formatted time in its bundle; a what of 1 means the
				// 300-second cap was reached.
				if(msg.what != 1){
					Bundle bundle = msg.getData();
					timeTextView.setText(bundle.getString("time", "00:00"));
					timeSeekBar.setProgress(progress);
					
				}else{
					timer.cancel();
					timeTextView.setText("05:00");
					timeSeekBar.setProgress(progress);
					
					Logger.v("xdyLog.Show", "录音时长达到上限,停止录像");
					
					// isEnd is set before stop so that Finish, reached through performClick while
					// isStart is still true, skips a second stop.
					isEnd = true;
					try {
						mMediaRecorder.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					opButton.performClick();
				}
			}
		};
		
		// The timer starts now but only resets its counters on each tick until Begin clears
		// timeisstop.
		timeisstop = true;
		BeginTime();
	}
	
	private void addLisener(){
		opButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				
				if(isStart == false){//录像开始
					Begin();
				}else if(isStart == true){//录像完成
					Finish();
				}
			}
		});
		
		volButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(vol_relayout.getVisibility() == View.VISIBLE){
					vol_relayout.setVisibility(View.GONE);
				}else{
					vol_relayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		videoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling between 0 and 1 reopens the other camera through setPreview.
				if(isFont == 0){
					isFont = 1;
				}else{
					isFont = 0;
				}
				setPreview(isFont);
			}
		});
	}
	
	//音量滑动条监听开始
	SeekBar.OnSeekBarChangeListener seekSystemChangel = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		// This progress parameter shadows the field; the volume is set with no flags, so no system
		// volume UI appears.
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			if (audioManager != null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);//音量大小
			}
		}
	};

	private void Begin(){
		
		 // Recording requires mounted external storage; otherwise only a toast is shown and
		 // isStart stays false.
		 if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
				return;
		}else{
			try{
			    // The file name is a UUID and a timestamp appended to the folder returned by
			    // getPatch("video").
			    recordFilepath = getPatch("video")+ createFilePath() +".mp4";//包括路径
				soundFile = new File(recordFilepath);
				
				mMediaRecorder = new MediaRecorder();
				mMediaRecorder.reset();
				
				// The camera must be unlocked before the recorder can use it; Finish locks it
				// again.
				if(null != camera && isPreview == true){
					camera.unlock();
				}

				// MediaRecorder requires sources before the output format, encoders after it, and
				// prepare before start.
				mMediaRecorder.setCamera(camera);
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				
				mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				
				// Only on release strings containing "4.0", such as "4.0.4", are the frame size
				// and rate taken explicitly from the profile loaded in onResume.
				if(android.os.Build.VERSION.RELEASE.contains("4.0")){
					mMediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
					mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
				}
				
				mMediaRecorder.setOutputFile(soundFile.getAbsolutePath());
				mMediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
				// 270 degrees for the front camera and 90 degrees for the back camera match the
				// portrait preview rotation set in setPreview.
				if(isFont == 1){
					mMediaRecorder.setOrientationHint(270);//选择前置摄像头
				}else{
					mMediaRecorder.setOrientationHint(90);//选择后置摄像头
				}
				mMediaRecorder.prepare();
				mMediaRecorder.start();
				
				Logger.v("xdyLog.Show", "录像开启成功");
				
				isStart = true;
				opButton.setBackgroundResource(R.drawable.music_finish);
				videoImageView.setVisibility(View.GONE);
				
				// From the next tick on, the timer counts from zero, because the idle ticks kept
				// the counters reset.
				timeisstop = false;
			}catch (Exception e){
				e.printStackTrace();
			    Toast.makeText(context, "请检查是否开启了其他录音软件", 5000).show();
			}
		}
	}
	
	private void Finish(){
		if(mMediaRecorder != null){
			try{
				if(!isEnd){//如果录音时长达到上限则跳转到保存页面不需要再stop一次
					mMediaRecorder.stop();
				}
			}catch (Exception e){
				e.printStackTrace();
				Logger.v("xdyLog.Error", "录像完成抛出异常");
			}
			
			Logger.v("xdyLog.Show", "录像完成,跳转到保存界面");
			// Returns camera control to the app after the recorder is finished with it.
			camera.lock();
			isStart = false;
			isEnd = true;
			opButton.setBackgroundResource(R.drawable.music_begin);
			videoImageView.setVisibility(View.VISIBLE);
			EndTime();
			finishRecord();
		}
	}
	
	private void BeginTime(){
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Examples: at second 7 the text is "00:07"; at 75 it is "01:15" (75/60=1,
				// 75%60=15); at 125 it is "02:05"; at 300 the message switches to what 1.
				if(timeisstop == false){
					m_nTime++;
					progress = progress + 1;
					Message mesasge = new Message();
					String  tempTime = "";
					if (m_nTime <= 59) {
						if (m_nTime < 10) {
							tempTime = "00:0" + m_nTime;
						} else {
							tempTime = "00:" + m_nTime;
						}
						Bundle bundle = new Bundle();
						bundle.putString("time",tempTime);
						mesasge.setData(bundle);
					} else if (59 < m_nTime && 300 > m_nTime) {
						if (10 > m_nTime % 60) {
							tempTime = "0" + (m_nTime / 60) + ":0" + (m_nTime % 60);
						} else {
							tempTime = "0" + (m_nTime / 60) + ":" + (m_nTime % 60);
						}
						Bundle bundle = new Bundle();
						bundle.putString("time",tempTime);
						mesasge.setData(bundle);
					}else{
						mesasge.what = 1;
					}
					
					mHandler.sendMessage(mesasge);
					
					// getMaxAmplitude gives the peak since its previous call, in the range
					// 0–32767. It is scaled by 120/32768 and clamped to 100: for example, 16384
					// becomes 60, and 32767 becomes 119, which is clamped to 100.
					if(m_nTime % 3 == 0){
						int mic = mMediaRecorder.getMaxAmplitude();
					    int signlPoint = mic * 120 / 32768;
					    
						if (signlPoint > 100) {
							sumPoint = sumPoint + 100;
						} else {
							sumPoint = sumPoint + signlPoint;
						}
						
						pointIndex++;
					}
				}else{
					progress = 0;
					m_nTime = 0;
				}
			}
		};
		// The first tick runs immediately, then one tick runs every 1000 ms.
		timer.schedule(mTimerTask, 0, 1000);
	}
	
	private void EndTime(){
		timer.cancel();
		m_nTime=0;
		progress = 0;
	}
	
	@Override
	public void onBackPressed() {  
		if(isStart){
			close_Dialog("您的录像还未保存，确定要关闭吗?");
		}else{
		    finish(); 
		}
	} 
	
	@Override
	public void onPause(){
		super.onPause();
		Logger.v("xdyLog.Show", "onPause");
		timeisstop = true;
		if(mMediaRecorder != null){
			try{
				if(isStart && !isEnd){
					mMediaRecorder.stop();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.v("xdyLog.Show", "onResume");
		
		// Any recorder left from before the pause is reset and released, so the screen always
		// comes back in the not-recording state.
		if(mMediaRecorder != null){
			try{
				mMediaRecorder.reset();
				Logger.v("xdyLog.Show", "onResume3");
				mMediaRecorder.release();
				Logger.v("xdyLog.Show", "onResume4");
				mMediaRecorder= null;
			}catch (Exception e){
				e.printStackTrace();
				Logger.v("xdyLog.Show", "onResume error");
			}
		}
		
		isStart = false;
		isEnd = false;
		// Reflects whether a camera object is still held after the pause.
		isPreview = camera != null;
		timeSeekBar.setProgress(0);
		timeTextView.setText("00:00");
		opButton.setBackgroundResource(R.drawable.music_begin);
		
		if(CamNum > 1){
			videoImageView.setVisibility(View.VISIBLE);
		}
			
		surfaceHolder = surfaceView.getHolder();
		// Push buffers are required for camera preview surfaces on older platforms; later versions
		// ignore this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		// Sizes the surface to the QUALITY_HIGH frame size that Begin may also apply to the
		// recorder.
		surfaceHolder.setFixedSize(profile.videoFrameWidth,profile.videoFrameHeight);//实际视频录制像素
		
		surfaceHolder.setKeepScreenOn(true);
		// surfaceCreated on this callback opens the preview, so the camera is opened only once the
		// surface exists.
		surfaceHolder.addCallback(callback);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		try{
			timer.cancel();
			// The camera is stopped and released here only while a recorder still exists;
			// otherwise surfaceDestroyed has already released both.
			if(mMediaRecorder != null){
				Logger.v("xdyLog.Show", "销毁录像界面");
				
				timer.cancel();
				
				if (mMediaRecorder != null) {
					try {
						mMediaRecorder.reset();
						mMediaRecorder.release();
						mMediaRecorder = null;
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}
				camera.stopPreview();
				camera.lock();
				camera.release();
				camera = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
		// Releases the recorder and the camera and clears the holder, so the next surfaceCreated
		// after onResume starts from scratch.
		public void surfaceDestroyed(SurfaceHolder holder) {

			if (mMediaRecorder != null) {
				try {
					mMediaRecorder.reset();
					mMediaRecorder.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (camera != null) {
				if (isPreview) {
					camera.lock();
					camera.stopPreview();
					isPreview = false;
				}
				camera.release();
				camera = null;
			}
			surfaceHolder = null;
			mMediaRecorder = null;
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
			surfaceHolder = holder;
		}

		public void surfaceCreated(SurfaceHolder holder) {
			// Runs with the holder that onResume stored, before the callback's own holder is
			// assigned.
			setPreview(isFont);
			surfaceHolder = holder;
		}
	};
	
	
	@Override
	public boolean isRegisterReceiver() {
		return false;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
		
	}
	
	protected void finishRecord(){
		try{
			Intent intent = new Intent(this, KG_VideoSaveActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("recordFilepath", recordFilepath);
			// Average sample score, for example a sum of 180 over 3 samples gives 60; with no
			// samples the score is 0 instead of dividing by zero.
			bundle.putInt("point", pointIndex != 0 ? sumPoint / pointIndex : 0);
			bundle.putInt("platform", platform);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}catch(Exception e){
			e.printStackTrace();
			Logger.v("xdyLog.Error", "跳转到保存界面抛出异常");
			finish();
		}
	}
	
	protected void close_Dialog(String alert){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					timer.cancel();
					// Confirming discards the partial recording before closing; any error still
					// ends the screen.
					File file = new File(recordFilepath);
					if(file.exists()){
						file.delete();
					}
					finish();
				}catch(Exception e){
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
	
    @SuppressLint("SimpleDateFormat")
	private String createFilePath(){
    	// The timestamp uses 14 digits (year through seconds), and the UUID keeps names distinct
    	// within the same second.
    	return Utilities.getUUID()+ "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()); 
    }
    
    @SuppressLint({ "NewApi", "ShowToast" })
    private void setPreview(int state){
    	try{
	    	// The previous camera is released before another is opened, since the old one must be
	    	// freed before the new open.
	    	if(isPreview){
	    		isPreview = false;
	    		camera.stopPreview();
	    		camera.release();//必须调用
	    	}
    		
	    	if(state == 1){
	    		camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
	    	}else{
	    		camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
	    	}
	    	
	    	// Rotates the preview 90 degrees for the portrait layout; any failure here shows a
	    	// toast and closes the screen.
	    	camera.setDisplayOrientation(90);
	    	camera.setPreviewDisplay(surfaceHolder);
	    	camera.startPreview();
			isPreview = true;
    	}catch (Exception e){
    		e.printStackTrace();
    		Toast.makeText(context,"相机打开失败，请确认相机是否正常",5000).show();
    		finish();
    	}
    }
}
