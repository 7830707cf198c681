/*
 * Records the microphone into an .m4a file on external storage and shows a running clock with a
 * progress bar that fills over 300 seconds. A daemon Timer ticks once a second on its own thread
 * and posts the formatted time to a Handler on the main thread. Every third tick it also samples
 * the recorder's peak amplitude into a running score. Finishing stops the recorder and passes the
 * file path and the average score to the result screen; closing, going back or switching to video
 * deletes the file instead. A second seek bar sets the music stream volume.
 */
package com.ellevan.android.activity;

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

@SuppressLint("HandlerLeak")
public class FreedomSingActivity extends SystemBasicActivity {


    private Context context;
    private Handler mHandler;
    private TimerTask mTimerTask;
    /**
     * Target file of the recording; stays null when no SD card is mounted.
     */
    File soundFile;
    private RelativeLayout relativeBg;
    private ImageButton close, closeSeek;
    private Button finish, video;
    private TextView time;
    private SeekBar seek, seekSystem;
    private MediaRecorder mMediaRecorder;
    /**
     * Daemon timer, so its thread does not keep the process alive; a cancelled Timer cannot be
     * rescheduled, so it runs only once per activity.
     */
    public Timer timer = new Timer(true);
    /**
     * Seconds elapsed, incremented on the timer thread before each message; it drives the clock
     * text and the stop at 300.
     */
    public int m_nTime = 0;
    /**
     * Moves in step with m_nTime and is copied into the seek bar, whose max is 300.
     */
    int progress = 0;
    private AudioManager audioManager;// 音量调节
    /**
     * Null when no SD card is mounted; the delete paths check for that.
     */
    private String recordFilepath;
    /**
     * Running sum of scaled amplitude samples, each 0 to 99; pointIndex counts them, and
     * finishRecord divides the sum by the count.
     */
    private int sumPoint = 0;
    private int pointIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.freedom_sing);
        context = this;

        time = (TextView) findViewById(R.id.freedomsing_daoshu);

        seek = (SeekBar) findViewById(R.id.freedomsing_seekbar);
        // 300 steps, one per second, so the bar is full at five minutes, the same point where the
        // timer stops.
        seek.setMax(300);
        // Disabled so the user cannot drag it; it only shows elapsed time.
        seek.setEnabled(false);
        seek.setClickable(false);
        seek.setSelected(false);
        seek.setFocusable(false);
        seek.setProgress(progress);
        relativeBg = (RelativeLayout) findViewById(R.id.freedomsing_top_rel);
        relativeBg
                .setBackgroundResource(R.drawable.freedomsing_top_story_bg);

        finish = (Button) findViewById(R.id.freedomsing_finish);
        finish.setOnClickListener(this);

        close = (ImageButton) findViewById(R.id.freedom_close);
        close.setOnClickListener(this);

        video = (Button) findViewById(R.id.freedomsing_video);
        video.setText("录像");
        video.setOnClickListener(this);

        seekSystem = (SeekBar) findViewById(R.id.musicPlay_seekMusic);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekSystem.setMax(maxVolume);
        // Starts the music stream at half its maximum, e.g. a max of 15 gives 7 by integer
        // division, and the bar is set to match.
        seekSystem.setProgress((maxVolume) / 2);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                maxVolume / 2, 0);
        seekSystem.setOnSeekBarChangeListener(seekSystemChangel);

        // Without mounted external storage nothing is recorded, and no timer or button handlers
        // below are set up.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "SD卡不存在，请插入SD卡", 5000).show();
        } else {

            try {

                // The name is a UUID plus a timestamp, so each session writes a new file.
                recordFilepath = getPatch("record") + createFilePath() + ".m4a";

                soundFile = new File(recordFilepath);
                mMediaRecorder = new MediaRecorder();
                if (!soundFile.exists()) {
                    soundFile.createNewFile();
                }
                // 从麦克风源进行录音
                mMediaRecorder.reset();
                // The setters follow MediaRecorder's required order: source, output format,
                // encoder, output file, then prepare and start.
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // 设置输出格式
                mMediaRecorder
                        .setOutputFormat(
                                MediaRecorder.OutputFormat.DEFAULT);
                // 设置编码格式
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                mMediaRecorder.setOutputFile(soundFile.getAbsolutePath());
                mMediaRecorder.prepare();
                mMediaRecorder.start();
            } catch (Exception e) {
                e.printStackTrace();
                // On a setup failure the recorder is reset, released and nulled, and the method
                // returns, so no timer runs and the later handlers are not attached.
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
                Toast.makeText(this,
                        "初始化出错，请您关闭后重试", 5000).show();
                return;
            }
            // Runs on the Timer thread, so it never touches views; it only builds a Message for
            // mHandler.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    m_nTime++;
                    progress++;
                    Message mesasge = new Message();
                    // Ticks 1 to 59 show seconds only, e.g. tick 7 gives 00:07.
                    if (m_nTime <= 59) {
                        String tempTime;
                        if (m_nTime < 10)
                            tempTime = "00:0" + m_nTime;
                        else
                            tempTime = "00:" + m_nTime;
                        Bundle bundle = new Bundle();
                        bundle.putString("time", tempTime);
                        mesasge.setData(bundle);
                    } else if (59 < m_nTime && 300 > m_nTime) {
                        String tempTime;
                        if (10 > m_nTime % 60)
                            tempTime = "0" + m_nTime / 60 + ":0" + m_nTime % 60;
                        else
                            tempTime = "0" + m_nTime / 60 + ":" + m_nTime % 60;
                        Bundle bundle = new Bundle();
                        bundle.putString("time", tempTime);
                        mesasge.setData(bundle);
                    } else {
                        // From tick 300 on, what is set to 0x01 to ask the handler to stop the
                        // timer; other messages keep what at 0.
                        mesasge.what = 0x01;
                    }
                    mHandler.sendMessage(mesasge);
                    // Every third tick (3, 6, 9 and so on), the peak amplitude since the previous
                    // call is scaled from 0 to 32767 down to 0 to 99, e.g. 16384 gives 50.
                    if(m_nTime%3==0) {
                        sumPoint += mMediaRecorder.getMaxAmplitude() * 100 / 32768;
                        pointIndex++;
                    }
                }
            };
            // Created on the main thread, so handleMessage runs there and may update views; it
            // must exist before timer.schedule below, because the first tick runs at once.
            mHandler = new Handler() {
                @Override
                @SuppressLint("NewApi")
                public void handleMessage(Message msg) {
                    if (msg.what != 0x01) {
                        Bundle bundle = msg.getData();
                        time.setText(bundle.getString("time", "00:00"));
                        seek.setProgress(progress);
                    } else {
                        // Cancelling stops further ticks; the recorder keeps running until finish,
                        // close or destroy.
                        timer.cancel();
                    }
                }
            };

            // With zero delay the first tick fires immediately and shows 00:01.
            timer.schedule(mTimerTask, 0, 1000);
            closeSeek = (ImageButton) findViewById(R.id.freedom_pingjiaClose);
            closeSeek.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the freedom_VideoRel1 panel if it is visible; the btn_voiceClose
                    // handler below toggles the same panel.
                    RelativeLayout rel = (RelativeLayout) findViewById(R.id.freedom_VideoRel1);
                    if (rel.getVisibility() == View.VISIBLE) {
                        rel.setVisibility(View.GONE);
                    }
                }
            });

            // 实例化按钮
            Button change_btn = (Button) findViewById(R.id.btn_voiceClose);
            // 设置监听
            change_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RelativeLayout rel = (RelativeLayout) findViewById(R.id.freedom_VideoRel1);
                    if (rel.getVisibility() == View.VISIBLE) {
                        rel.setVisibility(View.GONE);
                    } else {
                        rel.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /* 系统音量调节监听 */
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
            // Each change of the bar sets the music stream volume directly, with no UI flags.
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, 0);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /* 返回**/
            case R.id.freedom_close:
                // Shows a confirm dialog; recording continues until the user confirms.
                close_Dialog("您正在录音，关闭后将无法继续，确定要关闭吗");
                break;
            /* 完成**/
            case R.id.freedomsing_finish:
                finishRecord();
                break;
            /* 录像**/
            case R.id.freedomsing_video:
                // Stops the clock and deletes the partial audio before switching to the video
                // screen; the recorder is released in onDestroy after finish.
                timer.cancel();
                File file = recordFilepath != null ? new File(recordFilepath) : null;

                if (file != null && file.exists()) {
                    file.delete();
                }

                Intent intent = new Intent(this,
                        FreedomSing_VideoActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        close_Dialog("您正在录音，返回后将无法继续，确定要关闭吗");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer.cancel may be called again after an earlier cancel. The try also covers a recorder
        // left null when setup failed or no SD card was present.
        timer.cancel();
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

    /*
     * 完成录音并进入结果界面
     */
    private void finishRecord() {
        try {
            // Stops the clock and then the recorder before the file is handed to the result
            // screen.
            timer.cancel();
            // If stop throws, e.g. when called right after start or on a null recorder, the catch
            // just closes the screen without showing results.
            mMediaRecorder.stop();

            Intent intent = new Intent(this,
                    FreedomSing_ResultActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("recordFilepath", recordFilepath);
            // The score is the mean of the samples, e.g. 40, 60 and 50 give 150 / 3 = 50; with no
            // samples (finished before tick 3) it falls back to 35.
            bundle.putInt("point",pointIndex>0?sumPoint/pointIndex:35);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 统一提示弹出框
     *
     * @param alert 提示内容
     */
    protected void close_Dialog(String alert) {
        AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);
        oBuilder.setMessage(alert);
        oBuilder.setTitle("提示");
        oBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Confirming stops the clock, deletes the audio file if one was created, and
                    // closes the activity; onDestroy then releases the recorder.
                    timer.cancel();
                    File file = recordFilepath != null ? new File(recordFilepath) : null;
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        oBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; recording and the clock continue.
                dialog.dismiss();
            }
        });
        Dialog oDialog = oBuilder.create();
        oDialog.show();
    }

    /**
     * 创建文件名称
     */
    private String createFilePath() {
        // yyyyMMddHHmmss gives a 14-digit local timestamp placed after the UUID.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String picPath = Utilities.getUUID()
                + "_" + sdf.format(new Date());
        return picPath;
    }

    /**
     * 停止并释放录音器
     */
    private void releaseMedia() {
        // Each stage has its own try, so a failed stop still lets reset and release run. stop is
        // tried twice with 100 ms pauses, and a second failure is only logged.
        if (mMediaRecorder != null) {
            try {
                // Listeners are cleared first so no error or info callbacks fire during teardown.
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
                mMediaRecorder.reset();
                mMediaRecorder.release();
                // Nulling the field turns a later call into a no-op through the null check above.
                mMediaRecorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
