/*
 * Records microphone audio into a file whose path is given at construction, and shows a toast when
 * storage, the recorder or the microphone can't be used. onResume must run first: it checks
 * external storage, creates the MediaRecorder and makes sure the file exists. start then
 * configures the recorder and begins writing into that file. stop and onPause halt recording but
 * keep the recorder; end resets and releases it, so onResume must run again before the next start.
 */
package com.video.android.activity;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Toast;

import com.renlario.im.service.Logger;

import java.io.File;
import java.io.IOException;

public class MR_Audio{
	private File soundFile;
	/**
	 * Null until onResume creates it, and null again after end. start, stop, onPause and
	 * getMaxAmplitude all act on this one instance.
	 */
	private MediaRecorder mMediaRecorder = null;
    private String recordFilePath;
    private Context context;
    public MR_Audio(Context context,String FileName) {
        this.context = context;
        this.recordFilePath = FileName;
    }

    /**
     * Returns true when external storage is mounted and a recorder is ready. If a recorder already
     * exists, the file step is skipped and it returns true at once. A failing MediaRecorder
     * constructor or createNewFile returns false.
     */
    public boolean onResume() {
        Logger.v("xdyLog.Show","mMediaRecorder onResume");
        boolean bo=false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (mMediaRecorder == null) {
                try {
                    mMediaRecorder = new MediaRecorder();
                } catch(Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, "请确认杀毒软件是否阻止了录音功能",5000).show();
                    return bo;
                }
            	// Set only when the recorder is new, so this is the file that start later hands to
            	// setOutputFile.
            	soundFile=new File(recordFilePath);
                try {
                    if(!soundFile.exists()){
                    	soundFile.createNewFile();            
                    }
                } catch (IOException e) {
                	e.printStackTrace();
                	return bo;
                }               
            }
            bo=true;
        } else {
            Toast.makeText(context, "SD卡不存在，请插入SD卡",5000).show();
        }
        return bo;
    }

    public void onPause() {
    	Logger.v("xdyLog.KG","mMediaRecorder onPause");
    	
    	try{
    		if (mMediaRecorder != null) {
    			mMediaRecorder.stop();
    		}
    	}catch(Exception e){
    		Logger.v("xdyLog.KG","mMediaRecorder Exception");
    		e.printStackTrace();
    	}
    }
    public boolean start()
    {
    	boolean re=true;
    	 try {
    		 Logger.v("xdyLog.KG","mMediaRecorder start");
    		 // reset puts the recorder back in its initial state so source, format, encoder and
    		 // file can be set again. MediaRecorder needs them in this order before prepare and
    		 // start.
    		 mMediaRecorder.reset();
             mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
             mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
             mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
             mMediaRecorder.setOutputFile(soundFile.getAbsolutePath());
	         mMediaRecorder.prepare();
			 mMediaRecorder.start();
			 Logger.v("xdyLog.Show","录音开启成功");
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    		Toast.makeText(context, "请检查是否开启了其他录音软件", 5000).show();
    		re=false;
    	}
			return re;
    }
    public void end()
    {
    	if(mMediaRecorder!=null)
    	{
    		Logger.v("xdyLog.KG","mMediaRecorder end");
    		try{
    			mMediaRecorder.reset();
	            mMediaRecorder.release();
	            mMediaRecorder = null;
    		
    		}catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		
    		
    	}
    }
    public void stop()
    {
    	if (mMediaRecorder != null) {
            	try {
            		mMediaRecorder.stop();
				} catch (Exception e) {
					// ignored
				}
        } 
    }
    /**
     * Reports 0 when there is no recorder, the same value a silent reading gives.
     */
    public int getMaxAmplitude()
    {
    	
    	int max=0;
    	 if (mMediaRecorder == null) {
    		 Logger.v("xdyLog.KG", "mMediaPlayer==null");
    	 }
    	 else
    	 {
    		 max=mMediaRecorder.getMaxAmplitude();
    	 }		
    	 return max;
    }
}
