/*
 * Records one video clip into an mp4 file under external storage and returns its path to the
 * caller that started this screen for a result. init builds the file path and the MR_Video
 * recorder, then starts a half-second timer. Tapping ring switches between start() and stop(). The
 * timer thread posts messages to playerCallBack, which updates the elapsed-time label or clicks
 * ring itself once the time limit is reached. After stopping, the finish button returns the path
 * as the "data" extra if at least five seconds were recorded, while cancel or back deletes the
 * file.
 */
package com.renlario.im.ui.teach.diy;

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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvalio.common.MR_Video;
import com.torvalio.common.Utilities;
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
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.diy_camera)
public class DiyCameraActivity extends BaseActivity {

	@ViewInject(R.id.surfacevw_camera)
	private SurfaceView surfaceView;
	@ViewInject(R.id.ckbox_recode)
	private CheckBox ckbox_recode;
	@ViewInject(R.id.lnrlyt_last_time)
	private LinearLayout lnrlyt_last_time;
	@ViewInject(R.id.txtvw_last_time)
	private TextView txtvw_begin_time;
	@ViewInject(R.id.ring)
	private ImageView ring;
	@ViewInject(R.id.btn_recode_finish)
	private TextView btn_recode_finish;
	@ViewInject(R.id.btn_recode_play)
	private ImageView btn_recode_play;
	@ViewInject(R.id.btn_recode_cancel)
	private TextView btn_recode_cancel;
	@ViewInject(R.id.play_tv)
	private TextView play_tv;

	/**
	 * Message codes for playerCallBack: CHNAGE_TIME refreshes the time label and CHNAGE_END ends
	 * recording at the limit.
	 */
	private static final int CHNAGE_TIME = 32;
	private static final int CHNAGE_END = 33;

	private TimerTask mTimerTask;

	private PowerManager powerManager = null; // 电源管理
	private PowerManager.WakeLock wakeLock = null; // 屏幕锁 ,保持屏幕不会锁死;
	/**
	 * Recording limit in seconds, read from the TIME extra with a default of 60.
	 */
	private int timerNum = 0;

	public static final String TAG = "DiyCameraActivity";
	/**
	 * Passing true runs the timer on a daemon thread; once EndTime cancels it, it cannot be
	 * scheduled again.
	 */
	public Timer timer = new Timer(true);

	/**
	 * Whole seconds recorded, derived from m_nTime and read both by the label and by the
	 * five-second minimum on finish.
	 */
	private int secondTime = 0;

	private String mp4File;

	private MR_Video mr_Video;

	/**
	 * Count of half-second timer ticks taken while recording.
	 */
	public int m_nTime = 0;

	/**
	 * Set between start() and stop() or onPause; the timer resets m_nTime to 0 whenever it is
	 * false.
	 */
	private Boolean isStart = false;
	private static final String QUALITY = "QUALITY";
	private static final String TIME = "TIME";

	/**
	 * Quality 0 is passed on as QUALITY_LOW and quality 1 as QUALITY_480P. Any other value adds no QUALITY extra, so
	 * init hands -1 to MR_Video.
	 */
	public static void go(Activity mCtx, int quality, int time, int request) {
		Intent intent = new Intent(mCtx, DiyCameraActivity.class);

		switch (quality) {
		case 0:
			intent.putExtra(QUALITY, CamcorderProfile.QUALITY_LOW);
			break;
		case 1:
			intent.putExtra(QUALITY, CamcorderProfile.QUALITY_480P);
			break;
		}
		intent.putExtra(TIME, time);
		mCtx.startActivityForResult(intent, request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		init();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
	}

	@Override
	public void onBackPressed() {
		// The recorder is finalized before the partial file is deleted, so back or cancel discards
		// the clip and sets no result.
		super.onBackPressed();

		try {
			EndTime();
			if (mr_Video!=null) {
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

	@Override
	protected void onPause() {
		super.onPause();
		// Balances the acquire in onResume; an active recording is also stopped and the label and
		// counters reset, so the next start counts from 00:00 again.
		wakeLock.release();
		if (isStart){
			if(mr_Video!=null){
				mr_Video.stopRecord();
			}
			txtvw_begin_time.setText("00:00");
			m_nTime = 0;
			secondTime = 0;
			playerCallBack.sendEmptyMessage(CHNAGE_TIME);
			ckbox_recode.setBackgroundResource(R.drawable.record);
			isStart = false;
		}
	}

	private void EndTime() {
		try {
			m_nTime = 0;
			// Cancelling stops the tick task for good, since BeginTime is only called from init.
			timer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EndTime();
		// finishRecord runs on its own thread, so onDestroy returns without waiting for the
		// recorder to be released.
		new Thread("STOP_RECORDER") {
			@Override
			public void run() {
				try {
					if(mr_Video!=null){
						mr_Video.finishRecord();
						mr_Video = null;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	private void init() {
		Intent intent = getIntent();
		// -1 reaches MR_Video when go added no QUALITY extra.
		int quality = -1;
		if (intent.hasExtra(QUALITY)){
			quality = intent.getIntExtra(QUALITY, CamcorderProfile.QUALITY_480P);
		}
		timerNum =  intent.getIntExtra(TIME, 60);
		// Yields a path of the form <storage>/diandianxueyuan/seconds/<uuid>_<yyyyMMddHHmmss>.mp4.
		mp4File = getPatch("seconds") + createFilePath() + ".mp4";
		mr_Video = new MR_Video(surfaceView, this, mp4File,quality);
		BeginTime();
	}

	private void BeginTime() {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (!isStart) {
					m_nTime = 0;
				} else {
					// Each tick is half a second, so the limit in ticks is timerNum * 2; with the
					// default 60, CHNAGE_END is sent once m_nTime reaches 120, and m_nTime 5 gives
					// secondTime 2.
					if (m_nTime >= timerNum * 2) {
						playerCallBack.sendEmptyMessage(CHNAGE_END);
					} else {
						secondTime = m_nTime / 2;
						playerCallBack.sendEmptyMessage(CHNAGE_TIME);
					}
					m_nTime++;
				}

			}
		};
		// Fires at once and then every 500 ms on the timer thread; views are changed only through
		// playerCallBack.
		timer.schedule(mTimerTask, 0, 500);
	}

	/**
	 * Created with the activity on the main thread, so messages sent from the timer thread are
	 * handled where views may be changed.
	 */
	private Handler playerCallBack = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHNAGE_TIME: {
				// Builds mm:ss one digit at a time: for 125 seconds, 125/600=0, 125%600/60=2,
				// 125%60/10=0 and 125%10=5, giving "02:05".
				txtvw_begin_time.setText(secondTime / 600 + ""
						+ secondTime % 600 / 60 + ":" + secondTime % 60 / 10
						+ "" + secondTime % 10);
				break;
			}

			case CHNAGE_END: {
				// While recording, clicking ring calls stop(), the same path as a manual stop.
				ring.performClick();
				break;
			}

			default: {
				break;
			}
			}
		};
	};

	/* 获取存储目录 */
	protected String getPatch(String localPath) {

		String files = "";
		// Without mounted external storage a toast is shown and an empty string is returned, so
		// mp4File becomes the bare file name.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "SD卡不存在，请插入SD卡", 5000).show();
			return files;
		} else {
			try {
				File folders = Environment.getExternalStorageDirectory()
						.getCanonicalFile();
				files = folders.getAbsolutePath() + "/diandianxueyuan/"
						+ localPath + "/";
				File path = new File(files);
				if (!path.exists()) {
					path.mkdirs();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return files;
	}

	// 名称生成规则
	private String createFilePath() {
		// A UUID and a timestamp to the second, joined by an underscore.
		return Utilities.getUUID() + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public void addListener() {
		btn_recode_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (secondTime < 5) {
					showToast("视频太短，请重新录制");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("data", mp4File);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		btn_recode_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btn_recode_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String file = mp4File;
				if (!file.contains("file://")) {
					file = "file://" + file;
				}
				VideoPlayActivity.start(DiyCameraActivity.this, file, "", "");
			}
		});

		ring.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isStart) {
					start();
				} else {
					stop();
				}
			}
		});
	}

	private void start() {
		mr_Video.startRecord();
		isStart = true;
		lnrlyt_last_time.setVisibility(View.VISIBLE);
		btn_recode_finish.setVisibility(View.GONE);
		btn_recode_cancel.setVisibility(View.GONE);
		txtvw_begin_time.setText("00:00");
		ckbox_recode.setBackgroundResource(R.drawable.tzbbc);
		play_tv.setText("停止并保存");

	}

	private void stop() {
		try {
			isStart = false;
			if(mr_Video!=null){
				// The preview also stops, and ring and the checkbox are hidden, so only one clip
				// can be recorded per screen; the user then plays, finishes or cancels. Any
				// exception closes the activity.
				mr_Video.stopRecord();
				mr_Video.StopPreview();
			}

			lnrlyt_last_time.setVisibility(View.GONE);
			btn_recode_finish.setVisibility(View.VISIBLE);
			btn_recode_cancel.setVisibility(View.VISIBLE);
			ckbox_recode.setVisibility(View.GONE);
			ring.setVisibility(View.GONE);
			btn_recode_play.setVisibility(View.VISIBLE);
			play_tv.setText("");

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	@Override
	protected void initTitle() {
		
	}

}
