/*
 * Plays a local song recording in a VideoView and, depending on the tag extra, offers restart,
 * recording, re-recording and upload controls. InitData reads the intent extras, picks which file
 * to play and which buttons to show, and builds a main-thread Handler. onResume attaches the file
 * to the VideoView the first time and sizes the seek bar in whole seconds once it is prepared.
 * While playing, a Timer samples the position every 500 ms and posts to the Handler, which redraws
 * the seek bar and the mm:ss label. Upload either submits a known URL straight to the product API
 * or first sends the file to the file server and then submits the returned URL.
 */
package com.renlario.im.ui.teach.song;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.FileServerApi;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.teach_videoplay_layout)
public class TeachVideoPlayActivity extends BaseActivity {

	/**
	 * Holds the Activity itself; used for the MediaController and the error toasts built in
	 * onResume.
	 */
	protected Context context;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	@ViewInject(R.id.videoview)
	private VideoView videoview;
	@ViewInject(R.id.imageview)
	private ImageView imageview;
	@ViewInject(R.id.headlayout)
	private LinearLayout headlayout;
	@ViewInject(R.id.headbutton)
	private ImageView headbutton;
	@ViewInject(R.id.talklayout)
	private LinearLayout talklayout;
	@ViewInject(R.id.talkbutton)
	private ImageView talkbutton;
	@ViewInject(R.id.talktextview)
	private TextView talktextview;
	@ViewInject(R.id.resetlayout)
	private LinearLayout resetlayout;
	@ViewInject(R.id.resetbutton)
	private ImageView resetbutton;
	@ViewInject(R.id.playorpauselayout)
	private LinearLayout playorpauselayout;
	@ViewInject(R.id.playorpausebutton)
	private ImageView playorpausebutton;
	@ViewInject(R.id.playorpausetextview)
	private TextView playorpausetextview;
	@ViewInject(R.id.uploadlayout)
	private LinearLayout uploadlayout;
	@ViewInject(R.id.uploadbutton)
	private ImageView uploadbutton;
	@ViewInject(R.id.time)
	private TextView time;
	@ViewInject(R.id.timeseekbar)
	private SeekBar timeSeekBar;
	@ViewInject(R.id.totaltime)
	private TextView totaltime;

	/**
	 * Passed through unchanged to the recording screens.
	 */
	private String playtype = "1";
	private String tag = "0"; // 0：只能播放，1：录制&&播放，其他：播放&&重录&&上传
	private String upload = "0"; // 0：先上传录制文件再提交，1：直接提交

	private String stuId;
	private String singname;
	private String recordFilepath;
	private String musicFilepath;
	private String musicUrl;
	private String sourceId;
	private String listenFilepath;
	private String pureMusicUrl;
	private String wordFilepath;
	private String wordUrl;
	private String recordUrl;

	/**
	 * True only between a successful start and the next pause or completion; the play/pause click
	 * and the PAUSE message branch on it.
	 */
	protected boolean isplay = false;
	protected boolean isSave = false;
	/**
	 * Playback position in whole seconds, written by the timer thread and read by the Handler on
	 * the main thread.
	 */
	int progress = 0;
	/**
	 * Position in milliseconds saved on pause so onResume can seek back to it.
	 */
	private int playmsec = 0;
	/**
	 * Track length in seconds, rounded up; it caps progress and is the seek bar maximum.
	 */
	private int maxprogree = 0;
	/**
	 * Stays null until onResume finds the file, so a non-null value also means the video path has
	 * been set and playback may start.
	 */
	private MediaController mController;

	private Handler mHandler; // 处理线程更新UI
	public Timer timer;
	private TimerTask mTimerTask;
	/**
	 * Handler message codes: UPDATESEEK draws progress, ENDSEEK draws the full length, and PAUSE
	 * pauses playback if it is running.
	 */
	private static final int UPDATESEEK = 10;
	private static final int ENDSEEK = 11;
	private static final int PAUSE = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		InitData();
		addLisener();
		super.baseInit();
	}

	@Override
	protected void initTitle() {
		super.setBtnBack();
		if (TextUtils.isEmpty(singname)) {
			setTitleContent("歌曲");
		} else {
			setTitleContent(singname);
		}
	}

	@Override
	protected void titleBtnBack() {
		// Tags 2, 3 and 6 are the modes holding a fresh recording, so leaving asks for
		// confirmation unless isSave is set; the confirmation deletes the file.
		if (tag.equals("2") || tag.equals("3") || tag.equals("6")) {
			if (isSave) {
				finish();
			} else {
				close_Dialog("您还未上传,确认要关闭吗？");
			}
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Same rule as the title back button, so the hardware back key cannot skip the
		// confirmation.
		if (tag.equals("2") || tag.equals("3") || tag.equals("6")) {
			if (isSave) {
				finish();
			} else {
				close_Dialog("您还未上传,确认要关闭吗？");
			}
		} else {
			finish();
		}
	}

	private void InitData() {
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();

		Bundle bundle = getIntent().getExtras();
		playtype = bundle.getString("playtype", "1");
		tag = bundle.getString("tag", "0");
		stuId = bundle.getString("stuId", "");
		sourceId = bundle.getString("sourceId", "");
		singname = bundle.getString("singname", "");
		recordFilepath = bundle.getString("recordFilepath", "");
		musicFilepath = bundle.getString("musicFilepath", "");
		musicUrl = bundle.getString("musicUrl", "");
		listenFilepath = bundle.getString("listenFilepath", "");
		pureMusicUrl = bundle.getString("pureMusicUrl", "");
		wordFilepath = bundle.getString("wordFilepath", "");
		wordUrl = bundle.getString("wordUrl", "");
		upload = bundle.getString("upload", "0");
		// Only tags 2, 3 and 6 keep the passed recording path; every other tag plays the
		// downloaded music file through the same recordFilepath field.
		if (tag.equals("2") || tag.equals("3") || tag.equals("6")) {
		} else {
			recordFilepath = musicFilepath;
		}

		timeSeekBar.setOnSeekBarChangeListener(playChangel);

		// The tag chooses both the visible buttons and the submit path: tags 0 and 1 force direct
		// submission, all other tags upload the file first.
		if (tag.equals("0")) {// 只能播放
			upload = "1";
			talklayout.setVisibility(View.GONE);
			resetlayout.setVisibility(View.GONE);
			headlayout.setVisibility(View.VISIBLE);
			playorpauselayout.setVisibility(View.VISIBLE);
			uploadlayout.setVisibility(View.GONE);
		} else if (tag.equals("1")) {// 录制&&播放
			upload = "1";
			talklayout.setVisibility(View.VISIBLE);
			resetlayout.setVisibility(View.GONE);
			headlayout.setVisibility(View.GONE);
			playorpauselayout.setVisibility(View.VISIBLE);
			uploadlayout.setVisibility(View.GONE);
		} else {// 播放&&重录&&上传
			upload = "0";
			talklayout.setVisibility(View.GONE);
			resetlayout.setVisibility(View.VISIBLE);
			headlayout.setVisibility(View.GONE);
			playorpauselayout.setVisibility(View.VISIBLE);
			uploadlayout.setVisibility(View.VISIBLE);
		}
		// Without a file path there is nothing to play, so the play/pause control is hidden
		// whatever the tag.
		if (TextUtils.isEmpty(recordFilepath)) {
			playorpauselayout.setVisibility(View.GONE);
		}

		// Created on the main thread, so messages posted from the Timer thread are handled where
		// views may be touched.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == UPDATESEEK) {
					timeSeekBar.setProgress(progress);
					// Seconds become mm:ss one digit at a time; for 125 s this gives 125/600=0,
					// 125%600/60=2, 125%60/10=0 and 125%10=5, so "02:05".
					time.setText("" + progress / 600 + "" + progress % 600 / 60
							+ ":" + progress % 60 / 10 + progress % 10);
				} else if (msg.what == ENDSEEK) {
					timeSeekBar.setProgress(maxprogree);
					time.setText("" + maxprogree / 600 + "" + maxprogree % 600
							/ 60 + ":" + maxprogree % 60 / 10 + maxprogree % 10);
				}else if(msg.what == PAUSE){
					// Reuses the play/pause click so pausing also saves playmsec, stops the timer
					// and resets the button.
					if(isplay)playorpauselayout.performClick();
				}
			}
		};
	}

	private void addLisener() {
		headlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rewinds and draws zero at once instead of waiting for the timer, then starts
				// playback only if it is stopped.
				videoview.seekTo(0);
				progress = 0;
				mHandler.sendEmptyMessage(UPDATESEEK);
				if (!isplay) {
					playorpauselayout.performClick();
				}
			}
		});

		talklayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the karaoke recorder without tag or stuId, then closes this screen.
				if (isLogin()) {
					Intent intent = new Intent(TeachVideoPlayActivity.this,
							TeachAudioKGRecordActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("singname", singname);
					bundle.putString("sourceId", sourceId);
					bundle.putString("playtype", playtype);
					bundle.putString("musicUrl", musicUrl);
					bundle.putString("musicFilepath", musicFilepath);
					bundle.putString("pureMusicUrl", pureMusicUrl);
					bundle.putString("listenFilepath", listenFilepath);
					bundle.putString("wordUrl", wordUrl);
					bundle.putString("wordFilepath", wordFilepath);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}
		});

		resetlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old recording is deleted before re-recording; tag 6 uses the plain recorder,
				// every other tag the karaoke recorder, and both receive the tag and stuId.
				File record = new File(recordFilepath);
				if (record.exists()) {
					record.delete();
				}
				Intent intent = null;
				if (tag.equals("6")) {
					intent = new Intent(TeachVideoPlayActivity.this,
							TeachAudioRecordActivity.class);
				} else {
					intent = new Intent(TeachVideoPlayActivity.this,
							TeachAudioKGRecordActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putString("singname", singname);
				bundle.putString("sourceId", sourceId);
				bundle.putString("playtype", playtype);
				bundle.putString("tag", tag);
				bundle.putString("musicUrl", musicUrl);
				bundle.putString("musicFilepath", musicFilepath);
				bundle.putString("pureMusicUrl", pureMusicUrl);
				bundle.putString("listenFilepath", listenFilepath);
				bundle.putString("wordUrl", wordUrl);
				bundle.putString("wordFilepath", wordFilepath);
				bundle.putString("stuId", stuId);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});

		playorpauselayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (!isplay) {// 播放
						// Without a controller the file was missing, so the click does nothing.
						if (mController != null) {
							// onResume shows the image and hides the video; starting playback
							// swaps them back.
							imageview.setVisibility(View.GONE);
							videoview.setVisibility(View.VISIBLE);
							videoview.start();
							startTimer();
							videoview
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											// On completion the state returns to stopped and both
											// positions reset, so the next play starts from the
											// beginning while ENDSEEK shows the bar at its full
											// length.
											isplay = false;
											playorpausebutton
													.setImageResource(R.drawable.teach_play);
											playorpausetextview.setText("播放");
											stopTimer();
											progress = 0;
											playmsec = 0;
											mHandler.sendEmptyMessage(ENDSEEK);
										}
									});
							isplay = true;
							playorpausebutton
									.setImageResource(R.drawable.teach_pause);
							playorpausetextview.setText("暂停");
						}
					} else {// 暂停
						// Only pauses when the VideoView really is playing, so isplay stays true
						// if the flag and the player disagree.
						if (mController != null
								&& videoview.isPlaying() == true) {
							videoview.pause();
							playmsec = videoview.getCurrentPosition();
							isplay = false;
							stopTimer();
							playorpausebutton
									.setImageResource(R.drawable.teach_play);
							playorpausetextview.setText("播放");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		uploadlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Upload needs a logged-in user, as the calls use its uid and userId.
				if (isLogin()) {
					showDialog();
				}
			}
		});
	}

	private void startTimer() {
		// A new Timer is made on every start because stopTimer cancels the old one and a cancelled
		// Timer cannot be scheduled again.
		timer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				int currentposition = videoview.getCurrentPosition();
				// A zero position is skipped, so ticks that land before playback advances do not
				// reset the bar.
				if (currentposition != 0) {
					// Milliseconds to whole seconds, clamped to maxprogree; for example 12900 ms
					// gives 12.
					progress = currentposition / 1000;
					if (progress > maxprogree) {
						progress = maxprogree;
					}
					mHandler.sendEmptyMessage(UPDATESEEK);
				}
			}
		};
		// First run at once, then every 500 ms on the Timer's own thread.
		timer.schedule(mTimerTask, 0, 500);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * 快进监听事件
	 */
	SeekBar.OnSeekBarChangeListener playChangel = new SeekBar.OnSeekBarChangeListener() {

		/**
		 * 停止拖动时更新
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekbar) {
			// The bar counts seconds and the player milliseconds, so dragging to 30 seeks to
			// 30000; the progress field is left for the timer's next tick to refresh.
			int to = seekbar.getProgress();
			videoview.seekTo(to * 1000);
			time.setText("" + to / 600 + "" + to % 600 / 60 + ":" + to % 60 / 10
					+ to % 10);
		}

		/**
		 * 开始拖动
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekbar) {
		}

		/**
		 * 正在拖动
		 */
		@Override
		public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the timer and drops queued messages so no seek bar update runs after the Activity
		// is destroyed.
		stopTimer();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.v("xdyLog.KG", "onPause");
		 // Posted rather than run directly; the Handler pauses only if playback is still on.
		 mHandler.sendEmptyMessage(PAUSE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.v("xdyLog.KG", "onResume");
		try {
			// On every resume the image covers the video until play is pressed.
			imageview.setVisibility(View.VISIBLE);
			videoview.setVisibility(View.GONE);
			if (mController == null) {
				Logger.v("xdyLog.KG", "123");
				File file = new File(recordFilepath);
				// A missing file ends the screen with an error toast instead of leaving an empty
				// player.
				if (file.exists()) {
					mController = new MediaController(context);
					// The controller is kept invisible; it only links the VideoView as its
					// MediaPlayerControl.
					mController.setVisibility(View.INVISIBLE);
					videoview.setVideoPath(recordFilepath);
					videoview.setMediaController(mController);
					mController.setMediaPlayer(videoview);
					videoview.requestFocus();
					videoview
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									// Rounds the length up to whole seconds: 12000 ms gives 12,
									// 12500 ms gives 13.
									int duration = videoview.getDuration();
									if (duration % 1000 == 0) {
										maxprogree = duration / 1000;
									} else {
										maxprogree = duration / 1000 + 1;
									}
									Logger.v("xdyLog.KG", "duration:"
											+ duration + "  maxprogree:"
											+ maxprogree);
									timeSeekBar.setMax(maxprogree);
									timeSeekBar.setProgress(progress);
									totaltime
											.setText(""
													+ maxprogree
													/ 600
													+ maxprogree
													% 600
													/ 60
													+ ":"
													+ maxprogree
													% 60
													/ 10
													+ maxprogree % 10);
								}
							});
				} else {
					Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();
					finish();
				}
			} else {
				// On later resumes playback moves back 500 ms before the saved position, clamped
				// to zero; 300 ms becomes 0.
				playmsec = playmsec - 500;
				if (playmsec < 0)
					playmsec = 0;
				videoview.seekTo(playmsec);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "文件出错,请删除后重新下载", 5000).show();
			finish();
		}
	}

	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming discards the unsent recording before closing.
						File record = new File(recordFilepath);
						if (record.exists()) {
							record.delete();
						}
						finish();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 输入的标题
	 */
	private String paintName;

	public void showDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.editbox_layout, null);
		final EditText edit = (EditText) textEntryView
				.findViewById(R.id.editText);
		// The title field starts with the song name, which the user may edit.
		edit.setText(singname);
		new AlertDialog.Builder(this)
				.setTitle("请输入标题")
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						paintName = edit.getText().toString().trim();
						if (TextUtils.isEmpty(paintName)) {
							showToast("标题不能为空");
							return;
						} else {
							// "1" submits the recording already uploaded here, else musicUrl as
							// is; otherwise the recording is uploaded first and the returned
							// photoUrl is submitted.
							if (upload.equals("1")) {
								updateMyProduct(paintName,
										recordUrl != null ? recordUrl : musicUrl);
							} else {
								try {
									uploadAudio();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 上传音频
	 */
	private void uploadAudio() throws FileNotFoundException {
		// A missing recording ends the upload with a toast, before any request.
		File file = new File(recordFilepath);
		if (!file.exists()) {
			showToast("音频文件不存在");
			return;
		}
		new FileServerApi().upload(userInfoVo.getUid(),
				"3", file,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getLoadingDialog().setMessage("正在上传音频...");
						getLoadingDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getLoadingDialog().dismiss();
						// Server errors are handled inside ErrorCode.isError, and an empty data
						// object ends the callback quietly.
						if (ErrorCode.isError(TeachVideoPlayActivity.this, t)) {
							return;
						}
						String str = ErrorCode.getObjectData(t);
						if (TextUtils.isEmpty(str)) {
							return;
						}
						// Once the file is stored, upload and recordUrl are set so a retry after a
						// failed submission submits this URL without sending the file again.
						upload = "1";
						JSONObject jsonObject = JSON.parseObject(str);
						String photoUrl = jsonObject.getString("photoUrl");
						recordUrl = photoUrl;
						updateMyProduct(paintName, photoUrl);
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getLoadingDialog().dismiss();
						showToast("网络超时,请稍候再试");
					}
				});
	}

	/**
	 * 上传到我的歌曲
	 * 
	 * @param paintName
	 * @param videoUrl
	 */
	public void updateMyProduct(String paintName, String videoUrl) {
		PaintApi api = new PaintApi();
		PanLvApi.ClientAjaxCallback clientAjaxCallback = new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("正在上传到我的歌曲...");
				getLoadingDialog().setCanceledOnTouchOutside(false);
				getLoadingDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().cancel();
				if (ErrorCode.isError(TeachVideoPlayActivity.this, t)) {
					return;
				}
				String str = ErrorCode.getObjectData(t);
				if (TextUtils.isEmpty(str)) {
					return;
				}
				JSONObject jsonObject = JSON.parseObject(str);
				// The id returned by the server replaces sourceId before the screen closes with
				// RESULT_OK.
				sourceId = jsonObject.getString("id");
				showToast("上传到我的歌曲成功!");
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().cancel();
				showToast("网络超时,请稍候再试");
			}
		};
		// The sourceId held at call time goes with the request; a failure only shows a toast and
		// keeps the screen open for another attempt.
		api.updateMyProductAction(this, userInfoVo.getUserId(), paintName, "1",
				videoUrl, "3", "", sourceId, "", "",
				clientAjaxCallback);
	}
}
