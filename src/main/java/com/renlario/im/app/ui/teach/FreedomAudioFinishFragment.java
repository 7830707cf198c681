/*
 * Plays back a finished free-creation recording and offers follow-up actions chosen by the
 * "playtype" argument. onCreateView binds the views, reads the arguments, sets which action rows
 * are visible and creates a Handler; onResume prepares the MediaPlayer and fills in the total
 * time. The play button starts playback together with a Timer whose background task posts progress
 * to the Handler every 500 ms, and onDestroy stops the timer and then releases the player. The
 * upload action sends the host activity's grid photos one at a time, each success starting the
 * next, then joins the returned URLs and opens a class or children selection screen, fetching that
 * list from the server when the cached user info holds none. A full wake lock is held from
 * onResume to onPause.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.app.api.AlbumApi;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.ui.teach.song.TeachAudioRecordActivity;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.bitmap.core.BitmapDecoder;

// 自由创作录音完成界面
@SuppressLint("NewApi")
public class FreedomAudioFinishFragment extends Fragment {

	/**
	 * Host activity, cast in onCreateView and again on reset; attaching this fragment to any other
	 * activity type throws ClassCastException.
	 */
	private FreedomAudioRecordActivity activity;
	private MyApplication application;
	/**
	 * Logged-in user from the application; its type decides whether the task row shows and whether
	 * photo uploads end in the children or the class screen.
	 */
	private UserInfoVo userInfoVo;
	/**
	 * Created in InitData on the UI thread so the Timer thread can post here and have views
	 * updated on the main thread.
	 */
	private Handler mHandler;
	private TimerTask mTimerTask;
	private View view;
	private TextView time,totaltime;
	private SeekBar timeSeekBar;
	private LinearLayout talklayout,resetlayout,headlayout,playorpauselayout,tasklayout,uploadlayout;
	private ImageView talkbutton,resetbutton,headbutton,playorpausebutton,taskbutton,uploadbutton;
	private TextView playorpausetextview;

	/**
	 * Recorded audio file; it is the player's data source and is deleted on reset or when the
	 * close dialog is confirmed.
	 */
	private String recordFilepath; 
	/**
	 * Default "2" when the argument is missing; "0" and "1" select the layouts set up in InitData.
	 */
	private String playtype = "2";
	/**
	 * Recomputed in InitData from playtype, so the "upload" argument is always overwritten; the
	 * result is forwarded to the upload screens.
	 */
	private String upload = "0";
	/**
	 * Length argument, handed back unchanged to a new record fragment on reset.
	 */
	private int length = 0;

	/**
	 * Null whenever no progress timer is running; startTimer creates it and stopTimer clears it.
	 */
	public Timer timer;
	
	/**
	 * Message codes for mHandler: ENDSEEK shows the full length, PAUSE toggles to paused if
	 * playing, UPDATESEEK shows the current progress.
	 */
	private static final int ENDSEEK = 11;
	private static final int PAUSE = 12;

	// 显示播放进度条的线程数据
	private static final int UPDATESEEK = 10;

	private String urlString, singname;
	private String sourceId;
	private String videoUrl;

	private List<ClassVo> classVoList = new ArrayList<ClassVo>();
	private List<StudentVo> studentVoList = new ArrayList<StudentVo>();

	/**
	 * Null until onResume prepares it, and null again after releaseMedia.
	 */
	protected MediaPlayer mMediaPlayer = null;
	protected boolean isplay = false;
	protected boolean isSave = false;
	/**
	 * Elapsed playback in whole seconds; written by the Timer thread and read by the Handler.
	 */
	int progress = 0;
	/**
	 * Total duration in seconds, rounded up in onResume; used as the seek bar max and as the cap
	 * for progress.
	 */
	private int maxprogree = 0;

	private PowerManager powerManager = null;
	/**
	 * Full wake lock keeping the screen on; acquired in onResume and released in onPause.
	 */
	private PowerManager.WakeLock wakeLock = null;
	
	private String type ;
	
	/**
	 * Number of upload attempts; each upload chain captures the value at its start as times and
	 * only continues while times still equals loadtimes, so pressing upload again abandons an
	 * older chain.
	 */
	private int loadtimes = 0;
	/**
	 * Index of the last photo whose upload succeeded; commitAlbum restarts from this index, so a
	 * retry resends that photo first.
	 */
	int loadcount = 0;
	private AlbumApi albumApi = new AlbumApi();
	/**
	 * Bounds passed to the sampled bitmap decoder before a photo is uploaded.
	 */
	public static final int outWidth = 640;
	public static final int outHeight = 853;
	protected String name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.freedom_finish_layout, container,
				false);

		// Only the cast host activity is used below, both as Context and for shared state such as
		// gridAdapter and the wait dialog.
		activity = (FreedomAudioRecordActivity) getActivity();
		
		// 播放 或 录制时 锁屏状态
		powerManager = (PowerManager) activity
				.getSystemService(Context.POWER_SERVICE);
		// Creating the lock does not take it; onResume acquires it and onPause releases it.
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		
		// bindView must run before InitData and addLisener, both of which dereference the view
		// fields it fills.
		bindView();

		InitData();

		addLisener();

		return view;

	}
	private void bindView() {
		time = (TextView) view.findViewById(R.id.time);
		totaltime = (TextView) view.findViewById(R.id.totaltime);
		
		timeSeekBar = (SeekBar) view.findViewById(R.id.timeseekbar);
		
		talklayout = (LinearLayout) view.findViewById(R.id.talklayout);
		talkbutton = (ImageView) view.findViewById(R.id.talkbutton);
		
		resetlayout = (LinearLayout) view.findViewById(R.id.resetlayout);
		resetbutton = (ImageView) view.findViewById(R.id.resetbutton);
		
		headlayout = (LinearLayout) view.findViewById(R.id.headlayout);
		headbutton = (ImageView) view.findViewById(R.id.headbutton);
		
		playorpauselayout = (LinearLayout) view.findViewById(R.id.playorpauselayout);
		playorpausebutton = (ImageView) view.findViewById(R.id.playorpausebutton);
		playorpausetextview = (TextView) view.findViewById(R.id.playorpausetextview);
		
		tasklayout = (LinearLayout) view.findViewById(R.id.tasklayout);
		taskbutton = (ImageView) view.findViewById(R.id.taskbutton);
		
		uploadlayout = (LinearLayout) view.findViewById(R.id.uploadlayout);
		uploadbutton = (ImageView) view.findViewById(R.id.uploadbutton);
	}
	@SuppressLint({ "NewApi", "HandlerLeak" })
	private void InitData() {
		// Reads the launch arguments; getArguments() must be non-null or this throws.
		application = (MyApplication) getActivity().getApplication();
		userInfoVo = application.getUserInfoVo();
		type = userInfoVo.getType();
		// 0 仅播放 / 1 讲解 / 默认为2
		playtype = getArguments().getString("playtype","2");
		sourceId = getArguments().getString("sourceId", "");
		singname = getArguments().getString("singname", "");
		urlString = getArguments().getString("urlString", "");
		recordFilepath = getArguments().getString("recordFilepath", "");
		videoUrl = getArguments().getString("videoUrl", "");
		upload = getArguments().getString("upload", "0");
		length = getArguments().getInt("length", length);
		timeSeekBar.setOnSeekBarChangeListener(playChangel);
		
		// playtype "0": restart and play rows shown; upload is forced to "1" first, so the upload
		// row is hidden and the task row shows only for a non-empty user type other than "2".
		if (playtype.equals("0")) {
			upload = "1";
			talklayout.setVisibility(View.GONE);
			resetlayout.setVisibility(View.GONE);
			headlayout.setVisibility(View.VISIBLE);
			playorpauselayout.setVisibility(View.VISIBLE);
			if (upload.equals("0")) {
				uploadlayout.setVisibility(View.VISIBLE);
				tasklayout.setVisibility(View.GONE);
			}
			else {
				uploadlayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(type) && !type.equals("2")) {
					tasklayout.setVisibility(View.VISIBLE);
				}
				else {
					tasklayout.setVisibility(View.GONE);
				}
			}	
			
		} 
		else if (playtype.equals("1")) {
			upload = "1";
			talklayout.setVisibility(View.VISIBLE);
			resetlayout.setVisibility(View.GONE);
			headlayout.setVisibility(View.GONE);
			playorpauselayout.setVisibility(View.VISIBLE);
			uploadlayout.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(type) && !type.equals("2")) {
				tasklayout.setVisibility(View.VISIBLE);
			}else {
				tasklayout.setVisibility(View.GONE);
			}
		} 
		else{
			// Any other playtype: reset, play and upload rows shown, task hidden, upload "0".
			upload = "0";
			talklayout.setVisibility(View.GONE);
			resetlayout.setVisibility(View.VISIBLE);
			headlayout.setVisibility(View.GONE);
			playorpauselayout.setVisibility(View.VISIBLE);
			uploadlayout.setVisibility(View.VISIBLE);
			tasklayout.setVisibility(View.GONE);
		}
		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == UPDATESEEK) { // 播放
					timeSeekBar.setProgress(progress);
					// Seconds become a four-digit mm:ss string: progress 125 gives 125/600=0,
					// 125%600/60=2, 125%60/10=0, 125%10=5, shown as "02:05".
					time.setText("" + progress / 600 + progress % 600 / 60
							+ ":" + progress % 60 / 10 + progress % 10);
				} 
				else if (msg.what == ENDSEEK) { // 结束
					// Sent on completion; shows the full length even though progress has been
					// reset to 0.
					timeSeekBar.setProgress(maxprogree);
					time.setText("" + maxprogree / 600 + maxprogree % 600 / 60
							+ ":" + maxprogree % 60 / 10 + maxprogree % 10);
				}
				else if (msg.what == PAUSE) { // 正在播放时暂停
					// Clicking the play row while playing runs its pause branch.
					if (isplay) {
						playorpauselayout.performClick();
					}
				}
			}
		};
	}

	private void addLisener() {
		headlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires a prepared player; progress is reset and the UI refreshed at once
				// instead of waiting for the next timer tick.
				mMediaPlayer.seekTo(0); //重头播放
				progress = 0;
				mHandler.sendEmptyMessage(UPDATESEEK);
			}
		});
		
		talklayout.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View v) {
				Intent intent = new Intent(activity, TeachAudioRecordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("singname", singname);
				bundle.putString("urlString", urlString);
				bundle.putString("sourceId", sourceId);
				
				// Passes the recording length in seconds (maxprogree) rather than the length
				// argument this fragment received.
				int length = maxprogree;
				bundle.putInt("length", length);
				intent.putExtras(bundle);
				activity.startActivity(intent);
				// Finishing the host activity closes this screen once the new activity is started.
				activity.finish();
			}
		});

		resetlayout.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View v) {
				// Drops the current recording before returning to a fresh record fragment.
				File file = new File(recordFilepath);
				if (file.exists()) {
					file.delete();
				}
				
				activity = (FreedomAudioRecordActivity) getActivity();
				FragmentManager fm = getActivity().getFragmentManager(); 
				FragmentTransaction transactions = fm.beginTransaction();
				
				// 指定界面替换内容 
				activity.recordfragment = new FreedomAudioRecordFragment();
				{
					Bundle bundle = new Bundle();
					bundle.putString("singname", singname);
					bundle.putString("urlString", urlString);
					bundle.putString("sourceId", sourceId);
					bundle.putInt("length", length);
					activity.recordfragment.setArguments(bundle);
	            }
				// Replacing the content container removes this fragment, so onDestroy later stops
				// the timer and releases the player.
				transactions.replace(R.id.content_fragment, activity.recordfragment);
				transactions.commit();
			}
		});
		

		playorpauselayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Not playing: start playback and the progress timer; playing: pause and stop
					// the timer so progress keeps its value.
					if (!isplay) {
						// 如果播放器为空
						if (mMediaPlayer == null) {
							try {
								Toast.makeText(activity, "播放器初始化失败", Toast.LENGTH_LONG).show();
							} 
							catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							mMediaPlayer.start();
							startTimer();
						}
						// Completion resets the button to play, stops the timer and sends ENDSEEK,
						// so the bar ends full while the next play counts progress from the player
						// again.
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							public void onCompletion(MediaPlayer mp) {
								try {
									playorpausebutton.setImageResource(R.drawable.teach_play);
									playorpausetextview.setText("播放");
									isplay = false;
									stopTimer();
									progress = 0;
									mHandler.sendEmptyMessage(ENDSEEK);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						
						// Switches the control to pause state after playback starts.
						isplay = true;
						playorpausebutton.setImageResource(R.drawable.teach_pause);
						playorpausetextview.setText("暂停");
					} else {
						if (mMediaPlayer != null) {
							mMediaPlayer.pause();
							stopTimer();
							isplay = false;
							playorpausebutton.setImageResource(R.drawable.teach_play);
							playorpausetextview.setText("播放");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		tasklayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes to class selection without photo URLs.
				getClassInfo();
			}
		});
		
		uploadlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one photo must be in the host activity's grid before uploading.
				if (activity.gridAdapter.getLists().size() > 0) {
					commitAlbum();
				} else {
					activity.showToast("至少添加一张图片");
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.v("xdyLog.Show", "onDestroy");
		// The timer is stopped first so its task stops reading the player before the player is
		// released.
		stopTimer();
		releaseMedia();
	}
	
	@Override
	public void onPause() {
		// Pairs with the acquire in onResume; the lock is reference counted by default, so each
		// acquire needs one release.
		wakeLock.release();
		super.onPause();
	}
	
	@SuppressLint("ShowToast")
	@Override
	public void onResume() {
		// Keeps the screen on while this fragment is in the foreground.
		this.wakeLock.acquire(); // 设置保持唤醒状态
		super.onResume();
		Logger.v("xdyLog.Show", "onResume");
		
		try {
			// The player is built only once; later resumes keep the existing player and its
			// position.
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(recordFilepath);
				mMediaPlayer.prepare();

				int duration = mMediaPlayer.getDuration();
				// Milliseconds are rounded up to whole seconds: 12300 ms gives 12+1=13, while
				// 12000 ms gives exactly 12.
				if (duration%1000 == 0) {
					maxprogree = duration/1000;
				}else {
					maxprogree = duration/1000+1;
				}
				Logger.v("xdyLog.Show", "duration:"+duration + "  maxprogree:" + maxprogree);

				timeSeekBar.setMax(maxprogree);// 获取播放文件总时间
				timeSeekBar.setProgress(progress);
				totaltime.setText("" + maxprogree / 600 + maxprogree % 600 / 60
						+ ":" + maxprogree % 60 / 10 + maxprogree % 10);
			}
		} catch (Exception e) {
			// Any failure to open or prepare the file shows a toast and closes the host activity.
			e.printStackTrace();
			Toast.makeText(activity, "加载失败", 5000).show();
			activity.finish();
		}

	}

	/**
	 * Only releasing the thumb acts: the player seeks to the chosen second and the time label
	 * updates; the progress field catches up on the next timer tick.
	 */
	SeekBar.OnSeekBarChangeListener playChangel = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			int pro = seekBar.getProgress();
			// Seek bar units are seconds, the player uses milliseconds.
			mMediaPlayer.seekTo(pro * 1000);
			time.setText("" + pro / 600 + pro % 600 / 60 + ":" + pro % 60 / 10
					+ pro % 10);
		}

	};

	/**
	 * Stops, resets and releases the player, then clears the field so later null checks see no
	 * player.
	 */
	protected void releaseMedia() {
		if (mMediaPlayer != null) {
			try {
				// Listeners are cleared first so no error or info callback runs during teardown.
				mMediaPlayer.setOnErrorListener(null);
				mMediaPlayer.setOnInfoListener(null);
				mMediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.v("xdyLog.Show", "stop error!!");
			}

			// Each stop and pause sits in its own try, so a failure there still lets reset and
			// release run; the two pauses block the calling thread for about 200 ms.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.v("xdyLog.Show", "sleep for second stop error!!");
			}

			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				Logger.v("xdyLog.Show", "stop fail2");
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.v("xdyLog.Show", "sleep for reset error Error");
			}

			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Confirming deletes the recording and closes the host activity; cancel only dismisses the
	 * dialog.
	 */
	protected void close_Dialog(String alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(alert);
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						File file = new File(recordFilepath);
						if(file.exists()){
							file.delete();
						}
						activity.finish();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Each call creates a new Timer whose task runs on a background thread immediately and then
	 * every 500 ms.
	 */
	private void startTimer() {
		timer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (mMediaPlayer != null) {
					// A position of 0 sends no update. Otherwise progress is position/1000 + 1,
					// capped at maxprogree: 4500 ms gives 5, and with maxprogree 13 a position of
					// 12900 ms gives 13.
					int msec = mMediaPlayer.getCurrentPosition();
					if (msec != 0) {
						progress = msec / 1000;
						progress ++;
						if (progress > maxprogree) {
							progress = maxprogree;
						}
						mHandler.sendEmptyMessage(UPDATESEEK);
					}
				}
			}
		};
		timer.schedule(mTimerTask, 0, 500);
	}

	/**
	 * Cancels and clears both timer and task; with nothing running it does nothing.
	 */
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
	 * Opens class selection without photo URLs, using the cached class list or fetching it when
	 * the cache is null or empty.
	 */
	@SuppressLint("NewApi")
	private void getClassInfo() {
		classVoList = userInfoVo.getClassList();
		if (classVoList == null || classVoList.size() <= 0) {
			BusinessApi busA = new BusinessApi();
			// Request with the user id, null and "1"; the wait dialog is shown in onStart and
			// dismissed in both result callbacks.
			busA.classListAction(userInfoVo.getUid(), null, "1", new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							activity.getWaitDialog().setMessage("正在获取班级信息......");
							activity.getWaitDialog().show();	
						}
						
						@SuppressLint("NewApi")
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							activity.getWaitDialog().dismiss();
							// Response handling: empty data gives a busy toast, the data is
							// URL-decoded as UTF-8, "0" or empty gives an error toast, "[]" means
							// no classes, and anything else is parsed as a ClassVo list.
							String data = ErrorCode.getData(activity, t);
							if (TextUtils.isEmpty(data)) {
								Logger.v("xdyLog.Rev","data为空");
								activity.showToast("服务器繁忙,请稍候再试!");
							}else {
								String revString = null;
								try {
									revString = URLDecoder.decode(data, "utf-8");
								} catch (UnsupportedEncodingException e2) {
									e2.printStackTrace();
								}
								Logger.v("xdyLog.Rev","获取班级信息"+ revString);
								
								if (!TextUtils.isEmpty(revString) && !revString.equals("0")) {

									if (revString.equals("[]")) {
										activity.showToast("无班级信息");
									}
									else {
										classVoList = JSON.parseArray(revString, ClassVo.class);
										// The parsed list is cached on the user so the next call
										// skips the request.
										userInfoVo.setClassList(classVoList);
										// The bundle carries the song, recording path and flags;
										// paintType "0" and videoType "2" are fixed, and playtype
										// is sent as uploadtype.
										Intent intent = new Intent(activity, TeachUploadActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("paintName", singname);
										bundle.putString("paintType", "0");
										bundle.putString("videoUrl", videoUrl);
										bundle.putString("videoType", "2");
										bundle.putString("sourceId", sourceId);
										bundle.putString("uploadtype", playtype);
										bundle.putString("upload", upload);
										bundle.putString("recordFilepath", recordFilepath);
										bundle.putSerializable("classVoList",(Serializable) classVoList);
										intent.putExtras(bundle);
										activity.startActivity(intent);
										activity.finish();
									}
								} 
								else {
									activity.showToast("获取班级出错,请稍候再试");
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							activity.getWaitDialog().dismiss();
							activity.showToast("服务器繁忙,请稍候再试!");
							// On request failure the wait dialog is closed and the activity's back
							// action runs.
							activity.titleBtnBack();
						}
					});
		}else {
			// A cached list opens the class screen directly with the same bundle.
			Intent intent = new Intent(activity, TeachUploadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("paintName", singname);
			bundle.putString("paintType", "0");
			bundle.putString("videoUrl", videoUrl);
			bundle.putString("videoType", "2");
			bundle.putString("sourceId", sourceId);
			bundle.putString("uploadtype", playtype);
			bundle.putString("upload", upload);
			bundle.putString("recordFilepath", recordFilepath);
			bundle.putSerializable("classVoList",(Serializable) classVoList);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity.finish();
		}
	}
	/**
	 * Same flow as getClassInfo but for the student list and TeachUploadStuActivity; an error
	 * response here also closes the host activity.
	 */
	@SuppressLint("NewApi")
	private void getChildrenInfo() {
		studentVoList = userInfoVo.getStudentList();
		if (studentVoList == null || studentVoList.size() <= 0) {
			BusinessApi busA = new BusinessApi();
			busA.childrenListAction(userInfoVo.getUid(), null, null,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							activity.getWaitDialog().setMessage("正在获取孩子信息......");
							activity.getWaitDialog().show();	
						}
						
						@SuppressLint("NewApi")
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							activity.getWaitDialog().dismiss();
							String data = ErrorCode.getData(activity, t);
							if (TextUtils.isEmpty(data)) {
								Logger.v("xdyLog.Rev","data为空");
								activity.showToast("服务器繁忙,请稍候再试!");
							}else {
								String revString = null;
								try {
									revString = URLDecoder.decode(data, "utf-8");
								} catch (UnsupportedEncodingException e2) {
									e2.printStackTrace();
								}
								Logger.v("xdyLog.Rev","获取孩子信息"+ revString);
								
								if (!TextUtils.isEmpty(revString) && !revString.equals("0")) {

									if (revString.equals("[]")) {
										activity.showToast("无孩子信息");
									} 
									else {
										studentVoList = JSON.parseArray(revString,
												StudentVo.class);
										userInfoVo.setStudentList(studentVoList);
										Intent intent = new Intent(activity,
												TeachUploadStuActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("paintName", singname);
										bundle.putString("paintType", "0");
										bundle.putString("videoUrl", videoUrl);
										bundle.putString("videoType", "2");
										bundle.putString("sourceId", sourceId);
										bundle.putString("uploadtype", playtype);
										bundle.putString("upload", upload);
										bundle.putString("recordFilepath", recordFilepath);
										bundle.putSerializable("studentVoList",
												(Serializable) studentVoList);
										intent.putExtras(bundle);
										activity.startActivity(intent);
										activity.finish();
									}

								} 
								else {
									activity.showToast("获取孩子信息出错,请稍候再试");
									activity.finish();
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							activity.getWaitDialog().dismiss();
							activity.showToast("服务器繁忙,请稍候再试!");
							activity.titleBtnBack();
						}
					});
		}else {
			Intent intent = new Intent(activity,TeachUploadStuActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("paintName", singname);
			bundle.putString("paintType", "0");
			bundle.putString("videoUrl", videoUrl);
			bundle.putString("videoType", "2");
			bundle.putString("sourceId", sourceId);
			bundle.putString("uploadtype", playtype);
			bundle.putString("upload", upload);
			bundle.putString("recordFilepath", recordFilepath);
			bundle.putSerializable("studentVoList",(Serializable) studentVoList);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	// 上传图片
	private void commitAlbum() {
		// Without a connection only a toast is shown and loadtimes is unchanged.
		if (!NetworkUtils.haveInternet(activity)) {
			Toast.makeText(activity, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
		}
		else {
			// Bumping loadtimes starts a new chain and makes any earlier chain stop at its next
			// check.
			loadtimes++;
			uploadBitmap(loadcount,loadtimes); // 上传图像
		}
	}
	
	/**
	 * Uploads the photo at index, then on success either moves to index+1 or, after the last
	 * photo, joins all URLs and routes on. times is the chain id compared with loadtimes.
	 */
	private void uploadBitmap(final int index,final int times) {
		String imgPath = activity.gridAdapter.getItem(index).getPath_absolute();
		Logger.v("xdyLog.Send","["+ index + "]" + "本地图片:" + imgPath);
		// Decodes a sampled bitmap bounded by outWidth by outHeight; a null result ends the chain
		// with a toast and closes the wait dialog.
		Bitmap bitmap = BitmapDecoder.decodeSampledBitmapFromFile(imgPath,
				outWidth, outHeight);
		if (bitmap == null) {
			Toast.makeText(activity, "相片不存在", Toast.LENGTH_SHORT).show();
			if (activity.getWaitDialog().isShowing()) {
				activity.getWaitDialog().dismiss();
			}
			return;
		}
		// Rotates the decoded bitmap by the degree the host activity reports for the file; 0 keeps
		// it unchanged.
		int degree = activity.getBitmapDegree(imgPath);
		Bitmap rotateBitmap = null;
		if (degree != 0) {
			rotateBitmap = FreedomAudioRecordActivity.rotateBitmapByDegree(bitmap,
					degree);
		} else {
			rotateBitmap = bitmap;
		}
		albumApi.upload(
				userInfoVo.getUid(), 
				"2",
				rotateBitmap, 
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						// Progress text uses a 1-based count, so index 0 shows the first photo.
						String tipString = "正在上传第" + (index + 1) + "张照片...";
						activity.getWaitDialog().setMessage(tipString);
						activity.getWaitDialog().show();
					}
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String data = ErrorCode.getData(activity, t);
						if (TextUtils.isEmpty(data)) {
							Logger.v("xdyLog.Rev", "data为空");
							activity.getWaitDialog().dismiss();
							Toast.makeText(activity, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
						} 
						else {
							JSONObject bjet = JSON.parseObject(data);
							String photoUrl = bjet.getString("photoUrl");
							Logger.v("xdyLog.Rev", "["+ index + "]" + "返回URL:" + photoUrl);
							// The returned URL is stored on the grid item so the join below can
							// collect it.
							activity.gridAdapter.getItem(index).setPhotoUrl(photoUrl);
							loadcount = index;
							// Last photo reached: URLs are joined with commas, skipping items
							// without one, so items with "a", none and "c" give "a,c".
							if (loadcount >= activity.gridAdapter.getCount()- 1) {
								String allphotoUrl = null;
								for (int i = 0; i < activity.gridAdapter.getCount(); i++) {
									PhotoInfo info = activity.gridAdapter.getItem(i);
									String urlString = info.getPhotoUrl();
									if (!TextUtils.isEmpty(urlString)) {
										if (TextUtils.isEmpty(allphotoUrl)) {
											allphotoUrl = urlString;
										} else {
											allphotoUrl += "," + urlString;
										}
									}
								}
								// Only the current chain routes on; user type "2" goes to the
								// children screen, any other type to the class screen.
								if (times == loadtimes) {
									if (type.equals("2")) {
										getChildrenInfo(allphotoUrl);
									}
									else {
										getClassInfo(allphotoUrl);
									}
								}else {
									Logger.v("xdyLog.Rev", "中断上传"+"loadtimes:"+loadtimes + " times:"+ times);
								}
							} else {
								// An intermediate photo continues only while the wait dialog is
								// still showing and the chain is current, so dismissing the dialog
								// stops the chain.
								if (activity.getWaitDialog().isShowing()&& times == loadtimes) {
									uploadBitmap(loadcount + 1,times);
								} 
								else {
									Logger.v("xdyLog.Rev", "中断上传"+"loadtimes:"+loadtimes + " times:"+ times);
								}
							}
						}
					}
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// Failure closes the wait dialog and shows the server message; loadcount
						// keeps the last successful index for the next attempt.
						activity.getWaitDialog().dismiss();
						Toast.makeText(activity, "服务器响应错误:" + strMsg,
								Toast.LENGTH_LONG).show();
					}
				});
	}
	/**
	 * Like getChildrenInfo() but adds the joined photo URLs as "allphotoUrl" and starts the
	 * activity from the fragment.
	 */
	private void getChildrenInfo(final String allphotoUrl) {
		studentVoList = userInfoVo.getStudentList();
		if (studentVoList == null || studentVoList.size() <= 0) {
			BusinessApi busA = new BusinessApi();
			busA.childrenListAction(userInfoVo.getUid(), null, null,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							activity.getWaitDialog().setMessage("正在获取孩子信息......");
							activity.getWaitDialog().show();	
						}
						
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							activity.getWaitDialog().dismiss();
							String data = ErrorCode.getData(activity, t);
							if (TextUtils.isEmpty(data)) {
								Logger.v("xdyLog.Rev","data为空");
								activity.showToast("服务器繁忙,请稍候再试!");
							}else {
								String revString = null;
								try {
									revString = URLDecoder.decode(data, "utf-8");
								} catch (UnsupportedEncodingException e2) {
									e2.printStackTrace();
								}
								Logger.v("xdyLog.Rev","获取孩子信息"+ revString);
								
								if (!TextUtils.isEmpty(revString) && !revString.equals("0")) {

									if (revString.equals("[]")) {
										activity.showToast("无孩子信息");
									} 
									else {
										studentVoList = JSON.parseArray(revString,
												StudentVo.class);
										userInfoVo.setStudentList(studentVoList);
										Intent intent = new Intent(activity,
												TeachUploadStuActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("paintName", singname);
										bundle.putString("paintType", "0");
										bundle.putString("videoUrl", videoUrl);
										bundle.putString("videoType", "2");
										bundle.putString("sourceId", sourceId);
										bundle.putString("uploadtype", playtype);
										bundle.putString("upload", upload);
										bundle.putString("recordFilepath", recordFilepath);
										bundle.putString("allphotoUrl", allphotoUrl);
										bundle.putSerializable("studentVoList", (Serializable) studentVoList);
										intent.putExtras(bundle);
										startActivity(intent);
										activity.finish();
									}

								} 
								else {
									activity.showToast("获取孩子信息出错,请稍候再试");
									activity.finish();
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							activity.getWaitDialog().dismiss();
							activity.showToast("服务器繁忙,请稍候再试!");
							activity.titleBtnBack();
						}
					});
		}else {
			Intent intent = new Intent(activity,TeachUploadStuActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("paintName", singname);
			bundle.putString("paintType", "0");
			bundle.putString("videoUrl", videoUrl);
			bundle.putString("videoType", "2");
			bundle.putString("sourceId", sourceId);
			bundle.putString("uploadtype", playtype);
			bundle.putString("upload", upload);
			bundle.putString("recordFilepath", recordFilepath);
			bundle.putString("allphotoUrl", allphotoUrl);
			bundle.putSerializable("studentVoList",(Serializable) studentVoList);
			intent.putExtras(bundle);
			startActivity(intent);
			activity.finish();
		}
	}
	/**
	 * Like getClassInfo() but adds the joined photo URLs as "allphotoUrl" and starts the activity
	 * from the fragment.
	 */
	private void getClassInfo(final String allphotoUrl) {
		classVoList = userInfoVo.getClassList();
		if (classVoList == null || classVoList.size() <= 0) {
			BusinessApi busA = new BusinessApi();
			busA.classListAction(userInfoVo.getUid(), null, "1",
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							activity.getWaitDialog().setMessage("正在获取班级信息......");
							activity.getWaitDialog().show();	
						}
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							activity.getWaitDialog().dismiss();
							String data = ErrorCode.getData(activity, t);
							if (TextUtils.isEmpty(data)) {
								Logger.v("xdyLog.Rev","data为空");
								activity.showToast("服务器繁忙,请稍候再试!");
							}else {
								String revString = null;
								try {
									revString = URLDecoder.decode(data, "utf-8");
								} catch (UnsupportedEncodingException e2) {
									e2.printStackTrace();
								}
								Logger.v("xdyLog.Rev","获取班级信息"+ revString);
								
								if (!TextUtils.isEmpty(revString) && !revString.equals("0")) {

									if (revString.equals("[]")) {
										activity.showToast("无班级信息");
									}
									else {
										
										// The parsed class list replaces the user's cached list
										// before the upload screen opens.
										classVoList = JSON.parseArray(revString, ClassVo.class);
										userInfoVo.setClassList(classVoList);
										Intent intent = new Intent(activity, TeachUploadActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("paintName", singname);
										bundle.putString("paintType", "0");
										bundle.putString("videoUrl", videoUrl);
										bundle.putString("videoType", "2");
										bundle.putString("sourceId", sourceId);
										bundle.putString("uploadtype", playtype);
										bundle.putString("upload", upload);
										bundle.putString("recordFilepath", recordFilepath);
										bundle.putString("allphotoUrl", allphotoUrl);
										bundle.putSerializable("classVoList",(Serializable) classVoList);
										intent.putExtras(bundle);
										startActivity(intent);
										activity.finish();
									}

								} 
								else {
									activity.showToast("获取班级出错,请稍候再试");
								}
							}
						}
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							activity.getWaitDialog().dismiss();
							activity.showToast("服务器繁忙,请稍候再试!");
							activity.titleBtnBack();
						}
					});
		}else {
			Intent intent = new Intent(activity,
					TeachUploadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("paintName", singname);
			bundle.putString("paintType", "0");
			bundle.putString("videoUrl", videoUrl);
			bundle.putString("videoType", "2");
			bundle.putString("sourceId", sourceId);
			bundle.putString("uploadtype", playtype);
			bundle.putString("upload", upload);
			bundle.putString("recordFilepath", recordFilepath);
			bundle.putString("allphotoUrl", allphotoUrl);
			bundle.putSerializable("classVoList",(Serializable) classVoList);
			intent.putExtras(bundle);
			startActivity(intent);
			activity.finish();
		}
	}
}
