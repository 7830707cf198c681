/*
 * Records microphone audio as AAC into one file path using a MediaRecorder that this class
 * creates, reconfigures and frees. onResume must run first to build the recorder and create the
 * file. start then resets, configures and starts recording; stop or onPause halt it, and end
 * releases it so the next onResume builds a new one. Failures show a toast or are printed and
 * reach the caller only as boolean results.
 */
package com.renlario.im.ui.teach.song;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Toast;

import com.renlario.im.Logger;

import java.io.File;
import java.io.IOException;

public class MR_Audio {
    private File soundFile; //录音文件

	private MediaRecorder mMediaRecorder = null;
	private Context context;
	private String recordFilePath;//文件路径
	public MR_Audio(Context con,String FileName){
		context = con;
			recordFilePath = FileName;
	}

	public boolean onResume(){
		Logger.v("xdyLog.Show", "mMediaRecorder onResume");


		//未插入SD
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "SD卡不存在，请插入SD卡",
					5000).show();
			return false;
		}

		// Recorder and file are set up only when no recorder exists, so repeat calls leave both as
		// they are.
		if (mMediaRecorder == null) {//初始化录音器
			try {
				mMediaRecorder = new MediaRecorder();
			} catch (Exception e) {
				e.printStackTrace();

				Toast.makeText(context, "请确认杀毒软件是否阻止了录音功能",
						5000).show();

				return false;
			}
			soundFile = new File(recordFilePath);
			if (!soundFile.exists()) {
				try {
					soundFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();

					return false;
				}
			}
		}

		return true;
	}
	public void onPause() {
		Logger.v("xdyLog.KG", "mMediaRecorder onPause");
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (Exception e) {
				Logger.v("xdyLog.KG", "mMediaRecorder Exception");
				e.printStackTrace();
			}
		}

	}

    public boolean start() {
        try {
			Logger.v("xdyLog.KG", "mMediaRecorder start");
            // reset puts the recorder back in its idle state, so one instance can record again
            // after a stop. If onResume never ran, the recorder is null and the catch below
            // returns false.
            mMediaRecorder.reset();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置麦克风
            mMediaRecorder
                    .setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); // 设置输出文件的格式
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 设置AAC编码方式
            mMediaRecorder.setOutputFile(soundFile.getAbsolutePath());

            mMediaRecorder.prepare();
            mMediaRecorder.start();
			Logger.v("xdyLog.Show", "录音开启成功");

			return true;
        } catch (Exception e) {
            e.printStackTrace();


			Toast.makeText(context, "请检查是否开启了其他录音软件", 5000)
					.show();
			return false;
        }
    }

	public void end(){
		try {
			if (mMediaRecorder != null) {
				Logger.v("xdyLog.KG", "mMediaRecorder end");
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An exception from stop, such as stopping a recorder that never started, is ignored.
	 */
	public void stop() {


		if (mMediaRecorder != null) {

			try {
				mMediaRecorder.stop();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Gives 0 while no recorder exists, so callers that poll the level need no null check.
	 */
	public int getMaxAmplitude() {
		if (mMediaRecorder != null)
		{
			return mMediaRecorder.getMaxAmplitude();
		}else
		{
			Logger.v("xdyLog.KG", "mMediaPlayer==null");
			return 0;
		}
	}
}
