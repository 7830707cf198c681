/*
 * Records microphone audio as AAC into one file path given at construction, reporting failures
 * through toasts and false returns. onResume must succeed first: it checks that external storage
 * is mounted and, only when no recorder exists, creates the MediaRecorder and the file. start then
 * reconfigures the recorder and begins recording, and stop or onPause stop it. end releases the
 * recorder and clears it, so the next onResume builds a new one.
 */
package com.torvalio.common;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Toast;

import com.renlario.im.Logger;

import java.io.File;
import java.io.IOException;

public class MR_Audio {
    private MediaRecorder mMediaRecorder = null;
    private File soundFile;
    private String recordFilePath;
    private Context context;

    /**
     * Only stores its arguments; no recorder or file exists until onResume.
     */
    public MR_Audio(Context context, String FileName) {
        super();
        this.context = context;
        this.recordFilePath = FileName;
    }

    /**
     * With a recorder already present it does nothing beyond the storage check and returns true.
     */
    public boolean onResume() {
        Logger.v("xdyLog.Show", "mMediaRecorder onResume");
        //判断是否有外部存储设备sdcard
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
            return false;
        } else {
            if (mMediaRecorder == null) {
                try {
                    mMediaRecorder = new MediaRecorder();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "请确认杀毒软件是否阻止了录音功能", 5000).show();
                    return false;
                }
                this.soundFile = new File(recordFilePath);
                if (!this.soundFile.exists()) {
                    try {
                        this.soundFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Stopping without an active recording throws; the exception is logged and the recorder kept
     * for a later start.
     */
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
            // reset clears any earlier setup, so the setters below, in the order MediaRecorder
            // requires, can run again on a reused recorder.
            mMediaRecorder.reset();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置音频的来源，麦克风
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);//设置输出文件的格式
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//设置音频的编码格式
            mMediaRecorder.setOutputFile(soundFile.getAbsolutePath());//设置输出文件的名称
            mMediaRecorder.prepare();//准备录制
            mMediaRecorder.start();//开启录制
            Logger.v("xdyLog.Show", "录音开启成功");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "请检查是否开启了其他录音软件", 5000).show();
            return false;
        }
    }

    public void end() {
        if (mMediaRecorder != null) {
            Logger.v("xdyLog.KG", "mMediaRecorder end");
            try {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                // Null marks the recorder as gone, so getMaxAmplitude returns 0 and onResume
                // creates a new one.
                mMediaRecorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns the peak amplitude since the previous call, or 0 when there is no recorder.
     */
    public int getMaxAmplitude() {
        if (mMediaRecorder == null) {
            Logger.v("xdyLog.KG", "mMediaPlayer==null");
            return 0;
        } else {
            return mMediaRecorder.getMaxAmplitude();
        }
    }
}
