/*
 * Activity screen where a user writes a remark for the student passed in the "stuInfo" intent
 * extra, optionally adds template text, badge images and a voice recording of about 30 seconds at
 * most, then publishes it. Recording runs through MediaRecorder with a one-second Timer posting to
 * mHandler, and playback through MediaPlayer with a half-second Timer posting to mplayHandler.
 * Both drive the same timeSeekBar and share the progress counter. The isStart, isEnd and isplay
 * flags tie Begin, End and Play together. The reset, audio-toggle and onDestroy paths each call
 * End, stopTimer and releaseMedia and delete the recorded file. Publishing builds an HTML body,
 * uploads the audio first when a file exists, and then sends the remark through NewBusinessApi.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.video.android.utils.Utilities;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.AlbumApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.DialogDeletePhoto;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ModelVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 学生点评
 */
public class RemarkEditActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Views tagged with ViewInject are looked up by the given id, and the code uses them from init
	 * onwards without null checks.
	 */
	@ViewInject(id = R.id.remarkedittext)
	private EditText remarkEditText;
	@ViewInject(id = R.id.addMode)
	private ImageView addMode;
	@ViewInject(id = R.id.addBadge)
	private ImageView addBadge;

	@ViewInject(id = R.id.gridView)
	private GridView gridView;
	/**
	 * Holds the badge ModelVo items; it is created in baseInit, and onActivityResult and
	 * titleBtnRight rely on it existing by then.
	 */
	private MyAdapter gridAdapter;

	@ViewInject(id = R.id.audiolayout)
	private LinearLayout audioLayout;

	@ViewInject(id = R.id.timeseekbar)
	private SeekBar timeSeekBar;

	@ViewInject(id = R.id.addAudio)
	private ImageView addAudio;
	@ViewInject(id = R.id.opbutton)
	private Button opButton;
	@ViewInject(id = R.id.playbutton)
	private Button playButton;
	@ViewInject(id = R.id.resetbutton)
	private Button resetButton;

	private StudentVo studentVo;

	private MyApplication application;
	private UserInfoVo userInfoVo;
	private FinalBitmap finalBitmap;

	private String uid;
	/**
	 * Copied from the StudentVo in InitData; sid and schId are sent with the remark, while the
	 * others only fill the header views.
	 */
	private String headImg; // 头像
	private String name; // 姓名
	private String sid; // 学生ID
	private String clsName; // 学生班级
	private String schId; // 学校id
	private String cardId; // 卡号
	private String SeatNum; // 座位号
	/**
	 * True while a remark request is in flight; addRemark uses it to refuse a second send, and
	 * each callback path clears it.
	 */
	private boolean isReving = false;

	private MediaRecorder mMediaRecorder;
	private String recordFilepath;
	/**
	 * isStart is true from a successful Begin until End; isEnd becomes true once the recorder has
	 * been stopped, either by End or by the timeout in mHandler, so End can skip a second stop().
	 */
	private Boolean isStart = false;
	private Boolean isEnd = false;
	private Context context;
	private TimerTask mTimerTask;
	private Handler mHandler;
	/**
	 * Shared counter: it counts recording seconds in BeginTime and holds the playback second in
	 * startTimer, and both handlers copy it into timeSeekBar.
	 */
	int progress = 0;
	private File soundFile;
	/**
	 * Recording ticks since BeginTime; compared with 30 to detect the time limit and set back to 0
	 * by EndTime.
	 */
	public int m_nTime = 0;
	private Timer timer;

	private Timer playtimer;
	private TimerTask playTimerTask;
	/**
	 * True while the player is playing; Play uses it to choose between start and pause, and the
	 * PAUSE message acts only when it is set.
	 */
	private boolean isplay = false;

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	public static final int AddMode_CODE = 10;
	public static final int AddBadge_CODE = 11;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Message codes for mplayHandler; mHandler instead uses code 1 for the time limit and the
	 * default 0 for an ordinary tick.
	 */
	private static final int UPDATESEEK = 20;
	private static final int ENDSEEK = 21;
	private static final int PAUSE = 22;
	private MediaPlayer mMediaPlayer = null;
	public int m_nplayTime = 0;
	private Handler mplayHandler;

	/**
	 * Set in Play from the clip duration rounded up to whole seconds; used both as the seek bar
	 * maximum and as the cap on progress during playback.
	 */
	private int maxprogree = 0; // 播放进度条的最大值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remarkedit_layout);
		context = this;
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A FULL_WAKE_LOCK keeps the screen on; onResume acquires it and onPause releases it, so
		// it is held only while the screen is in front.
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "My Lock");
		// InitData must run first because it reads the student and calls init, which creates the
		// handlers; addLisener then wires the buttons and baseInit creates the grid adapter.
		InitData();
		addLisener();
		baseInit();
	}

	private void InitData() {
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();

		// The caller must supply a StudentVo under "stuInfo"; without it the getters below throw
		// NullPointerException.
		studentVo = (StudentVo) getIntent().getSerializableExtra("stuInfo");
		headImg = studentVo.getPicUrl();
		name = studentVo.getStuName();
		sid = studentVo.getSid();
		clsName = studentVo.getClsName();
		schId = studentVo.getSchoolId();
		cardId = studentVo.getCardNo();
		SeatNum = studentVo.getSeatNum();
		Logger.v("xdyLog.Show", "当前uid:" + uid + "  学生sid:" + sid + "  headImg:"
				+ headImg + "  name:" + name + "  clsName:" + clsName
				+ "  schID:" + schId + "  cardId:" + cardId + "  SeatNum:"
				+ SeatNum);
		init();
	}

	/**
	 * 赋值
	 */
	@SuppressLint("HandlerLeak")
	private void init() {
		ImageView showImg = (ImageView) findViewById(R.id.picUrl);
		// A missing avatar URL falls back to the bundled default image; the empty text fields
		// below are likewise shown blank.
		if (TextUtils.isEmpty(headImg)) {
			showImg.setImageResource(R.drawable.default_avatar);
		} else {
			finalBitmap.display(showImg, headImg);
		}
		TextView showName = (TextView) findViewById(R.id.show_name);
		if (!TextUtils.isEmpty(name)) {
			showName.setText(name);
		} else {
			showName.setText("");
		}
		TextView showClass = (TextView) findViewById(R.id.show_class);
		if (!TextUtils.isEmpty(clsName)) {
			showClass.setText(clsName);
		} else {
			showClass.setText("");
		}
		TextView showCardId = (TextView) findViewById(R.id.show_card);
		if (!TextUtils.isEmpty(cardId)) {
			showCardId.setText(cardId);
		} else {
			showCardId.setText("");
		}
		TextView showNum = (TextView) findViewById(R.id.show_num);
		if (!TextUtils.isEmpty(SeatNum)) {
			// The seat number gets the 号 suffix, so "12" shows as "12号".
			showNum.setText(String.valueOf(SeatNum) + "号");
		} else {
			showNum.setText("");
		}

		// The bar is a read-only indicator: it starts on a 30-step scale for the recording limit,
		// and Play rescales it to the clip length.
		timeSeekBar.setMax(30); // 初始化该值
		timeSeekBar.setEnabled(false);
		timeSeekBar.setClickable(false);
		timeSeekBar.setSelected(false);
		timeSeekBar.setFocusable(false);
		timeSeekBar.setProgress(progress);

		// Created on the main thread, so the recording TimerTask, which runs on the timer thread,
		// posts here instead of touching views itself.
		mHandler = new Handler() {
			@Override
			@SuppressLint("NewApi")
			public void handleMessage(android.os.Message msg) {
				// Code 1 arrives on the 31st tick. The timer is cancelled, the recorder stopped
				// and isEnd set. performClick then re-enters the opButton listener, where progress
				// 31 passes the 3-second check. End finishes with reset and release but skips a
				// second stop().
				if (msg.what != 1) {
					timeSeekBar.setProgress(progress);
				} else {
					timer.cancel();
					timeSeekBar.setProgress(progress);
					Logger.v("xdyLog.Show", "录音时长达到上限,停止录音");
					isEnd = true;
					try {
						mMediaRecorder.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					opButton.performClick();
				}
			}

		};

		// Handles playback ticks and the end-of-clip jump to maxprogree. It also handles PAUSE,
		// which re-runs the play button's listener so the button image and timers change together.
		mplayHandler = new Handler() {
			@Override
			@SuppressLint("NewApi")
			public void handleMessage(android.os.Message msg) {
				if (msg.what == UPDATESEEK) {
					timeSeekBar.setProgress(progress);
				} else if (msg.what == ENDSEEK) {
					// 使得播放进度条进入最大值
					timeSeekBar.setProgress(maxprogree);
				} else if (msg.what == PAUSE) {
					if (isplay) {
						playButton.performClick();
					}
				}
			}

		};

	}

	/**
	 * 添加监听
	 */
	private void addLisener() {
		// 音频添加
		addAudio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking while the panel is open works like reset plus hiding the panel:
				// recording stops, playback is released, the bar returns to the 30-second scale
				// and the file is deleted.
				if (audioLayout.getVisibility() == View.VISIBLE) {
					// 背景资源重置,播放/停止 按钮隐藏,重置按钮 隐藏
					if (opButton.getVisibility() != View.VISIBLE) {
						resetButton.setVisibility(View.INVISIBLE);
						playButton.setVisibility(View.INVISIBLE);
						opButton.setVisibility(View.VISIBLE);
					}
					audioLayout.setVisibility(View.GONE);
					// 再次点击音频按钮时，停止录制并且重置进度条和文件
					End();
					stopTimer();
					releaseMedia();
					progress = 0;
					// 初始化时长进度条,此时应该为初始值
					timeSeekBar.setMax(30);
					timeSeekBar.setProgress(progress);
					if (soundFile != null) {
						if (soundFile.exists()) {
							soundFile.delete();
						}
					}
				} else {
					audioLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		// 模板添加
		addMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RemarkEditActivity.this,
						RemarkModeListActivity.class);
				// The chosen template text comes back in onActivityResult under AddMode_CODE.
				startActivityForResult(intent, AddMode_CODE);
			}
		});

		// 徽章添加
		addBadge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RemarkEditActivity.this,
						RemarkBadgeActivity.class);
				startActivityForResult(intent, AddBadge_CODE);
			}
		});

		// 删除徽章图片
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Each tap opens a dialog to delete every badge or only the tapped one; the tapped
				// position is checked against the current count before removal.
				final DialogDeletePhoto dialogDeletePhoto = new DialogDeletePhoto(
						RemarkEditActivity.this);
				dialogDeletePhoto.show();
				dialogDeletePhoto.getBtnDeleteAll().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogDeletePhoto.dismiss();
								gridAdapter.removeAll();
							}
						});
				dialogDeletePhoto.getBtnDeleteOne().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogDeletePhoto.dismiss();
								if (position >= 0
										&& position < gridAdapter.getCount()) {
									gridAdapter.removeObject(gridAdapter
											.getItem(position));
								}
							}
						});
			}
		});

		opButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first click starts recording. A later click stops it only after at least 3
				// ticks; at progress 2, for example, it just shows a toast and recording
				// continues.
				if (!isStart) {
					Begin();
				} else {
					// 判断是否录音时长是否少于3秒
					if (progress < 3) {
						showToast("录音时长过短");
					} else {
						// After stopping, the record button is swapped for play and reset, so a
						// finished clip must be reset before recording again.
						End();
						progress = 0;
						timeSeekBar.setProgress(progress);
						if (opButton.getVisibility() == View.VISIBLE) {
							opButton.setVisibility(View.INVISIBLE);
							resetButton.setVisibility(View.VISIBLE);
							playButton.setVisibility(View.VISIBLE);
						}
					}
				}

			}
		});

		// 重置按钮处理
		resetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 背景资源重置,播放/停止 按钮隐藏,重置按钮 隐藏
				if (opButton.getVisibility() != View.VISIBLE) {
					resetButton.setVisibility(View.INVISIBLE);
					playButton.setVisibility(View.INVISIBLE);
					opButton.setVisibility(View.VISIBLE);
				}
				// End stops the recorder and clears isStart, and stopTimer halts the playback poll
				// before releaseMedia nulls the player that the poll reads.
				End();
				stopTimer();
				releaseMedia();
				progress = 0;
				timeSeekBar.setMax(30);
				timeSeekBar.setProgress(progress);
				if (soundFile != null) {
					if (soundFile.exists()) {
						soundFile.delete();
					}
				}
			}

		});

		// 播放按钮监听
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Play needs the file from the last recording; soundFile stays null until Begin
				// runs, and reset deletes the file, so a toast is shown instead.
				if (soundFile != null) {
					if (soundFile.exists()) {
						Play();
					} else {
						showToast("请检查文件是否被删除");
					}
				} else {
					showToast("请检查文件是否被删除");
				}
			}

		});
	}

	/**
	 * 生成文件名称
	 */
	@SuppressLint("SimpleDateFormat")
	private String createFilePath() {
		// Builds a UUID, an underscore and a 14-digit local timestamp; Begin adds the directory in
		// front and the extension after.
		String fileString = new StringBuilder()
				.append(Utilities.getUUID())
				.append("_")
				.append(new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date())).toString();
		return fileString;
	}

	/**
	 * 获取文件目录
	 */
	@SuppressLint("ShowToast")
	private String getPatch(String localPath) {
		// Returns the directory with a trailing slash, creating it if missing. It returns an empty
		// string when external storage is not mounted or the canonical path cannot be resolved.
		String patchString = "";
		// Environment.MEDIA_MOUNTED 读写sdcard
		// Environment.MEDIA_MOUNTED_READ_only 只读
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(RemarkEditActivity.this, "SD卡不存在，请插入SD卡", 5000)
					.show();
		} else { // 找到SD卡的根目录
			try {
				String sdcardPath = Environment.getExternalStorageDirectory()
						.getCanonicalFile().getAbsolutePath();
				patchString = sdcardPath + "/" + "youqusong" + "/" + localPath
						+ "/";
				// 新建空目录
				File tpmDir = new File(patchString);
				if (!tpmDir.exists()) {
					tpmDir.mkdirs();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return patchString;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 模版添加
		if (RESULT_OK == resultCode && requestCode == AddMode_CODE) {
			// The template text replaces whatever was typed and the cursor moves to its end; data
			// is read without a check, so the result must carry it.
			String modeldesc = data.getStringExtra("modeldesc");
			remarkEditText.setText(modeldesc);
			remarkEditText.setSelection(modeldesc.length());
		}
		// 徽章添加
		else if (RESULT_OK == resultCode && requestCode == AddBadge_CODE) {
			// The returned badge is appended to the grid, and titleBtnRight later turns its URL
			// into an img tag.
			ModelVo modelVo = (ModelVo) data.getSerializableExtra("ModelVo");
			gridAdapter.addObject(modelVo);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same teardown as reset, so the recorder, player and timers are freed and the unsent
		// recording does not stay on storage.
		End();
		stopTimer();
		releaseMedia();
		if (soundFile != null) {
			if (soundFile.exists()) {
				soundFile.delete();
			}
		}
	}

	/**
	 * 释放屏幕唤醒锁
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the acquire in onResume, so each pause releases exactly one acquire.
		wakeLock.release();
	}

	/**
	 * 获取屏幕唤醒锁,并暂停正在进行的播放
	 */
	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
		// mplayHandler handles this by clicking the play button, which pauses playback only if it
		// is still marked as playing.
		mplayHandler.sendEmptyMessage(PAUSE);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void initTitle() {
		setTitleContent("点评");
		setTitleRight("发布");
		setBtnBack();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		// The adapter is created here rather than in InitData, so it exists only after the last
		// step of onCreate.
		gridAdapter = new MyAdapter();
		gridView.setAdapter(gridAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		String content = remarkEditText.getText().toString();
		String gallerys = "";
		boolean isSubmit = true;
		// Publishing is blocked while a recording is running; once End or the timeout has set
		// isEnd, sending proceeds.
		if (isStart && !isEnd) {
			showToast("请先完成录音");
		} else {
			if (gridAdapter.getCount() > 0) {
				for (int i = 0; i < gridAdapter.getCount(); i++) {
					String imgUrl = gridAdapter.getItem(i).getUrl();
					imgUrl = "<img src=\"" + imgUrl + "\"/>&nbsp;";
					gallerys = gallerys + imgUrl;
				}
			}

			if (TextUtils.isEmpty(content)) {
				showToast("请输入点评内容");
				isSubmit = false;
			} else {
				// "\r\n" is replaced before "\n" so each Windows line break yields one <br>; for
				// example "a b\nc" becomes <p>a&nbsp;b<br>c</p>, then one img tag per badge is
				// appended.
				content = content.replace("\r\n", "<br>")
						.replace("\n", "<br>").replace(" ", "&nbsp;");
				content = "<p>" + content + "</p>";
				if (gridAdapter.getCount() > 0) {
					content = content + gallerys;
				}

				// When a recording exists the send is deferred: upload posts the audio and calls
				// addRemark with its URL on success, so isSubmit is cleared to avoid a second send
				// without audio.
				if (soundFile != null) {
					if (soundFile.exists()) {
						upload(soundFile, content);
						isSubmit = false;
					}
				}
			}

			if (isSubmit) {
				addRemark(content, null);
			}
		}
	}

	private void upload(File file, final String content) {
		AlbumApi albumApi = new AlbumApi();
		try {
			// The returned data must be JSON with a photoUrl field, which addRemark then receives
			// as the audio URL.
			albumApi.upload(uid, "3", file, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onStart() {
					super.onStart();
					getWaitDialog().setMessage("正在上传......");
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					String data = ErrorCode.getData(getBaseContext(), t);
					getWaitDialog().cancel();
					// When ErrorCode.getData returns null, the dialog just closes and nothing is
					// sent.
					if (data != null) {
						try {
							String photoUrl = JSON.parseObject(data).getString(
									"photoUrl");
							addRemark(content, photoUrl);
						} catch (Exception e) {
							showToast("上传语音失败,请重试!");
						}
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					showToast("上传语音失败,请重试!");
					getWaitDialog().cancel();
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加点评
	 */
	public void addRemark(String content, String audiourl) {
		NewBusinessApi busA = new NewBusinessApi();
		// When checkNetWork returns false nothing is sent and the in-flight flag stays clear.
		if (!checkNetWork()) {
			isReving = false;
		} else {
			// While a request is already in flight, a repeat call only brings the progress dialog
			// back instead of sending a duplicate.
			if (isReving) {
				getWaitDialog().setMessage("正在上传点评...");
				getWaitDialog().show();
			} else {
				isReving = true;
				Logger.v("xdyLog.Send", "remarkString:" + content);
				busA.remarkInfoAction(uid, sid, schId, content, null, null,
						audiourl, new PanLvApi.ClientAjaxCallback() {

							@Override
							public void onStart() {
								super.onStart();
								getWaitDialog().setMessage("正在上传点评...");
								getWaitDialog().setCanceledOnTouchOutside(false);
								getWaitDialog().show();
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								getWaitDialog().cancel();
								Logger.v("xdyLog.Rev", "教师点评结果:" + t);
								String data = ErrorCode.getData(
										getBaseContext(), t);
								String desc = ErrorCode.getDesc(t);
								if (TextUtils.isEmpty(data)) {
									isReving = false;
									Toast.makeText(RemarkEditActivity.this,
											"网络超时,请稍候再试", Toast.LENGTH_LONG)
											.show();
								} else {
									// The data is URL-decoded as UTF-8 and only the exact value
									// "1" counts as success; any other value, or null after a
									// decode failure, shows the timeout toast.
									String revString = null;
									try {
										revString = URLDecoder.decode(
												data, "utf-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									Logger.v("xdyLog.Rev", "data:" + revString
											+ "  desc:" + desc);
									// 根据返回值判断是否显示成功信息
									if (!TextUtils.isEmpty(revString)
											&& revString.equals("1")) {
										if (TextUtils.isEmpty(desc)) {
											showToast("点评成功");
										} else {
											showToast(desc);
										}
										// RESULT_OK tells the calling screen the remark was
										// published before this one closes.
										setResult(RESULT_OK);
										titleBtnBack();
									} else {
										Toast.makeText(RemarkEditActivity.this,
												"网络超时,请稍候再试",
												Toast.LENGTH_LONG).show();
									}
									isReving = false;
								}
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								getWaitDialog().cancel();
								Toast.makeText(RemarkEditActivity.this,
										"网络超时,请稍候再试", Toast.LENGTH_LONG).show();
								Logger.v("xdyLog.Rev", "点评请求失败" + strMsg);
								isReving = false;
							}
						});
			}
		}
	}

	/**
	 * 徽章图片列表适配器
	 */
	class MyAdapter extends ObjectBaseAdapter<ModelVo> {

		/**
		 * A null list is ignored; other additions go straight into the inherited list and refresh
		 * the grid.
		 */
		@Override
		public void addList(List<ModelVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(ModelVo t) {
			lists.add(t);
			notifyDataSetChanged();
		}

		@Override
		public ModelVo getItem(int position) {
			return super.getItem(position);
		}

		public List<ModelVo> getLists() {
			return lists;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ModelVo modelVo = getItem(position);
			ViewHolder viewHolder = null;
			// Recycled rows reuse the ViewHolder stored in their tag; new rows inflate
			// gridview_item and store a fresh one.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.gridview_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			Logger.v("xdyLog.Show", "------------position:" + position
					+ "------------");
			String url = modelVo.getUrl();
			Logger.v("xdyLog.Show", "url:" + url);
			finalBitmap.display(viewHolder.imageView, url);

			return convertView;
		}
	}

	static class ViewHolder {
		public ImageView imageView;

		public static ViewHolder getInstance(View view) {
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			return holder;
		}
	}

	/**
	 * 开启录音计时器
	 */
	private void BeginTime() {
		// Scheduled with zero delay, so the first tick sets m_nTime to 1 at once; it runs on the
		// timer thread and only posts messages to mHandler.
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				Logger.v("xdyLog.Show", "progress:" + progress);
				m_nTime++;
				progress++;
				Message message = mHandler.obtainMessage();
				if (m_nTime <= 30) {
					String tempTime = m_nTime < 10 ? "00:0" + m_nTime : "00:"
							+ m_nTime;
					Bundle bundle = new Bundle();
					bundle.putString("time", tempTime);
					message.setData(bundle);
				} else {
					message.what = 1;
				}
				mHandler.sendMessage(message);
			}
		};

		// A daemon timer, so it never keeps the process alive; EndTime and the timeout branch
		// cancel it.
		timer = new Timer(true);
		timer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * 关闭录音计时器
	 */
	private void EndTime() {
		if (timer != null) {
			timer.cancel();
		}
		m_nTime = 0;
		progress = 0;
	}

	/**
	 * 开启录音
	 */
	@SuppressLint("ShowToast")
	private void Begin() {
		// Recording needs mounted external storage, since the file is placed in
		// getPatch("record").
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "SD卡不存在，请插入SD卡", 5000).show();
		} else {

			try {

				recordFilepath = new StringBuilder()
						.append(getPatch("record")).append(createFilePath())
						.append(".mp3").toString();

				soundFile = new File(recordFilepath);
				mMediaRecorder = new MediaRecorder(); // 步骤一创建recorder
				if (!soundFile.exists()) {
					soundFile.createNewFile(); // 步骤二创建录音文件
				}

				// 步骤三按顺序配置
				mMediaRecorder.reset();// After calling this method, you will
										// have to configure all the parameter
										// again for the recording.
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// The call order source, format, encoder, output file, prepare, start is the order
				// MediaRecorder requires. Any exception lands in the catch before isStart is set,
				// so the next click tries again.
				mMediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mMediaRecorder.setOutputFile(soundFile.getAbsolutePath());
				mMediaRecorder.prepare(); // 步骤四prepare
				mMediaRecorder.start(); // 步骤五start
				Logger.v("xdyLog.Show", "录音开启成功");
				isStart = true;
				isEnd = false;
				isplay = false;
				BeginTime();
				opButton.setBackgroundResource(R.drawable.music_finish);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "请检查是否开启了其他录音软件", 5000).show();
			}
		}
	}

	/**
	 * 停止录制
	 */
	private void End() {
		// Does nothing when no recorder exists, so reset, the audio toggle and onDestroy can call
		// it whether or not a recording ran.
		if (mMediaRecorder != null) {
			try {
				// stop() is skipped when the timeout has already stopped the recorder; the flags
				// and EndTime still run even if reset or release throws.
				if (!isEnd) {
					mMediaRecorder.stop();
				}
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mMediaRecorder = null;
			} catch (Exception e) {
				e.printStackTrace();
				Logger.v("xdyLog.Error", "录音完成抛出异常");
			}
			Logger.v("xdyLog.Show", "录音完成");
			isStart = false; // 只是关闭录制
			isplay = false;
			isEnd = true;
			opButton.setBackgroundResource(R.drawable.music_begin);
			EndTime();
		}
	}

	/**
	 * 启动定时器
	 */
	private void startTimer() {
		playTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (mMediaPlayer != null) {

					// A position of 2300 ms gives 2, then 3 after the increment, capped at
					// maxprogree; a position of 0 sends no update.
					int nTime = mMediaPlayer.getCurrentPosition();
					if (nTime != 0) {
						progress = nTime / 1000;
						progress++;
						if (progress > maxprogree) {

							progress = maxprogree;
						}
						mplayHandler.sendEmptyMessage(UPDATESEEK);
					}

				}
			}
		};

		playtimer = new Timer();
		// A non-daemon timer polling every 500 ms; stopTimer cancels both it and its task.
		playtimer.schedule(playTimerTask, 0, 500);
	}

	/**
	 * 停止定时器
	 */
	private void stopTimer() {
		if (playtimer != null) {
			playtimer.cancel();
			playtimer = null;
		}

		if (playTimerTask != null) {
			playTimerTask.cancel();
			playTimerTask = null;
		}
	}

	/**
	 * 播放录音
	 */
	private void Play() {
		try {
			// isplay switches between start and pause. A paused player is kept and resumed, while
			// a null player is first created and prepared from recordFilepath.
			if (!isplay) {

				if (mMediaPlayer == null) {

					mMediaPlayer = new MediaPlayer();

					mMediaPlayer.setDataSource(recordFilepath);
					mMediaPlayer.prepare();

					// 获取时长
					int duration = mMediaPlayer.getDuration(); // 毫秒
					// Duration is rounded up to whole seconds: 4200 ms gives 5, and exactly 5000
					// ms also gives 5.
					if ((duration % 1000) == 0) {
						maxprogree = duration / 1000;
					} else {
						maxprogree = (duration / 1000) + 1;
					}
					Logger.v("xdyLog.Show", "duration:" + duration
							+ "  maxprogree:" + maxprogree);
					progress = 0;
					timeSeekBar.setMax(maxprogree);
					timeSeekBar.setProgress(progress);
				}
				mMediaPlayer.start();
				startTimer();

				// 设置播放完毕监听
				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// On completion the poll stops and ENDSEEK fills the bar; the
								// player is kept, so the next start plays again from the beginning
								// without preparing again.
								try {
									playButton
											.setBackgroundResource(R.drawable.music_play);
									isplay = false;
									stopTimer();
									progress = 0;
									mplayHandler.sendEmptyMessage(ENDSEEK);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				isplay = true;
				playButton.setBackgroundResource(R.drawable.music_stop);
			} else {

				if (mMediaPlayer != null) {
					mMediaPlayer.pause();
					stopTimer();

					// EndTime also zeroes progress and m_nTime; on resume the bar position comes
					// back from the player's next poll.
					EndTime();
					isplay = false;
					playButton.setBackgroundResource(R.drawable.music_play);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Release the media player in any state 处理所有状态下的释放过程
	 */
	private void releaseMedia() {
		// stop is tried twice, with a 100 ms sleep after each try and every failure only logged;
		// reset and release then run. The sleeps block the calling thread, here the main thread,
		// for about 200 ms.
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.setOnErrorListener(null);
				mMediaPlayer.setOnInfoListener(null);
				mMediaPlayer.stop(); // Stops playback
			} catch (Exception e) {
				e.printStackTrace();
				Logger.v("xdyLog.Show", "stop error!!");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.v("xdyLog.Show", "sleep for second stop error!!");
			}
			try {
				mMediaPlayer.stop(); // Stops playback
			} catch (Exception e) {
				Logger.v("xdyLog.Show", "stop fail2");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.v("xdyLog.Show", "sleep for reset error Error");
			}
			mMediaPlayer.reset(); // Restores the MediaPlayer to its uninitialized
									// state
			mMediaPlayer.release(); // Releases resources used by the MediaPlayer
									// object.
			mMediaPlayer = null;
		}
	}

}
