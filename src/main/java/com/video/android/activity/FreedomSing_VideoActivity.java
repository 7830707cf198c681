/*
 * Records video with audio from a device camera into an MP4 file and shows elapsed time and a live
 * loudness waveform while it runs. The surface callback opens the camera and starts the preview
 * once the surface exists. The start button unlocks that camera and hands it to a MediaRecorder,
 * then schedules a 5 ms timer task. Each tick of the task posts the clock text and stores
 * amplitude samples, and a Handler applies these on the UI thread. Finishing stops the recorder
 * and passes the file path and an average loudness score to the result screen; closing asks first
 * and deletes the partial file.
 */
package com.video.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.video.android.item.MyVisualizerView;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.Utilities;
import com.renlario.im.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FreedomSing_VideoActivity extends SystemBasicActivity
{
	private SurfaceView sView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	MediaRecorder mMediaRecorder;
	protected boolean isPreview;
	private ImageButton close;// 返回
	private ImageButton closeSeek;// 返回
	private Button finish;// 结束
	private TextView time;// 时间
	private Button start;// 开始
	RelativeLayout ll;//布局
	private MyVisualizerView mVisualizerView;
	//录像变量
	private CamcorderProfile profile;
    private String recordFilepath;
    File soundFile;
    // 进度
    private SeekBar seekSystem ;
    private AudioManager audioManager;
    
    /**
     * Runs as a daemon thread; once cancelled it cannot schedule again, so recording can be
     * started only once per activity.
     */
    public Timer timer = new Timer(true);
    /**
     * Count of timer ticks; at one tick per 5 ms, 200 ticks make one second, which is why the
     * clock code divides by 200.
     */
    public int m_nTime = 0;
    private TimerTask mTimerTask;
    private Handler mHandler;
    private boolean isRecording = false;
    /**
     * Running sum and count of loudness samples taken every third second; finishRecord divides
     * them to get the score.
     */
    private int sumPoint = 0;
    private int pointIndex = 0;
    /**
     * Next free slot in amplitudes, which holds one second of samples (200 ticks) before the
     * waveform is redrawn.
     */
    private int videoIndex;//录制视频的数组下标
    private byte[]  amplitudes=new byte[200];
    private int CamNum = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 保持屏幕长亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.freedom_video);
		try 
		{
			time = (TextView) findViewById(R.id.freedomsing_daoshu);
			finish = (Button) findViewById(R.id.freedomsing_finish);
			finish.setOnClickListener(this);
			close = (ImageButton) findViewById(R.id.freedom_close);
			close.setOnClickListener(this);
			start = (Button)findViewById(R.id.freedomsing_parse);
			start.setOnClickListener(this);
	        sView = (SurfaceView)findViewById(R.id.idView);   
	        sView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	        // The high-quality profile sets the preview surface size, and on 4.0 releases
	        // startRecord also uses it for the video size and frame rate.
	        profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
	        sView.getHolder().setFixedSize(profile.videoFrameWidth, profile.videoFrameHeight);//设置预览的宽高   
	        sView.getHolder().setKeepScreenOn(true);
	        surfaceHolder = sView.getHolder();
	        surfaceHolder.addCallback(callback);
	        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	        // 音量进度条
			seekSystem = (SeekBar) findViewById(R.id.musicPlay_seekMusic);
			
			//获取系统音量
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        seekSystem.setMax(max);
	        
	        //调动系统音量进度条
	        seekSystem.setProgress(max / 2);
	        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
	        seekSystem.setOnSeekBarChangeListener(seekSystemChangel);
	        
	        ll=(RelativeLayout)findViewById(R.id.freedomsing_linear);
	        //波形显示
	        mVisualizerView = (MyVisualizerView) findViewById(R.id.textVIewo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTimerTask = new TimerTask() 
    	{
			@Override
			public void run() 
			{
				// Runs on the timer thread, so UI changes go through mHandler rather than touching
				// views here.
				FreedomSing_VideoActivity.this.m_nTime ++;
				Message mesasge = new Message();
				// Whole seconds under a minute show as 00:SS, e.g. m_nTime 2600 gives 13 s and
				// "00:13".
				if(m_nTime/200 <= 59)
				{
					String tempTime ;
					if(m_nTime/200 < 10)
					{
						tempTime = "00:0" + m_nTime/200;
					}
					else
					{
						tempTime = "00:"+ m_nTime/200;
					}
					Bundle bundle = new Bundle();
					bundle.putString("time", tempTime);
					mesasge.setData(bundle);
				}
				else if(59<m_nTime/200 && 300>m_nTime/200)
				{
					String tempTime;
					if(10>m_nTime/200%60)
					{
						tempTime = "0" + m_nTime/200/60 + ":0" + m_nTime/200%60;
					}
					else
					{
						tempTime = "0" + m_nTime/200/60 + ":" + m_nTime/200%60;
					}
					Bundle bundle = new Bundle();
					bundle.putString("time", tempTime);
					mesasge.setData(bundle);
				}
				else
				{
					mesasge.what = 1;
				}
				// A fresh Message has what 0, so every message that is not the stop signal is
				// marked 3 for the clock update.
				if (mesasge.what != 1)
				{
					mesasge.what = 3;
				}
				FreedomSing_VideoActivity.this.mHandler.sendMessage(mesasge);
				// Read into a local because surfaceDestroyed and onDestroy can null the field from
				// other threads between the check and the calls.
				MediaRecorder recorder = mMediaRecorder;
				if (recorder == null)
				{
					return;
				}
				
				//每隔三秒收集一次分贝
				if (0 == (m_nTime%200) && 0 == (m_nTime/200)%3) 
				{
					// Maps the peak amplitude onto 0 to 99 as a percentage of the 16-bit full
					// scale of 32768.
					sumPoint = sumPoint + (recorder.getMaxAmplitude() * 100 / 32768);
					pointIndex ++ ; 
				}
				
				//保存振幅数值，用于绘制波形
				if (videoIndex < 200) 
				{
					// The percentage is multiplied by 60 and narrowed to a byte for the
					// visualizer.
					amplitudes[videoIndex]=(byte) ((recorder.getMaxAmplitude()*100/32768)*60);
					videoIndex ++;
				}
				else 
				{
					// On the tick after the buffer fills, no sample is stored; the index rewinds
					// and message 10 asks the UI thread to redraw the full buffer.
					videoIndex=0;
					mHandler.sendEmptyMessage(10);
				}
			}
		};
    	
		mHandler = new Handler()
		{
			@Override
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) 
			{
				// Message 3 carries the clock text, 10 means the amplitude buffer is ready, and
				// anything else (the 300-second signal) stops the timer.
				if (msg.what == 3) 
				{
					Bundle bundle = msg.getData();
					time.setText(bundle.getString("time", "00:00"));
				}
				else if(msg.what==10)
				{
					//调用MyVisualizerView中得到方法updateVisualizer，传递拼接后的数组
					mVisualizerView.updateVisualizer(amplitudes);
				}
				else
				{
					timer.cancel();
				}
			}
		};
		
		closeSeek = (ImageButton) findViewById(R.id.freedom_pingjiaClose);
		closeSeek.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				// Only hides the panel; the toggle button below is the way to show it again.
				RelativeLayout rel = (RelativeLayout) findViewById(R.id.freedom_VideoRel1);
				if (rel.getVisibility() == View.VISIBLE)
				{
					rel.setVisibility(View.GONE);
				}
			}
		});
		
		Button change_btn = (Button) findViewById(R.id.btn_voiceClose);
		change_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RelativeLayout rel = (RelativeLayout) findViewById(R.id.freedom_VideoRel1);
				if (rel.getVisibility() == View.VISIBLE) {
					rel.setVisibility(View.GONE);
				} else {
					rel.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			case R.id.freedom_close:
				close_Dialog("您正在录制视频，关闭后将无法继续，确定要关闭吗");
				break;
			case R.id.freedomsing_finish:
				finishRecord();
				break;
			case R.id.freedomsing_parse:
				// Guarded by isRecording and by hiding the button, because the same TimerTask
				// cannot be scheduled twice.
				if(!isRecording)
				{
					startRecord();
					
					// The timer is scheduled only when startRecord left a recorder, i.e. when
					// prepare and start did not fail.
					if(mMediaRecorder!=null)
					{
						// No initial delay and a 5 ms period, matching the 200-ticks-per-second
						// arithmetic in the task.
						timer.schedule(mTimerTask, 0,5);
					}
					
					start.setVisibility(View.GONE);
					isRecording=true;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		close_Dialog("您正在录制视频，返回后将无法继续，确定要关闭吗");
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		timer.cancel();
		try 
		{
			// Releasing the recorder and camera runs on a separate thread; if surfaceDestroyed
			// already ran, the recorder is null and this does nothing.
			new Thread("STOP_RECORDER"){
				@Override
				public void run() {
					if (mMediaRecorder!=null) {
						mMediaRecorder.reset();
						mMediaRecorder.release(); 
						mMediaRecorder = null;
						
						// 停止camera摄像机
						camera.stopPreview();  
						camera.lock();  
						camera.release();  
					}
				}
			}.start();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This screen registers no receiver, so setReceiverData is left empty.
	 */
	@Override
	public boolean isRegisterReceiver() 
	{
		return false;
	}
	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList)
	{
		
	}
	
	/** camera的回调监控  */
	SurfaceHolder.Callback callback = new SurfaceHolder.Callback() 
	{
		@Override
		public void surfaceDestroyed(SurfaceHolder holder)  
		{   //销毁事件
			// Clearing the field before releasing means the timer task and onDestroy see null
			// instead of a released recorder.
			MediaRecorder recorder = mMediaRecorder;
			mMediaRecorder = null;
			if (recorder != null)
			{
				recorder.reset();
				recorder.release();
			}
			if (camera != null) 
			{
				if (isPreview) 
				{
					 camera.lock();  
					 camera.stopPreview(); 
					 isPreview = false;
				}
				camera.release();
				camera = null;
			}
			sView = null;
			surfaceHolder = null;
			mMediaRecorder = null;
		}
		@Override
		public void surfaceCreated(SurfaceHolder holder) 
		{//创建事件
			// The holder is stored before setPreview runs, so setPreview uses this surface.
			surfaceHolder = holder;
			setPreview();
		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) 
		{
			// Keeps the field on the current holder, which startRecord uses for the recorder's
			// preview surface.
			surfaceHolder = holder;  
		}
	};
	
	/**弹出对话框  */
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
					// 开始按钮隐藏时表示正在录制
					if(start.getVisibility() == View.GONE)
					{
						try
						{
							if (mMediaRecorder != null)
							{
								// MediaRecorder.stop throws a RuntimeException if no valid data
								// was recorded yet; it is caught so the file cleanup still runs.
								mMediaRecorder.stop();
							}
						}
						catch (RuntimeException e)
						{
							e.printStackTrace();
						}
						timer.cancel();
						File newFilePath = new File(recordFilepath);
						if(newFilePath.exists())
						{
							newFilePath.delete();
						}
					}
				
					FreedomSing_VideoActivity.this.finish();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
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
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	//生成文件名
	private String createFilePath()
	{
		// Joins a UUID, an underscore and the current time in yyyyMMddHHmmss form, so names differ
		// even within one second.
		return new StringBuilder().append(Utilities.getUUID()).append("_").append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).toString(); 
	}
	
	@SuppressLint("NewApi")
	private void startRecord()
	{
		// Does nothing when checkSDcard fails, leaving mMediaRecorder null so onClick does not
		// start the timer.
		if(this.checkSDcard()){
			try 
			{   
			    // 路径设置
				recordFilepath =  new StringBuilder().append(getPatch("video")).append(createFilePath()).append(".mp4").toString();
				
				soundFile = new File(recordFilepath);
				
				mMediaRecorder = new MediaRecorder();
		    	mMediaRecorder.reset();
		    	//关闭调取的camera
		        if (camera != null && isPreview)
		        {
		            camera.stopPreview();
		            // The preview camera must be stopped and unlocked before
		            // MediaRecorder.setCamera can take it over.
		            camera.unlock();
		        }
				//创建一个完整的MediaRecorder
		    	mMediaRecorder.setCamera(camera);
		    	//设置其录音来源为麦克风
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		        // MediaRecorder requires sources before the output format and encoders after it;
		        // reordering these calls throws IllegalStateException.
		        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
				//适配4.0的系统
				if (Build.VERSION.RELEASE.contains("4.0")) 
				{
					// Only releases whose version string contains "4.0" get an explicit size and
					// frame rate from the high-quality profile.
					mMediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
					mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
				}
				mMediaRecorder.setOutputFile(soundFile.getAbsolutePath());
		        // Tag 270 in the file's metadata tells players to rotate, matching the preview
		        // turned 90 degrees in setPreview.
		        mMediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
		        //置视频的角度
		        mMediaRecorder.setOrientationHint(270);
				//准备、开始
				mMediaRecorder.prepare();
				mMediaRecorder.start();  
			}
			catch (IllegalStateException e) 
			{
				// On failure the recorder is released and nulled, which keeps the timer from
				// starting.
				e.printStackTrace();
				if (mMediaRecorder != null)
				{
					mMediaRecorder.release();
					mMediaRecorder = null;
				}
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				if (mMediaRecorder != null)
				{
					mMediaRecorder.release();
					mMediaRecorder = null;
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void setPreview() {
		try {
			// With exactly one camera index 0 is opened; with more, index 1 is opened.
			CamNum = Camera.getNumberOfCameras();
			if (CamNum == 1) {
				camera = Camera.open(0);
			} else {
				camera = Camera.open(1);
			}
			// Turns the preview 90 degrees on screen; the recorded file relies on the orientation
			// hint instead.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			isPreview=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*   evaluate  */
	private void finishRecord()
	{
		// A recorder that never started, or was already released, leaves nothing to finish, so the
		// tap is ignored.
		if (mMediaRecorder == null)
		{
			return;
		}
		mMediaRecorder.stop();//停止
		timer.cancel();//停止计时
		Intent intent = new Intent(this,FreedomSing_VideoResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("recordFilepath", recordFilepath);		//录音路径
		// The score is the mean of the loudness samples, e.g. samples 40 and 60 give 50; with no
		// samples it is 0 to avoid division by zero.
		bundle.putInt("point", ((pointIndex != 0) ? (sumPoint / pointIndex) : 0));
		intent.putExtras(bundle);
		startActivity(intent);
		FreedomSing_VideoActivity.this.finish();
	}
	
	/**释放录制资源 */
	private void releaseMedia() 
	{
		// Releases the recorder, then the camera, pausing twice for 100 ms before resetting the
		// recorder field.
		if (mMediaRecorder != null) 
		{
			try 
			{
				mMediaRecorder.setOnErrorListener(null);
				mMediaRecorder.setOnInfoListener(null);
				mMediaRecorder.release();
				camera.stopPreview(); 
				camera.lock();  
				camera.release(); 
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			try 
			{
				Thread.sleep(100);
			} 
			catch (InterruptedException e) 
			{
				Log.e("error","sleep for second stop error!!");
			}
			
			try 
			{
				Thread.sleep(100);
			} 
			catch (InterruptedException e)
			{
				Log.e("TAG", "sleep for reset error Error",e); 
			}
			
			mMediaRecorder.reset();
			mMediaRecorder = null;
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}
	
	//调整系统音量的大小
	SeekBar.OnSeekBarChangeListener seekSystemChangel = new SeekBar.OnSeekBarChangeListener()
	{
		// Progress maps straight to the music stream's volume index, since the bar's maximum was
		// set to that stream's maximum.
		public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
			if (audioManager != null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
			}
		}

		public void onStartTrackingTouch(SeekBar arg0) {
		}

		public void onStopTrackingTouch(SeekBar arg0) {

		}
	};
}
