/*
 * Records a video clip with a countdown limit and hands its file path back to the calling
 * activity. The static go() puts the quality and time-limit extras into the intent that init()
 * reads, and starts this activity for a result. Toggling the checkbox starts or stops recording.
 * The CountDownTimer shows the remaining time and stops recording when it runs out. The wake lock
 * and the recorder are acquired in onResume and released in onPause, so each resume reopens the
 * recorder. The finish button returns the path; the cancel button deletes the file.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvalio.widget.CameraPreview;
import com.renlario.im.R;
import com.renlario.im.command.CameraRecorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CameraActivity extends BaseActivity {
	
	/**
	 * Intent extra keys written by go() and read by init(): QUALITY holds a CamcorderProfile
	 * constant and TIME the recording limit in seconds.
	 */
	private static final String QUALITY = "QUALITY";
	private static final String TIME = "TIME";
	
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private LinearLayout lnrlyt_last_time;
	private TextView txtvw_begin_time;
	private CheckBox ckbox_recode;
	private Button btn_recode_finish, btn_recode_cancel;

	private CountDownTimer timer_limit;
	private SimpleDateFormat timerFormat;
	/**
	 * Recording limit in seconds, taken from the TIME extra with a default of 60 and multiplied by
	 * 1000 when the timer is built.
	 */
	private int timerNum = 0;

	private CameraPreview camera_preview;
	private CameraRecorder cameraRecorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on while recording; onResume acquires it and onPause
		// releases it, so the calls stay paired.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		// The recorder must be created on every resume because onPause destroys it; if creation
		// fails, the user is told and the activity closes.
		if (!cameraRecorder.create()) {
			Toast.makeText(CameraActivity.this, "打开录像机失败！请先关闭其它录像机", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cameraRecorder.destory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
		cameraRecorder.destory();
	}

	private void init() {
		if (!CameraRecorder.checkCameraHardware(this)) {
			Toast.makeText(this, "没有摄像头无法使用秒拍", Toast.LENGTH_LONG).show();
			finish();
		} else {
			camera_preview = (CameraPreview) findViewById(R.id.surfacevw_camera);
			lnrlyt_last_time = (LinearLayout) findViewById(R.id.lnrlyt_last_time);
			txtvw_begin_time = (TextView) findViewById(R.id.txtvw_last_time);
			ckbox_recode = (CheckBox) findViewById(R.id.ckbox_recode);
			btn_recode_finish = (Button) findViewById(R.id.btn_recode_finish);
			btn_recode_cancel = (Button) findViewById(R.id.btn_recode_cancel);
			ckbox_recode.setOnCheckedChangeListener(listener);

			Intent intent = getIntent();

			cameraRecorder = new CameraRecorder(camera_preview);
			// When the intent has no QUALITY extra, -1 is passed to setQuality; go() leaves the
			// extra out for any quality other than 0 or 1.
			int quality = -1;
			if (intent.hasExtra(QUALITY)) {
				quality = intent.getIntExtra(QUALITY, CamcorderProfile.QUALITY_480P);
			}
			cameraRecorder.setQuality(quality);

			timerNum = intent.getIntExtra(TIME, 60);
			// Used by the timer to render the remaining milliseconds as minutes and seconds; for
			// example, 59000 ms shows 59 in the seconds field.
			timerFormat = new SimpleDateFormat("mm:ss");
		}
	}

	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking starts the timer and the recording. Unchecking calls changeTime first,
			// which cancels the running timer, and then stops the recorder.
			if (isChecked) {
				start();
			} else {
				changeTime();
				stop();
			}
		}
	};

	@Override
	protected void initTitle() {

	}

	/**
	 * Acts as a toggle: it cancels and clears an existing timer, or otherwise builds and starts a
	 * new one. With timerNum 60, the new timer runs for 60000 ms and ticks every 1000 ms.
	 */
	private void changeTime() {
		if (timer_limit != null) {
			timer_limit.cancel();
			timer_limit = null;
		} else {
			timer_limit = new CountDownTimer(timerNum * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(millisUntilFinished);
					String timer = timerFormat.format(calendar.getTime());
					txtvw_begin_time.setText(timer);
				}

				@Override
				public void onFinish() {
					txtvw_begin_time.setText("00:00");
					cameraRecorder.stop();
					lnrlyt_last_time.setVisibility(View.GONE);
					btn_recode_finish.setVisibility(View.VISIBLE);
					btn_recode_cancel.setVisibility(View.VISIBLE);
					timer_limit = null;
					ckbox_recode.setVisibility(View.GONE);
				}
			};
			timer_limit.start();
		}
	}
	/**
	 * Finish returns the file's absolute path under "data" with RESULT_OK. Cancel deletes the file
	 * if it exists and finishes without calling setResult, so the caller gets RESULT_CANCELED.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_recode_finish:
			 Intent intent = new Intent();  
             intent.putExtra("data", cameraRecorder.getRecAudioFile()      
                     .getAbsolutePath());  
             setResult(RESULT_OK, intent);  
             finish();
			break;
		case R.id.btn_recode_cancel:
			File file = cameraRecorder.getRecAudioFile();
			if (file.exists()) {
				file.delete();
			}
			finish();
			break;
		}
	}
	
	/**
	 * The timer is started before the recorder. The finish and cancel buttons are hidden while
	 * recording and shown again by stop() or onFinish.
	 */
	private void start() {
		changeTime();
		cameraRecorder.start();
		lnrlyt_last_time.setVisibility(View.VISIBLE);
		btn_recode_finish.setVisibility(View.GONE);
		btn_recode_cancel.setVisibility(View.GONE);
		txtvw_begin_time.setText("00:00");
		ckbox_recode.setVisibility(View.VISIBLE);
	}
	
	private void stop() {
		cameraRecorder.stop();
		lnrlyt_last_time.setVisibility(View.GONE);
		btn_recode_finish.setVisibility(View.VISIBLE);
		btn_recode_cancel.setVisibility(View.VISIBLE);
		ckbox_recode.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @param mCtx
	 * @param quality
	 *            - 0 low, 1 480p
	 * @param time
	 *            - second
	 * @param requestCode
	 */
	@SuppressLint("InlinedApi")
    public static void go(Activity mCtx, int quality, int time, int requestCode) {
        // Quality 0 maps to QUALITY_LOW and 1 maps to QUALITY_480P. Any other value adds no
        // QUALITY extra. The time value is passed through unchanged as seconds.
        Intent intent = new Intent(mCtx, CameraActivity.class);
        switch (quality) {
            case 0:
            	intent.putExtra(QUALITY, CamcorderProfile.QUALITY_LOW);
                break;
            case 1:
            	intent.putExtra(QUALITY, CamcorderProfile.QUALITY_480P);
                break;
        }
        intent.putExtra(TIME, time);
        mCtx.startActivityForResult(intent, requestCode);
    }

}
