/*
 * Records camera video with audio to a fixed file on external storage and previews it on a
 * SurfaceView. Pressing record builds a new MediaRecorder, configures it and starts it. Pressing
 * stop stops and releases that recorder, so each recording needs a new record press.
 */
package com.video.android.activity;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.video.android.utils.ActivityContext;
import com.renlario.im.R;

import java.io.File;
import java.util.ArrayList;

public class FreedomViewActivity extends SystemBasicActivity {
	SurfaceView sView;
	Button record,stop;
	MediaRecorder mMediaRecorder ;
	File videFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freedom_view);

		// The SurfaceView is sized to 800x480 to match the recorder's video size, and it keeps the
		// screen on while it is shown.
		sView =(SurfaceView)findViewById(R.id.sView);
		//设置surfaceview不维持自己的缓冲区而使用mediarecorder
		//的缓冲区.
		sView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);  
		sView.getHolder().setFixedSize(800,480);
		sView.getHolder().setKeepScreenOn(true);
		
		record=(Button)findViewById(R.id.record);
		record.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Recording is only attempted when external storage is mounted; otherwise a toast
				// is shown.
				if(!Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(FreedomViewActivity.this, "SD卡不存在，请插入SD卡", 5000).show();
				}else {
					try {
						// The output name is fixed, so each new recording overwrites the previous
						// file.
						videFile =new File(Environment.getExternalStorageDirectory()
								.getCanonicalFile()+"/"+"bbbbb.mp4");
						mMediaRecorder = new MediaRecorder();
						//设置音频录入源
						mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
						mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		    			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		    			//设置音频编码方式
		    			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		    			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);   
		    			mMediaRecorder.setVideoSize(800, 480);
		    			mMediaRecorder.setVideoFrameRate(20);
		    			mMediaRecorder.setOutputFile(videFile.getAbsolutePath());
		    			//指定使用sView 这个surfaceview来预览
		    			mMediaRecorder.setPreviewDisplay(sView.getHolder().getSurface());
		    			//准备、开始视屏录制
		    			mMediaRecorder.prepare();
		    			mMediaRecorder.start();
		    		
					} catch (Exception e) {
						// Any setup failure is only printed, and the recorder is left unstarted.
						e.printStackTrace();
					}
				}
			}
		});

		stop=(Button)findViewById(R.id.stop);
		stop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stopping and then releasing frees the recorder; it cannot be reused, and the
				// next record press creates a new one.
				mMediaRecorder.stop();
				mMediaRecorder.release();
				Toast.makeText(FreedomViewActivity.this, "录音停止", 5000).show();
			}
		});


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * This screen does not register for broadcast data, so setReceiverData has nothing to handle.
	 */
	@Override
	public boolean isRegisterReceiver() {
		return false;
	}


	@Override
	public void setReceiverData(int reqId, ArrayList<ActivityContext> dataList) {
	}


}
