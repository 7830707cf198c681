/*
 * Records a short video through MR_Video into a timestamped .mp4 file on external storage and
 * shows the elapsed time. Afterwards the user can play the take, record it again, discard it, or
 * pass it on for upload. A daemon Timer ticks every 500 ms on its own thread and posts messages to
 * playerCallBack. playerCallBack updates the time label on the main thread and, once the length
 * limit is reached, clicks the record button to stop. The isStart flag is shared by the click
 * handler, the timer task and onPause, and decides whether ticks count. The file is deleted on
 * back, after a successful upload and after a cancelled one.
 */
package com.renlario.im.ui.home.wonderfulsecond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvalio.common.MR_Video;
import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.VideoPlayActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.wonderful_camera)
public class WonderfulCameraActivity extends BaseActivity {
    public static final String TAG = "WonderfulCameraActivity";
    /**
     * Request code for the upload screen opened from use_tv; onActivityResult matches it to delete
     * the local copy and report RESULT_OK to the caller.
     */
    public static final int REQUEST_UPLOAD_WORK = 11;

    /**
     * playerCallBack message that rewrites the time label from secondTime.
     */
    private final static int CHNAGE_TIME = 32;
    /**
     * playerCallBack message that ends recording by clicking ring, exactly as a user would.
     */
    private final static int CHNAGE_END = 33;
    /**
     * Intent extra keys written by go() and read back in BindView and InitData.
     */
    private final static String QUALITY = "QUALITY";
    private final static String TIME = "TIME";

    @ViewInject(R.id.surfacevw_camera)
    private SurfaceView surfaceView;

    @ViewInject(R.id.record)
    private Button record;// 录制完成

    @ViewInject(R.id.ring)
    private ImageView ring;// 录制按钮

    @ViewInject(R.id.time)
    private TextView time;// 时间

    @ViewInject(R.id.use_tv)
    private TextView use_tv;// 使用

    @ViewInject(R.id.delete_img)
    private ImageView delete_img;// 删除

    @ViewInject(R.id.btn_recode_play)
    private ImageView btn_recode_play;// 播放

    @ViewInject(R.id.btn_recode_refresh)
    private ImageView btn_recode_refresh;// 重录


    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    private String mp4File;// 录制文件路径
    private MR_Video mr_Video;

    private String classId;
    /**
     * Maximum recording length in seconds, taken from the TIME extra; the timer compares
     * half-second ticks against twice this value.
     */
    private int timerNum = 0;// 录制时长
    /**
     * A daemon timer, so its thread does not keep the process alive; once EndTime cancels it, a
     * java.util.Timer cannot schedule again.
     */
    public Timer timer = new Timer(true);
    private TimerTask mTimerTask;
    /**
     * Whole seconds recorded, derived as m_nTime / 2; use_tv refuses to continue while this is
     * below 5.
     */
    private int secondTime = 0;// 时间
    /**
     * Number of 500 ms ticks since recording started; the timer task resets it to 0 on every tick
     * while isStart is false.
     */
    public int m_nTime = 0;
    private Boolean isStart = false;


    /**
     * Created on the main thread, so messages sent from the Timer thread are handled there and may
     * safely touch views.
     */
    private Handler playerCallBack = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CHNAGE_TIME:

                    // Builds mm:ss digit by digit, e.g. 125 s: 125/600=0, 125%600/60=2,
                    // 125%60/10=0, 125%10=5, giving "02:05"; from 6000 s on, the minutes part
                    // grows past two digits.
                    time.setText(secondTime/600 + "" + secondTime%600 / 60 + ":" + secondTime%60 / 10 + secondTime%10 + "");
                    break;
                case CHNAGE_END:
                    // With isStart true this runs the stop branch of onRecordingBtnClick, which
                    // switches the screen to the review buttons.
                    ring.performClick();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Keeps the screen fully on while the activity is in front; acquire in onResume and
        // release in onPause keep the calls paired.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

        // timerNum must be set before InitData, because InitData starts the timer and the timer
        // task reads timerNum.
        BindView();

        InitData();

        addListener();
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Besides the wake lock, an active recording is stopped here so nothing is captured in the
        // background, and the counters and button go back to their idle state.
        wakeLock.release();

        if (isStart) {
            if (mr_Video != null) {
                mr_Video.stopRecord();
            }
            time.setText("00:00");
            m_nTime = 0;
            secondTime = 0;
            // Queued after earlier ticks, so the label ends at 00:00 whatever older value a
            // pending tick carried.
            playerCallBack.sendEmptyMessage(CHNAGE_TIME);
            record.setBackgroundResource(R.drawable.record);
            isStart = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The timer is stopped first, then MR_Video is finished on a background thread so the main
        // thread is not blocked; errors there are only logged.
        EndTime();
        new Thread("STOP_RECORDER") {
            @Override
            public void run() {
                try {
                    if (mr_Video != null) {
                        mr_Video.finishRecord();
                        mr_Video = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    private void BindView() {
        Intent intent = getIntent();
        // Falls back to 60 seconds when the caller sent no TIME extra.
        timerNum = intent.getIntExtra(TIME, 60);
        classId = intent.getStringExtra("classId");
    }

    /*
     * 初始化文件存储路径
	 */
    protected String getPatch(String localPath) {
        // Returns a directory path under external storage with a trailing slash, creating it if
        // needed. It returns an empty string after a toast when storage is not mounted, or when
        // resolving the canonical path throws; in those cases the caller's path is a bare file
        // name.
        String PATH_DIR2 = "";
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "SD卡不存在，请插入SD卡", 5000).show();
            return "";
        }
        try {
            PATH_DIR2 = Environment.getExternalStorageDirectory().getCanonicalFile().getAbsolutePath() + "/diandianxueyuan/"
                    + localPath + "/";
            File destDir = new File(PATH_DIR2);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return PATH_DIR2;
    }

    private String createFilePath() {
        // Gives a 14-digit local timestamp to the second, so two recordings started in the same
        // second would share a file name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(new Date());
    }

    private void InitData() {
        // The path is fixed once here; a re-recording writes to the same mp4File.
        mp4File = getPatch("wonderfulsecond") + createFilePath() + ".mp4";
        // Quality falls back to CamcorderProfile.QUALITY_CIF when the QUALITY extra is missing, as
        // happens when go() receives a quality other than 0 or 1.
        mr_Video = new MR_Video(surfaceView, this, mp4File, getIntent().getIntExtra(QUALITY, CamcorderProfile.QUALITY_CIF));
        // The timer starts at once and ticks before recording begins; those ticks only reset
        // m_nTime until isStart becomes true.
        BeginTime();
    }

    private void BeginTime() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (!isStart) {
                    m_nTime = 0;
                    return;
                }
                // With timerNum 60 the end message goes out on tick 120, which is 60 s after
                // recording started.
                if (m_nTime >= timerNum * 2) {
                    playerCallBack.sendEmptyMessage(CHNAGE_END);
                } else {
                    // Half-second ticks become whole seconds, so tick 9 shows 4.
                    secondTime = m_nTime / 2;
                    playerCallBack.sendEmptyMessage(CHNAGE_TIME);
                }
                m_nTime++;
            }
        };
        // First run with no delay, then every 500 ms.
        timer.schedule(mTimerTask, 0, 500);
    }

    private void EndTime() {
        try {
            m_nTime = 0;
            // Cancelling is final, so BeginTime cannot run again on this timer afterwards.
            timer.cancel();// 中止timer计时器
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to both ring and record. The first click starts recording; the second stops it and
     * shows play, use and re-record. If stopping throws, the exception is logged and the screen
     * closes.
     */
    @Event({R.id.ring, R.id.record})
    private void onRecordingBtnClick(View view) {
        if (!isStart) {
            mr_Video.startRecord();
            isStart = true;
            record.setBackgroundResource(R.drawable.tzbbc);
        } else {

            try {
                // isStart is cleared first, so the timer stops counting before the recorder is
                // stopped.
                isStart = false;
                record.setBackgroundResource(R.drawable.record);
                record.setVisibility(View.GONE);
                ring.setVisibility(View.GONE);
                btn_recode_play.setVisibility(View.VISIBLE);
                use_tv.setVisibility(View.VISIBLE);
                btn_recode_refresh.setVisibility(View.VISIBLE);

                if (mr_Video != null) {
                    mr_Video.stopRecord();
                    mr_Video.StopPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    public void addListener() {

        use_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //录制时间少于5秒时不允许进入下一步
                if(secondTime < 5){
                    showToast("视频太短，请重新录制");
                    return;
                }

                // Sends the file path, the length in seconds as a string, classId and local_tag 0;
                // the result returns to onActivityResult under REQUEST_UPLOAD_WORK.
                Intent intent = new Intent(WonderfulCameraActivity.this, VideoUploadOrModifyActivity.class);
                intent.putExtra("data", mp4File);
                intent.putExtra("second", "" + secondTime);
                intent.putExtra("classId", classId);
                intent.putExtra("local_tag", 0);
                startActivityForResult(intent,REQUEST_UPLOAD_WORK);
            }

        });


        delete_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Discards the take through the same path as the back key.
                onBackPressed();
            }
        });

        btn_recode_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String picSrc="";
                picSrc = mp4File;
                if(mp4File.indexOf("file://") == -1){
                    picSrc = "file://"+mp4File;
                }

                VideoPlayActivity.start(WonderfulCameraActivity.this, picSrc, "","");

            }
        });

        btn_recode_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes the previous take and restores the pre-recording layout and counters,
                // ready to record again into the same path.
                File file = new File(mp4File);
                if (file.exists()) {
                    file.delete();
                }
                btn_recode_refresh.setVisibility(View.GONE);
                record.setVisibility(View.VISIBLE);
                ring.setVisibility(View.VISIBLE);
                btn_recode_play.setVisibility(View.GONE);
                use_tv.setVisibility(View.GONE);

                time.setText("00:00");
                m_nTime = 0;
                secondTime = 0;
                isStart = false;
                playerCallBack.sendEmptyMessage(CHNAGE_TIME);
                mr_Video.ShowVideo(0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        try {
            // Unlike onDestroy, this finishes MR_Video on the calling thread and nulls it, so the
            // later onDestroy thread finds nothing to finish; any exception still ends in
            // finish().
            EndTime();
            if (mr_Video != null) {
                mr_Video.finishRecord();
                mr_Video = null;
            }
            File file = new File(mp4File);
            if (file.exists()) {
                file.delete();
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 打开视频录制页面
     *
     * @param mCtx
     * @param quality 0 传入质量QUALITY_LOW，1 传入质量QUALITY_CIF
     */
    public static void go(Activity mCtx, String classId, int quality, int time, int requestCode) {
        // A quality other than 0 or 1 leaves out both classId and QUALITY; the time extra is
        // always set.
        Intent intent = new Intent(mCtx, WonderfulCameraActivity.class);
        switch (quality) {
            case 0:
                intent.putExtra("classId", classId);
                intent.putExtra(QUALITY, CamcorderProfile.QUALITY_LOW);
                break;
            case 1:
                intent.putExtra("classId", classId);
                intent.putExtra(QUALITY, CamcorderProfile.QUALITY_CIF);
                break;
        }
        intent.putExtra(TIME, time);
        mCtx.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK for the upload request deletes the local copy and reports RESULT_OK; RESULT_OK
        // with any other request code does nothing. A cancelled upload deletes the file and
        // finishes without a result, and any other result code just finishes.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_UPLOAD_WORK:
                    File file = new File(mp4File);
                    if (file.exists()) {
                        file.delete();
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        }else if(resultCode == Activity.RESULT_CANCELED){
            File file = new File(mp4File);
            if (file.exists()) {
                file.delete();
            }
            finish();
        }else{
            finish();
        }
    }
}
