/*
 * Shows one student's remarks as a paged list with optional voice clips. onCreate reads the
 * student from the intent, fills the header views and starts the first page request; each
 * load-more works out the next offset from the adapter's row count and appends the decoded JSON
 * rows to MyAdapter. Each row pulls the first image and first paragraph out of the remark HTML,
 * shows a date label only when the day changes, and opens RemarkWebView on tap. Voice playback is
 * shared by all rows: isplay, playindex and tempview track the one active clip, PlayThread
 * prepares and starts it off the UI thread, and mplayHandler switches the button image back on the
 * UI thread.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CreTimeVo;
import com.renlario.im.vo.RemarkVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RemarkListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private FinalBitmap finalBitmap;
	private XListView listView;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	/**
	 * Copied from the StudentVo in onCreate; uid, sid and schId are the values remarkListAction
	 * sends, and the rest fill the header views in init.
	 */
	private String uid = "", headImg = "", name = "", sid = "", clsName = "",
			schId = "", cardId = "", SeatNum = "";
	MyAdapter listAdapter;
	/**
	 * True while a page request is in flight; onLoadMore starts no new request while it is set,
	 * and both callbacks clear it.
	 */
	private boolean isReving = false;
	/**
	 * currPage is recomputed from the adapter size before each load; pageSize is both the row
	 * count requested and the threshold for spotting the last page.
	 */
	private int currPage = 0, pageSize = 6;
	private StudentVo studentVo;
	ArrayList<String> listString;

	private MediaPlayer mMediaPlayer = null;
	// The thread whose player may still start; a tap or close (releaseMedia) clears it.
	private volatile PlayThread playThread;
	/**
	 * isplay and playindex describe the one clip the list allows at a time: only row playindex's
	 * button can stop it, and any other row's button just shows a toast. Both return to false and
	 * -1 when playback ends, fails or is stopped.
	 */
	private boolean isplay = false;
	private int playindex = -1;
	private String recordFilepath;
	/**
	 * Message codes for mplayHandler, each picking a background drawable for tempview; STOP is
	 * sent once playback starts and PLAY once it ends or fails.
	 */
	private static final int LOAD = 20, PLAY = 21,
			STOP = 22;
	private Handler mplayHandler;
	/**
	 * The play button last tapped to start a clip; the handler restyles it, so it must be set
	 * before PlayThread sends any message.
	 */
	private View tempview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remarklist_layout);

		listView = (XListView) findViewById(R.id.remarklistView);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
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
		// init runs first because it creates mplayHandler and wires the list listener.
		// getRemarkInfo only starts the request, and its success callback writes into listAdapter,
		// which baseInit creates, so that callback must arrive after baseInit has run.
		init();
		getRemarkInfo();
		baseInit();
	}

	@SuppressLint("HandlerLeak")
	private void init() {
		ImageView imageView = (ImageView) findViewById(R.id.picUrl);
		if (TextUtils.isEmpty(headImg)) {
			imageView.setImageResource(R.drawable.default_avatar);
		} else {
			finalBitmap.display(imageView, headImg);
		}
		TextView nameView = (TextView) findViewById(R.id.show_name);
		if (!TextUtils.isEmpty(name)) {
			nameView.setText(name);
		} else {
			nameView.setText("");
		}
		TextView classView = (TextView) findViewById(R.id.show_class);
		if (!TextUtils.isEmpty(clsName)) {
			classView.setText(clsName);
		} else {
			classView.setText("");
		}
		TextView cardView = (TextView) findViewById(R.id.show_card);
		if (!TextUtils.isEmpty(cardId)) {
			cardView.setText(cardId);
		} else {
			cardView.setText("");
		}
		TextView seatNumView = (TextView) findViewById(R.id.show_num);
		if (!TextUtils.isEmpty(SeatNum)) {
			seatNumView.setText(SeatNum + "号");
		} else {
			seatNumView.setText("");
		}
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);

		/**
		 * handler用来接收消息，更新播放按钮的背景
		 */
		mplayHandler = new Handler() {
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {
				// The handler is created in onCreate on the UI thread and runs there, so
				// PlayThread and the completion listener post codes here instead of touching
				// tempview from their own threads.
				if (msg.what == LOAD) {
					tempview.setBackgroundResource(R.drawable.music_reset);
				} else if (msg.what == PLAY) {
					tempview.setBackgroundResource(R.drawable.music_play);
				} else if (msg.what == STOP) {
					tempview.setBackgroundResource(R.drawable.music_stop);
				}

			}
		};

	}

	/**
	 * 获取点评信息
	 */
	private void getRemarkInfo() {
		// Every guard returns before isReving is set to true, so a failed check leaves onLoadMore
		// free to try again; only this first guard also ends the load-more spinner.
		if (!checkNetWork()) {
			stopLoad();
			isReving = false;
			return;
		}
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
			listView.stopRefresh();
			return;
		}
		if (!FileTool.isMounted()) {
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
			return;
		}
		if (!FileTool.isSDCardAvailable()) {
			showToast(getResources().getString(R.string.toast_sdcard_available));
			return;
		}
		NewBusinessApi busA = new NewBusinessApi();
		isReving = true;
		// The offset is a row count, not a page number: with pageSize 6 and currPage 2 the request
		// asks for 6 rows starting at row 12.
		final int startRecord = currPage * pageSize;
		Logger.v("xdyLog.Send", "startRecord:" + startRecord);
		busA.remarkListAction(uid, sid, schId,
				new StringBuilder(String.valueOf(startRecord)).toString(),
				new StringBuilder(String.valueOf(pageSize)).toString(),
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						stopLoad();
						String data = ErrorCode.getData(getBaseContext(), t);
						// An empty result from ErrorCode.getData is reported as a busy server and
						// leaves the rows and the load-more setting unchanged.
						if (TextUtils.isEmpty(data)) {
							Logger.v("xdyLog.Rev", "data为空");
							isReving = false;
							showToast("服务器繁忙,请稍候再试!");
						} else {
							String revString = null;
							try {
								// The payload arrives URL-encoded; if decoding throws, revString
								// stays null and is treated like an empty page.
								revString = URLDecoder
										.decode(data, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Logger.v("xdyLog.Rev", "获取点评信息[" + startRecord + "]:"
									+ revString);
							// An empty array or empty text means there are no more rows, so
							// pull-to-load is switched off; the text 0 is only logged and leaves
							// loading enabled.
							if (TextUtils.isEmpty(revString)
									|| revString.equals("[]")) {
								listView.setPullLoadEnable(false);
							} else {
								if (revString.equals("0")) {
									Logger.v("xdyLog.Rev", "获取点评信息错误");
								} else {
									List<RemarkVo> remarkVosList = JSON
											.parseArray(revString,
													RemarkVo.class);
									listAdapter.addList(remarkVosList);
									// A short page is the last one: with pageSize 6, a reply of 4
									// rows is appended and then load-more is disabled, which saves
									// a request that would return [].
									if (remarkVosList.size() < pageSize) {
										listView.setPullLoadEnable(false);
									}
								}
							}
							isReving = false;
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// Clearing isReving lets the next pull retry the same offset, because
						// currPage comes from the adapter size, which a failure leaves unchanged.
						super.onFailure(t, strMsg);
						stopLoad();
						isReving = false;
						showToast("网络堵车，请稍后再试!");
						Logger.v("xdyLog.Rev", "获取点评信息请求失败");
					}

				});

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and frees any playing clip and clears playThread, so a thread still preparing
		// releases its own player instead of starting it once the screen is gone.
		releaseMedia();

	}

	@Override
	protected void initTitle() {
		setTitleContent("点评信息");
		setBtnBack();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back always reports RESULT_OK to the caller before the key is passed on.
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Empty because init disables pull-to-refresh; only load-more is used.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		finalBitmap.flushCache();
		if (!isReving) {
			// The page is derived from the rows already shown, not incremented: 12 rows with
			// pageSize 6 give page 2, so a failed load is requested again from the same offset.
			currPage = listAdapter.getCount() / pageSize;
			getRemarkInfo();
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView textDay;
		public TextView textMonth;
		public TextView remark_content;
		public ImageView remark_image;
		public LinearLayout remark_linearlayout;
		public LinearLayout playlayout;
		public Button playbutton;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.textDay = (TextView) view.findViewById(R.id.sns_day);
			viewHolder.textMonth = (TextView) view
					.findViewById(R.id.sns_month);
			viewHolder.remark_content = (TextView) view
					.findViewById(R.id.remark_content);
			viewHolder.remark_image = (ImageView) view
					.findViewById(R.id.remark_image);
			viewHolder.remark_linearlayout = (LinearLayout) view
					.findViewById(R.id.remark_linearlayout);
			viewHolder.playlayout = (LinearLayout) view
					.findViewById(R.id.playlayout);
			viewHolder.playbutton = (Button) view
					.findViewById(R.id.playbutton);
			return viewHolder;
		}

	}

	/**
	 * Resets a recycled row to its empty state; getView then shows only what the current RemarkVo
	 * provides, so an earlier row's image, text or play button never carries over.
	 */
	public static void ViewHolderInit(ViewHolder viewHolder) {
		viewHolder.textDay.setText("");
		viewHolder.textMonth.setText("");
		viewHolder.remark_content.setText("");
		viewHolder.remark_image.setImageDrawable(null);
		viewHolder.remark_image.setVisibility(View.GONE);
		viewHolder.remark_linearlayout.setVisibility(View.GONE);
		viewHolder.playlayout.setVisibility(View.GONE);


	}

	/**
	 * 释放MediaPlayer
	 */
	private synchronized void releaseMedia() {
		// Cleared first and under the same lock as PlayThread's start check, so a thread still in
		// prepare finds it is no longer current and releases its own player.
		playThread = null;
		if (mMediaPlayer == null)
			return;
		Logger.v("xdyLog.Show", "21");
		try {
			// The error and info listeners are detached before stopping, and each step has its own
			// try block so one failure does not skip reset and release.
			mMediaPlayer.setOnErrorListener(null);
			mMediaPlayer.setOnInfoListener(null);
			mMediaPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.v("xdyLog.Show", "stop error!!");
		}

		Logger.v("xdyLog.Show", "22");
		try {
			// 暂停100毫秒后再次执行stop
			Thread.sleep(100);
		} catch (Exception e) {
			Logger.v("xdyLog.Show", "sleep for second stop error!!");
		}

		Logger.v("xdyLog.Show", "23");
		try {

			mMediaPlayer.stop();
		} catch (Exception e) {
			Logger.v("xdyLog.Show", "stop fail2");
		}
		Logger.v("xdyLog.Show", "24");
		try {
			// 暂停100毫秒后再执行reset
			Thread.sleep(100);
		} catch (Exception e) {
			Logger.v("xdyLog.Show", "sleep for reset error Error");
		}
		Logger.v("xdyLog.Show", "25");
		try {
			mMediaPlayer.reset();
		} catch (Exception e) {
			Logger.v("xdyLog.Show", "reset fail");
		}
		try {
			mMediaPlayer.release();
		} catch (Exception e) {
			Logger.v("xdyLog.Show", "release fail");
		}
		Logger.v("xdyLog.Show", "26");
		// Nulling the field makes the early return above turn a second call into a no-op, as when
		// onDestroy follows a tap.
		mMediaPlayer = null;
	}


	/**
	 * Appends remark pages to the list inherited from ObjectBaseAdapter and builds each row from
	 * one RemarkVo.
	 */
	class MyAdapter extends ObjectBaseAdapter<RemarkVo> {

		@Override
		public void addList(List<RemarkVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(RemarkVo t) {
			// Adds without calling notifyDataSetChanged, so the caller must notify the list
			// itself; addList does notify.
			lists.add(t);
		}

		@Override
		public RemarkVo getItem(int position) {
			return (RemarkVo) super.getItem(position);
		}

		public List<RemarkVo> getLists() {
			return lists;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final RemarkVo remarkVo = getItem(position);
			ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.remark_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			ViewHolderInit(viewHolder);
			Logger.v("xdyLog.Show", "------------position:" + position
					+ "------------");

			// 设置时间
			String[] monthday = { "", "" };
			// bindDateView fills monthday with the month label and the day label, and leaves both
			// empty when this row falls on the same day as the row above.
			bindDateView(position, monthday);
			viewHolder.textMonth.setText(monthday[0]);
			viewHolder.textDay.setText(monthday[1]);
			final String remark = remarkVo.getRemark();
			Logger.v("xdyLog.Show", "remark:" + remark);
			// 设置图片和点评
			String imageString = "";
			String contentString = "";
			if (!TextUtils.isEmpty(remark)) {
				viewHolder.remark_linearlayout.setVisibility(View.VISIBLE);
				// The URL starts right after the 9-character img src=" marker and ends at the next
				// "/>. For <img src="a.png"/> the marker is at 1, so substring(10, 15) gives
				// a.png; a remark without a closing "/> shows no image.
				int startIndex = remark.indexOf("img src=\"");
				int endIndex = 0;
				if (startIndex >= 0) {
					endIndex = remark.indexOf("\"/>", startIndex + 10);
					if (endIndex >= 0) {
						imageString = remark.substring(startIndex + 9, endIndex);
					}
				}
				Logger.v("xdyLog.Show", "图片:" + imageString);
				if (!TextUtils.isEmpty(imageString)) {
					viewHolder.remark_image.setVisibility(View.VISIBLE);
					finalBitmap.display(viewHolder.remark_image, imageString);
				}

				startIndex = remark.indexOf("<p>");
				if (startIndex >= 0) {
					endIndex = remark.indexOf("</p>", startIndex + 4);
					if (endIndex >= 0) {
						// The value 3 is the length of `<p>`. Only the first paragraph is shown,
						// with `<br>` turned into a newline and `&nbsp;` into a space.
						contentString = remark
								.substring(startIndex + 3, endIndex);
						if (!TextUtils.isEmpty(contentString)) {
							contentString = contentString.replace("<br>", "\n")
									.replace("&nbsp;", " ");
						}
					}
				}
				Logger.v("xdyLog.Show", "评论:" + contentString);
				viewHolder.remark_content.setText(contentString);

				// The whole remark HTML, not just the parsed image and paragraph, is passed to
				// RemarkWebView.
				viewHolder.remark_linearlayout
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(
										RemarkListActivity.this,
										RemarkWebView.class);
								intent.putExtra("content", remark);
								startActivity(intent);
							}
						});
			}

			// 设置语音播放
			final String voiceaddr = remarkVo.getVoiceaddr();
			if (TextUtils.isEmpty(voiceaddr)) {
				viewHolder.playlayout.setVisibility(View.GONE);
			} else {
				viewHolder.playlayout.setVisibility(View.VISIBLE);
			}
			// The listener is set even when playlayout is hidden; it captures this binding's
			// position and voiceaddr.
			viewHolder.playbutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Allowed when nothing is playing or the tap is on the playing row.
					// releaseMedia runs in both cases, so a second tap on the same row stops the
					// clip and a first tap starts with a fresh player.
					if ((!isplay || playindex == position)) {
						try {
							Logger.v("xdyLog.Show", "11");
							// 销毁原来的media
							releaseMedia();
							Logger.v("xdyLog.Show", "12");
							if (!isplay) {
								Logger.v("xdyLog.Click", "开始播放");
								// State is set before the thread starts so the handler has a
								// target and a tap on another row is refused meanwhile;
								// music_reset shows while the clip prepares.
								tempview = v;
								isplay = true;
								playindex = position;
								recordFilepath = voiceaddr;

								v.setBackgroundResource(R.drawable.music_reset);
								playThread = new PlayThread();
								playThread.start();
							} else {
								Logger.v("xdyLog.Click", "暂停播放");
								isplay = false;
								playindex = -1;
								v.setBackgroundResource(R.drawable.music_play);
							}

						} catch (Exception e) {
							e.printStackTrace();
							Logger.v("xdyLog.Show", "13");
						}
					} else {
						showToast("已有音频在播放，请先停止");
						Logger.v("xdyLog.Show", "已有音频在播放，请先停止");
					}
				}
			});
			return convertView;
		}

		@SuppressLint("SimpleDateFormat")
		private void bindDateView(int position, String[] MonthDayText) {
			RemarkVo remarkVo;
			remarkVo = getItem(position);
			String backDateString = null;
			CreTimeVo curDateCreTimeVo = remarkVo.getCreTime();
			if (curDateCreTimeVo != null) {
				String timeString = curDateCreTimeVo.getTime();
				if (!TextUtils.isEmpty(timeString)) {
					long longtime = Long.parseLong(timeString);
					Date curDate = new Date(longtime);
					String curDateString = new SimpleDateFormat("yyyyMMdd")
							.format(curDate);
					if (position > 0) {
						RemarkVo backData = getItem(position - 1);
						CreTimeVo backDateCreTimeVo = backData.getCreTime();
						if (backDateCreTimeVo == null) {
							backDateString = "";
						} else {
							timeString = backDateCreTimeVo.getTime();
							if (TextUtils.isEmpty(timeString)) {
								backDateString = "";
							} else {
								longtime = Long.parseLong(timeString);
								Date backDate = new Date(longtime);
								backDateString = new SimpleDateFormat(
										"yyyyMMdd").format(backDate);
							}
						}
					}
					Logger.v("xdyLog.Show", "curDateString:" + curDateString
							+ "  backDateString:" + backDateString);
					// A previous row with no time gives an empty backDateString, which never
					// equals a formatted day, so this row keeps its label.
					if (position != 0 && curDateString.equals(backDateString)) {
						MonthDayText[0] = "";
						MonthDayText[1] = "";
					} else {
						Date TodayDate = new Date();
						Calendar calendar = Calendar.getInstance();
						TodayDate = calendar.getTime();
						String TodayString = new SimpleDateFormat("yyyyMMdd")
								.format(TodayDate);
						if (TodayString.equals(curDateString)) {
							MonthDayText[0] = "";
							MonthDayText[1] = "今天";
						} else {
							Date Yesterday = new Date();
							// Moving the same Calendar back one day gives yesterday, so both
							// checks use the single clock reading taken above.
							calendar.add(Calendar.DATE, -1);
							Yesterday = calendar.getTime();
							String YesterdayString = new SimpleDateFormat(
									"yyyyMMdd").format(Yesterday);
							if (YesterdayString.equals(curDateString)) {
								MonthDayText[0] = "";
								MonthDayText[1] = "昨天";
							} else {
								MonthDayText[0] = new SimpleDateFormat("MM月")
										.format(curDate);
								MonthDayText[1] = new SimpleDateFormat("dd")
										.format(curDate);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * 创建线程播放音频
	 * 
	 */
	class PlayThread extends Thread {
		public void run() {
			MediaPlayer player = null;
			try {
				// prepare() blocks until the source is ready, which is why this runs on its own
				// thread and not the UI thread. The player stays local until it starts, so a tap
				// or close meanwhile does not touch it; it then starts only if still wanted.
				player = new MediaPlayer();
				Uri uri = Uri.parse(recordFilepath);
				player.setDataSource(RemarkListActivity.this, uri);
				Logger.v("xdyLog.Show", "1");
				player.prepare();
				Logger.v("xdyLog.Show", "2");
				// The identity check and start share the activity lock with releaseMedia, so a
				// release either comes before this block, and the fresh player is dropped, or
				// comes after it and stops the started one.
				synchronized (RemarkListActivity.this) {
					if (playThread != this) {
						player.release();
						return;
					}
					mMediaPlayer = player;
					mMediaPlayer.start();
					Logger.v("xdyLog.Show", "3");
					mplayHandler.sendEmptyMessage(STOP);
				}
				// On completion the listener clears the shared state and sends PLAY so the row's
				// button returns to its play image.
				player
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								try {
									mplayHandler.sendEmptyMessage(PLAY);
									isplay = false;
									playindex = -1;
								} catch (Exception e) {
									e.printStackTrace();
									Logger.v("xdyLog.Error", "播放出错2");
								}

							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				Logger.v("xdyLog.Error", "播放出错");
				// The local player is released here, whether or not it had been handed to
				// mMediaPlayer.
				if (player != null)
					player.release();
				// After a tap or close the state is theirs, and a newer row may be playing.
				if (playThread != this)
					return;
				// Only the current thread resets the button and frees the one-clip state, so that
				// another row can play.
				mplayHandler.sendEmptyMessage(PLAY);
				isplay = false;
				playindex = -1;
			}
			super.run();
		}
	}

}
