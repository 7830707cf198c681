/*
 * Records microphone audio to a new .m4a file as soon as the screen opens, keeps the screen on,
 * and shows a music-stream volume slider. A daemon Timer ticks once a second on its own thread.
 * Each tick advances m_nTime and progress, samples the recorder's peak amplitude every third tick
 * into a running score, and posts the formatted time to mHandler. mHandler updates the label and
 * the bar on the main thread and cancels the timer at tick 300. Finishing stops the recorder and
 * passes the file path and average score to FreedomSing_ResultActivity. A confirmed close or Back,
 * or switching to video, cancels the timer and deletes the file.
 */
package com.video.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.video.android.utils.ActivityContext;
import com.video.android.utils.Utilities;
import com.renlario.im.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FreedomSingActivity extends SystemBasicActivity {
	private SeekBar   seek,seekSystem;
	// 录制
	private MediaRecorder mMediaRecorder;
	// 录制文件路径
	private String recordFilepath;
	private Context context;
	private TextView time;
	private Button finish;
	private ImageButton close;
	private Button video;
	private AudioManager  audioManager;
	private ImageButton closeSeek;//关闭评分
	private Handler mHandler; 
	/**
	 * Timer(true) runs its thread as a daemon. It is cancelled from the handler, finishRecord, the
	 * close dialog, the video switch and onDestroy.
	 */
	public Timer timer = new Timer(true);   
	private TimerTask mTimerTask;  
	/**
	 * Seconds elapsed, incremented on the timer thread; the clock text is formatted from it.
	 */
	public int m_nTime =0;
	/**
	 * Counts up in step with m_nTime for the seek bar, whose max is 300, so the bar is full at
	 * five minutes.
	 */
	int progress=0;
	private int sumPoint = 0;          //音频振幅总分
	private int pointIndex = 0;     //计算总分记数器
	
	/**
	 * Maps the slider position directly to a music-stream volume index; onCreate sets the slider's
	 * max to the stream's maximum volume.
	 */
	SeekBar.OnSeekBarChangeListener seekSystemChangel = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(audioManager != null){
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.freedom_sing);
		this.context = this;
		time =(TextView) FreedomSingActivity.this.findViewById(R.id.freedomsing_daoshu);
		seek =(SeekBar) FreedomSingActivity.this.findViewById(R.id.freedomsing_seekbar);
		// A read-only bar for the 300-second limit; the flags below keep the user from dragging
		// it.
		seek.setMax(300);
		seek.setEnabled(false);
		seek.setClickable(false);
		seek.setSelected(false);
		seek.setFocusable(false);
		seek.setProgress(progress);
		
		finish = (Button)FreedomSingActivity.this.findViewById(R.id.freedomsing_finish);
		finish.setOnClickListener(this);
		close = (ImageButton)FreedomSingActivity.this.findViewById(R.id.freedom_close);
		close.setOnClickListener(this);
		video = (Button)FreedomSingActivity.this.findViewById(R.id.freedomsing_video);
		video.setOnClickListener(this);
		// 播放参数
		seekSystem =(SeekBar) FreedomSingActivity.this.findViewById(R.id.musicPlay_seekMusic);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		seekSystem.setMax(maxVolume);
		// Starts both the slider and the real music volume at half the maximum, e.g. 15 / 2 = 7 by
		// integer division.
		seekSystem.setProgress(maxVolume/2);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume/2, 0);
		seekSystem.setOnSeekBarChangeListener(seekSystemChangel);
		// Without mounted external storage no recorder or timer is created, so recordFilepath
		// stays null; the later null checks depend on this.
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "SD卡不存在，请插入SD卡", 5000).show();
		}else{
			try {
				// The name is a UUID and a timestamp from createFilePath, under the directory
				// getPatch returns for "record".
				recordFilepath = this.getPatch("record")+ createFilePath()+".m4a";
				soundFile = new File(recordFilepath);
				mMediaRecorder = new MediaRecorder();
				if (!soundFile.exists()) {
					soundFile.createNewFile();
				}
				// MediaRecorder requires this order: source, then output format, encoder and
				// output file, then prepare before start.
				mMediaRecorder.reset();
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 音频源
				mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); // 设置输出格式
				mMediaRecorder.setAudioEncoder(MediaRecorder.OutputFormat.DEFAULT); // 设置输出声音的编码格式
				mMediaRecorder.setOutputFile(soundFile.getAbsolutePath());
				mMediaRecorder.prepare();
				mMediaRecorder.start();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "您可能同时开启其他录音软件,请检查后再试!", 5000).show();
				// On failure the method returns before the timer and handler are set up, so the
				// clock never runs.
				return;
			}
		
			mTimerTask = new TimerTask() {
	            public void run() {
	            	m_nTime++;
	            	progress ++;
	            	Message mesasge = new Message(); 
	            	// Ticks 1–59 format as "00:ss" with a leading zero below 10, e.g. 7 gives
	            	// "00:07".
	            	if(m_nTime<=59){
	            		String tempTime = "";
	            		if(m_nTime<10){
	            			tempTime="00:0"+m_nTime;
	            		}else{
	            		    tempTime="00:"+m_nTime;
	            		}
	            		Bundle bundle = new Bundle();
	    				bundle.putString("time", tempTime);
	            		mesasge.setData(bundle);
	            	}else if(59<m_nTime&&300>m_nTime){
	            		String tempTime = "";
	            		if(10>m_nTime%60)
	            		     tempTime="0"+m_nTime/60+":0"+m_nTime%60;
	            		 else
	            			 tempTime="0"+m_nTime/60+":"+m_nTime%60;
	            		Bundle bundle = new Bundle();
	            		bundle.putString("time", tempTime);
	            		mesasge.setData(bundle);
	            	}else{
	            		// From tick 300 on, what = 1 tells the handler to cancel the timer instead
	            		// of updating the label.
	            		mesasge.what=1;
	            	}
	        		mHandler.sendMessage(mesasge); 
	        		// Every third second, the peak amplitude since the last call is scaled to 0–99
	        		// and counted for the average, e.g. 16384 * 100 / 32768 adds 50.
	        		if(m_nTime%3==0){//计算音频总分
	        			sumPoint += mMediaRecorder.getMaxAmplitude()*100 / 32768; 
	        			pointIndex ++;
	        		}
	            };
	        }; 
	        
	        // Assigned before timer.schedule below because every tick posts to it. It is created
	        // on the main thread, so handleMessage can update views.
	        mHandler = new Handler() {
	        	@SuppressLint("NewApi")
	        	public void handleMessage(Message msg) {
	        		if(msg.what!=1){
	        			Bundle bundle = msg.getData();  
	        			// A message with no data shows the fallback "00:00".
	        			time.setText(bundle.getString("time", "00:00"));
	        			seek.setProgress(progress);
	        		}else{
	        			timer.cancel();
	        		}
	    		}
	        }; 
	
			timer.schedule(mTimerTask,0,1000);  
			
			 closeSeek = (ImageButton)this.findViewById(R.id.freedom_pingjiaClose);
			 // This button only hides the rating panel, unlike the toggle below.
			 closeSeek.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					RelativeLayout rel = (RelativeLayout)findViewById(R.id.freedom_VideoRel1);
					if(rel.getVisibility()==View.VISIBLE)
						rel.setVisibility(View.GONE);
				}
			 });
			 
		    Button change_btn = (Button)findViewById(R.id.btn_voiceClose);
			change_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					RelativeLayout rel = (RelativeLayout)findViewById(R.id.freedom_VideoRel1);
					if(rel.getVisibility()==View.VISIBLE)
						rel.setVisibility(View.GONE);
					else
					   rel.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.freedomsing_finish://结束清唱
			finishRecord();
			break;
		case R.id.freedom_close://关闭清唱
			close_Dialog("您正在录音，关闭后将无法继续，确定要关闭吗");
			break;
		case R.id.freedomsing_video://点击跳转编辑页面
		    // Abandons the take: the timer stops and the partial file is removed before the video
		    // screen opens. The recorder itself is released in onDestroy.
		    timer.cancel();
		    // 没有SD卡时不存在录音文件
		    if(recordFilepath != null){
		        File file = new File(recordFilepath);
		        if(file.exists())
		            file.delete();
		    }
		    Intent intent =new Intent (this,FreedomSing_VideoActivity.class);
		    startActivity(intent);
		    finish();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onBackPressed() {
		// Back does not leave directly; it asks for the same confirmation as the close button.
		close_Dialog("您正在录音，返回后将无法继续，确定要关闭吗");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A second cancel on a Timer has no effect, so calling it here after finishRecord or the
		// dialog is harmless.
		timer.cancel(); 
		// When no recorder was created, the release call throws on null and this catch absorbs it.
		try {
			mMediaRecorder.release();
			mMediaRecorder = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean isRegisterReceiver() {
		return false;
	}

	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {

	}

	/**
	 * 结束录音方法
	 */
	private void finishRecord() {
		try {
			  timer.cancel(); 
			  // The timer is cancelled first so that no tick samples the recorder after stop. If
			  // stop throws, the catch only closes the screen and the result page is not opened.
			  mMediaRecorder.stop();
			  Intent intent = new Intent(FreedomSingActivity.this,FreedomSing_ResultActivity.class);
		      Bundle bundle = new Bundle();
		      bundle.putString("recordFilepath", recordFilepath);
		      int point = 0;
		      // The score is the average of the samples, e.g. sumPoint 150 over 3 samples gives
		      // 50. With no sample, meaning it was stopped before the third second, a fixed 35 is
		      // used.
		      if(pointIndex>0)point = sumPoint/pointIndex;
		      else point = 35;
		      bundle.putInt("point", point);//评分标准按照没3秒一次
		      intent.putExtras(bundle);
		      startActivity(intent);
		      finish();
		} catch (Exception e) {
			e.printStackTrace();
			 finish();
		}
	}
	
	protected void close_Dialog(String alert) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage(alert);
		b.setTitle("提示");
		b.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int id) {
						try {
							  // Confirming abandons the take: the timer stops, the file is deleted
							  // if it exists, and the screen closes.
							  timer.cancel(); 
							  // 没有SD卡时不存在录音文件
							  if(recordFilepath != null){
								  File file = new File(recordFilepath);
								  if(file.exists())
									  file.delete();
							  }
							  finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		b.setNegativeButton("取消",
				new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface d, int id) {
						d.dismiss();
					}
				});
		Dialog dialog = b.create();
		dialog.show();
	}
	
	private String createFilePath(){
		// The name is a UUID, an underscore, then a 14-digit timestamp down to the second, so two
		// takes in the same second still differ by UUID.
		return  Utilities.getUUID()+"_"+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
	
	File soundFile;
	
	private void releaseRecord() {
		if (mMediaRecorder != null) {
			try {
				// 停止录制
				mMediaRecorder.setOnErrorListener(null);
				mMediaRecorder.setOnInfoListener(null);
				mMediaRecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("error", "sleep for second stop error!!");
			}
			
			try {
				mMediaRecorder.stop();
			} catch (Exception e) {
				Log.e("error", "stop fail2", e);
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e("TAG", "sleep for reset error Error", e);
			}
			try {
				// 释放
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
