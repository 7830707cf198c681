/*
 * Records free-form audio into an .m4a file through MR_Audio, with a one-second timer that drives
 * the elapsed-time label and SeekBar and enforces a maximum length. onCreateView binds views,
 * picks the output path and stores it in the activity's recordFilepath, creates the recorder and
 * starts the timer. A single control then toggles between Begin and Finish. The Timer thread and
 * the UI share m_nTime, progress, isStart and isEnd, and UI updates travel through mHandler.
 * Finishing hands the file path and metadata to the activity's finishFragment, which replaces this
 * fragment.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.video.android.activity.MR_Audio;
import com.video.android.utils.Utilities;
import com.renlario.im.R;
import com.renlario.im.service.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class FreedomAudioRecordFragment extends Fragment {

	private LinearLayout resetlayout, beginorfinishlayout;
	private View view;
	private ImageView resetbutton, beginorfinishbutton;
	private TextView beginorfinishtextview, time, totaltime;
	private MR_Audio mr_Audio;
	Boolean isStart;
	private Boolean isEnd;
	private SeekBar timeSeekBar;
	private FreedomAudioRecordActivity activity;
	private String urlString, singname, sourceId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.freedom_record_layout, container,
				false);
		// The host must be a FreedomAudioRecordActivity, because its recordFilepath and
		// finishFragment are used later.
		activity = (FreedomAudioRecordActivity) getActivity();
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		bindView();
		InitData();
		addLisener();
		return view;
	}

	private void bindView() {
		time = (TextView) view.findViewById(R.id.time);
		totaltime = (TextView) view.findViewById(R.id.totaltime);
		timeSeekBar = (SeekBar) view.findViewById(R.id.timeseekbar);
		resetlayout = (LinearLayout) view.findViewById(R.id.resetlayout);
		resetbutton = (ImageView) view.findViewById(R.id.resetbutton);
		beginorfinishlayout = (LinearLayout) view
				.findViewById(R.id.beginorfinishlayout);
		beginorfinishbutton = (ImageView) view
				.findViewById(R.id.beginorfinishbutton);
		beginorfinishtextview = (TextView) view
				.findViewById(R.id.beginorfinishtextview);
	}

	private int audiomaxprogree = 0;

	@SuppressLint({ "HandlerLeak", "NewApi" })
	private void InitData() {
		// Maximum length in timer ticks (seconds), never below 300. With length 0 it is 300, which
		// is five minutes.
		audiomaxprogree = length > 300 ? length : 300;
		// The digits are built one at a time as mm:ss: tens of minutes, minutes, tens of seconds,
		// then seconds. For example, 300 gives 0, 5, 0, 0, shown as "05:00".
		totaltime.setText(""
				+ audiomaxprogree
				/ 600
				+ (audiomaxprogree % 600 / 60)
				+ ":"
				+ (audiomaxprogree % 60 / 10) + (audiomaxprogree % 10));
		timeSeekBar.setMax(audiomaxprogree);
		// The bar only displays progress; it is disabled so the user cannot seek.
		timeSeekBar.setEnabled(false);
		timeSeekBar.setClickable(false);
    	timeSeekBar.setSelected(false);
		timeSeekBar.setFocusable(false);
		timeSeekBar.setProgress(progress);
		isStart = false;
		isEnd = false;
		// The path is the record folder plus UUID_timestamp plus .m4a. It is kept on the activity
		// so finishRecord and close_Dialog can find the file.
		activity.recordFilepath = getPatch("record") + createFilePath()
				+ ".m4a";
		mr_Audio = new MR_Audio(activity, activity.recordFilepath);
		mr_Audio.onResume();
		mHandler = new Handler() {
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {
				// what 0 carries the formatted time in its Bundle; what 1 means the cap was
				// reached.
				if (msg.what != 1) {
					Bundle bundle = msg.getData();
					time.setText(bundle.getString("time", "00:00"));
					timeSeekBar.setProgress(progress);
				} else {
					// At the cap the timer stops for good and the label shows the maximum. isEnd
					// is set before the simulated click, so Finish skips its own stop() and only
					// calls end().
					timer.cancel();
					time.setText(""
							+ audiomaxprogree
							/ 600
							+ (audiomaxprogree % 600 / 60)
							+ ":"
							+ (audiomaxprogree % 60 / 10)
							+ (audiomaxprogree % 10));
					timeSeekBar.setProgress(progress);
					Logger.v("xdyLog.Show","录音时长达到上限,停止录音");
					isEnd = true;
					mr_Audio.stop();
					beginorfinishlayout.performClick();
				}
			}
		};
		BeginTime();
	}

	private void addLisener() {
		resetlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An active recording is paused first, and the UI thread then sleeps 100 ms before
				// the labels are reset.
				if (isStart) {
					isStart = false;
					mr_Audio.onPause();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				timeSeekBar.setProgress(0);
				time.setText("00:00");
				// Clearing m_nTime restarts the count at 0; the timer also zeroes it on its next
				// tick while isStart is false.
				m_nTime = 0;
				isStart = false;
				isEnd = false;
				beginorfinishbutton.setImageResource(R.drawable.teach_begin);
				beginorfinishtextview.setText("开始录制");
			}
		});
		beginorfinishlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One control toggles on isStart: Begin when idle, Finish when recording.
				if (!isStart) {
					Begin();
				} else {
					Finish();
				}
			}
		});
	}

	private void Begin() {
		// State and label change only when the recorder reports a successful start, so a failed
		// start leaves the control on Begin.
		if (mr_Audio.start()) {
			isStart = true;
			beginorfinishbutton.setImageResource(R.drawable.teach_finish);
			beginorfinishtextview.setText("完成录制");
		}
	}

	private void Finish() {
		// If the cap handler already stopped the recorder, isEnd is true and stop() is not called
		// a second time.
		if (!isEnd)
			mr_Audio.stop();
		mr_Audio.end();
		Logger.v("xdyLog.Show","录音完成,跳转到保存界面");
		isStart = false;
		isEnd = true;
		beginorfinishbutton.setImageResource(R.drawable.teach_begin);
		beginorfinishtextview.setText("开始录制");
		finishRecord();
	}

	/**
	 * A daemon Timer, so it does not keep the process alive. Once cancelled, it cannot schedule
	 * again.
	 */
	public Timer timer = new Timer(true);
	public int m_nTime = 0;
	private TimerTask mTimerTask;
	private Handler mHandler;
	int progress = 0;

	private void BeginTime() {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread every second from fragment creation. While not
				// recording, it keeps both counters at zero.
				if (!isStart) {
					m_nTime = 0;
					progress = 0;
				} else {
					m_nTime++;
					progress++;
					Message mesasge = mHandler.obtainMessage();
					// With a cap of 300, ticks 1 to 299 send the time (tick 75 shows "01:15"), and
					// tick 300 sends what 1.
					if (audiomaxprogree > m_nTime) {
						String tempTime = "" + m_nTime / 600
								+ (m_nTime % 600 / 60) + ":"
								+ (m_nTime % 60 / 10) + (m_nTime % 10);
						Bundle bundle = new Bundle();
						bundle.putString("time", tempTime);
						mesasge.setData(bundle);
					} else {
						mesasge.what = 1;
					}
					mHandler.sendMessage(mesasge);
				}
			}
		};
		timer.schedule(mTimerTask, 0, 1000);
	}

	private void EndTime() {
		m_nTime = 0;
		progress = 0;
		// Timer.cancel is also called by the cap handler and close_Dialog; a repeated cancel has
		// no effect.
		try {
			timer.cancel();
		} catch (Exception exception) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// end() is called on the recorder and the timer is stopped when the fragment is destroyed,
		// whether or not a recording finished.
		if (mr_Audio != null) {
			mr_Audio.end();
		}
		EndTime();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private int length = 0;

	@SuppressLint("CommitTransaction")
	protected void finishRecord() {
		try {
			activity = (FreedomAudioRecordActivity) getActivity();
			FragmentManager fm = getActivity().getFragmentManager();
			// Arguments for the follow-up fragment: the file path, the three strings, length, and
			// playtype "2".
			FragmentTransaction transactions = fm.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putString("recordFilepath", activity.recordFilepath);
			bundle.putString("singname", singname);
			bundle.putString("urlString", urlString);
			bundle.putString("sourceId", sourceId);
			bundle.putInt("length", length);

			// 设置播放类型为2
			bundle.putString("playtype", "2");

			activity.finishFragment.setArguments(bundle);
			transactions.replace(R.id.content_fragment,
					activity.finishFragment);
			transactions.commit();
		} catch (Exception exception) {
			// Any failure during the hand-over closes the activity instead.
			exception.printStackTrace();
			activity.finish();
		}
	}

	protected void close_Dialog(String alert) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming throws away the take: the timer stops, the file is deleted if
						// present, and the activity closes. Cancel only dismisses the dialog.
						try {
							timer.cancel();
							File file = new File(activity.recordFilepath);
							if (file.exists()) {
								file.delete();
							}
							activity.finish();
						} catch (Exception exception) {
							exception.printStackTrace();
							activity.finish();
						}
					}

				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		Dialog alertDialog = builder.create();
		alertDialog.show();

	}

	@SuppressLint("SimpleDateFormat")
	private String createFilePath() {
		// A UUID plus an underscore and a yyyyMMddHHmmss timestamp, so each recording gets its own
		// file name.
		return Utilities.getUUID() + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date());
	}

	private String getPatch(String localPath) {
		String path = "";
		try {
			String storage = Environment.getExternalStorageDirectory()
					.getCanonicalFile().getAbsolutePath();
			// For example, "record" gives the external storage path plus /qimingxing/record/, and
			// the folders are created if missing. If resolving the storage path throws, "" is
			// returned and the file name is used without a folder.
			path = storage + "/qimingxing/" + localPath + "/";

			// 判断文件是否存在，不存在则创建
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
}
