/*
 * Records camera video with sound into an MP4 file named bbbbb in external storage, previewed on a
 * SurfaceView. The record button first frees any earlier recorder, then sets up a new
 * MediaRecorder and starts it. The stop button and onDestroy end and free it. A null
 * mMediaRecorder means no recording is in progress, and both buttons and releaseRecorder rely on
 * that.
 */
package com.ellevan.android.activity;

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

/**
 * 测试
 * 
 *
 */
public class FreedomViewActivity extends SystemBasicActivity{
	 MediaRecorder mMediaRecorder;
	 SurfaceView sView;
	 Button record,stop;
	 File videFile;
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freedom_view);
		
		sView = (SurfaceView)findViewById(R.id.sView); 
		sView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
		// Fixed at 800x480 to match the video size given to the recorder.
		sView.getHolder().setFixedSize(800, 480); //设置分辨率 
		sView.getHolder().setKeepScreenOn(true); 
		record = (Button)findViewById(R.id.record);
		record.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Recording proceeds only when external storage is mounted.
				if(!android.os.Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)){
					Toast.makeText(FreedomViewActivity.this,"SD卡不存在，请插入SD卡", 5*1000).show();
				}else{
					try {
						// Each press frees the previous take, and the same file path is reused, so
						// a new take overwrites it.
						releaseRecorder();
					   	videFile = new File(Environment.getExternalStorageDirectory().getCanonicalFile() + "/" + "bbbbb" + ".mp4"); 
                        mMediaRecorder = new MediaRecorder(); 
                        // Sources must be set before the output format, encoders and size after
                        // it, and prepare only after all setters, or MediaRecorder throws an
                        // IllegalStateException.
                        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); 
                        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT); 
                        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT); 
                        mMediaRecorder.setVideoSize(800,480); 
                        mMediaRecorder.setVideoFrameRate(20); 
                        mMediaRecorder.setOutputFile(videFile.getAbsolutePath());
                		mMediaRecorder.setPreviewDisplay(sView.getHolder().getSurface()); 

                        mMediaRecorder.prepare(); 
                       mMediaRecorder.start();
					}catch(Exception e){
						e.printStackTrace();
						// Any setup failure frees the recorder and nulls it, so the stop button
						// then returns at once.
						if (mMediaRecorder != null) {
							mMediaRecorder.release();
							mMediaRecorder = null;
						}
					}
				}
				
			}
		});
		
		stop = (Button)findViewById(R.id.stop);
		stop.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 未开始录制或已停止时忽略
				if (mMediaRecorder == null) {
					return;
				}
				// Stop, release and null in that order, so a second press is ignored.
				mMediaRecorder.stop();  
                mMediaRecorder.release() ; 
                mMediaRecorder = null;
                Toast.makeText(FreedomViewActivity.this, "录音停止", 5*1000).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		releaseRecorder();
		super.onDestroy();
	}

	/** Stops a recording that is running and frees the recorder, for a new take or on leaving. */
	private void releaseRecorder() {
		if (mMediaRecorder != null) {
			try {
				// stop can throw a RuntimeException when no usable data was recorded; it is caught
				// so release still runs.
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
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
}
