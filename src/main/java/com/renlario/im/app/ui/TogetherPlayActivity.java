/*
 * Shows a paged, pull-to-refresh list of activities loaded through BusinessApi, filtered by utype,
 * area code and optional search text, and lets the user toggle follow on each row or open its
 * detail page after loading the applicant list. GetPlayList is the single fetch path: it takes the
 * adapter's item count as the offset, sends endTime and pageSize, appends the parsed
 * TogetherPlayVo items, and turns off pull-to-load when a page comes back short or empty. isReving
 * blocks overlapping refresh and load-more calls, and requestSeq makes callbacks from superseded
 * requests return early. Child screens report back through onActivityResult under three request
 * codes, and the area list is fetched through AreaAction when none is stored.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.AreaAction;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ApplyVo;
import com.renlario.im.vo.AreaVo;
import com.renlario.im.vo.TogetherPlayVo;
import com.renlario.im.vo.UserInfo2Vo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class TogetherPlayActivity extends BaseActivity implements
		XListView.IXListViewListener, Handler.Callback, PlatformActionListener {
	private XListView listView;
	private ImageView imageView;
	private MyApplication application;
	private MyAdapter listAdapter;
	/**
	 * Upper time bound sent with every list request. It is reset to this value whenever the list
	 * is cleared, and after the first non-empty page it becomes the first item's create date, so
	 * later pages share that bound.
	 */
	private String endTime = "20520101000000";
	private FinalBitmap finalBitmap;
	/**
	 * True while a list request is in flight; onRefresh and onLoadMore only log while it is set.
	 */
	private boolean isReving = false;
	/** Sequence number of the latest list request. Replies to older requests are ignored. */
	private int requestSeq = 0;
	/**
	 * Recomputed from the adapter count before each request, so it always equals the number of
	 * rows already shown.
	 */
	private int startRecord = 0;// 开始获取的位置
	/**
	 * Also the short-page threshold: a reply with fewer items than this turns pull-to-load off.
	 */
	private int pageSize = 4;// 每次获取条数
	/**
	 * Screen width in pixels, set in initData before any row exists; ViewHolder sizes each item
	 * image from it.
	 */
	private int width; // 图片大小
	private String uid;
	private AreaAction areaAction;
	private UserInfoVo userInfoVo;
	private UserInfo2Vo userInfo2Vo;
	/** 输入框 */
	private EditText edtInput;
	private ImageView imgSearch;
	/**
	 * Search text sent with each request; null means no filter. The search button sets it, while
	 * refresh and the my-activity button clear it.
	 */
	private String selectField = null;
	private String areaCode;
	/**
	 * 1 for all activities, 2 for the user's own, 3 for joined ones, as initTitle documents. Any
	 * other value gets the plain title.
	 */
	private int utype = 1;
	public static final int CHANGEAREAREQUEST_CODE = 13;
	public static final int DETAIL_CODE = 12;
	public static final int REQUEST_CODE = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BindView must run before initData, which reads imageView and listView. areaAction must
		// exist before initData, which calls IsExistArea.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlist_layout);
		super.baseInit();
		areaAction = new AreaAction(this);
		BindView();
		initData();
		addLisener();
	}

	/**
	 * 绑定view
	 */
	private void BindView() {
		// The header is inflated without a parent and added here, before initData sets the
		// adapter.
		View headView = LayoutInflater.from(this).inflate(
				R.layout.playlisthead_layout, null);
		listView = (XListView) findViewById(R.id.listView);
		listView.addHeaderView(headView);
		imageView = (ImageView) findViewById(R.id.image);
		edtInput = (EditText) findViewById(R.id.edt_input);
		edtInput.setHint("标签/发起人/主题/状态");
		imgSearch = (ImageView) findViewById(R.id.img_search);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The banner fills the screen width at a 638:174 ratio, e.g. 1080 px wide gives 1080 / 638
		// * 174 = 294.5, cast to a height of 294 px.
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = getResources().getDisplayMetrics().widthPixels;
		width = params.width;
		params.height = (int) (getResources().getDisplayMetrics().widthPixels / 638.0 * 174.0);
		imageView.setLayoutParams(params);
		Logger.v("xdyLog.Show", "width:" + params.width + " height:"
				+ params.height);
		// Missing extras make getExtras() return null, and the NullPointerException falls back to
		// 1. Extras without "utype" make getInt return 0, which takes the plain-title branch in
		// initTitle.
		try {
			utype = getIntent().getExtras().getInt("utype");
		} catch (Exception e) {
			utype = 1;
		}
		Logger.v("xdyLog.Show", "utype:" + utype);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		userInfo2Vo = ((MyApplication) getApplication()).getUserInfo2Vo();
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		listView.startLoadMore();
		listView.setRefreshDateTime();
		// A stored user area is adopted only while the application still holds area code "000000".
		// Without cached user details, types "1", "2" and "3" fetch them through getUserInfo,
		// which applies the same rule when the reply arrives.
		if (userInfo2Vo != null) {
			if (userInfo2Vo.getArea() != null) {
				String areaName = userInfo2Vo.getArea().getAreaName();
				String areaCode = userInfo2Vo.getArea().getAreaCode();
				Logger.v("xdyLog.Show", "用户areaName:" + areaName + " areaCode:"
						+ areaCode);
				if (!TextUtils.isEmpty(areaName)
						&& !TextUtils.isEmpty(areaCode)) {
					if (application.getAreaCode().equals("000000")) {// 没进入过
						application.setAreaCode(areaCode);
						application.setAreaName(areaName);
						setTitleContent("一起玩(" + application.getAreaName() + ")");
					}

				}
			}
		} else {
			/** 没有获取到用户信息 */
			if (!TextUtils.isEmpty(userInfoVo.getType())) {
				if (userInfoVo.getType().equals("1")
						|| userInfoVo.getType().equals("2")
						|| userInfoVo.getType().equals("3")) {
					getUserInfo();
				}
			}
		}

		// The area list is requested only when AreaAction reports none stored; titleOnClick
		// depends on it being present.
		if (!areaAction.IsExistArea()) {
			GetAreaInfo();
		}
	}

	/**
	 * 添加监听
	 */
	private void addLisener() {

		// Image loading pauses during touch scrolls and flings. At idle it resumes and the adapter
		// is redrawn, so rows bound while paused get their images.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					/** OnResume */
					finalBitmap.onResume();
					listAdapter.notifyDataSetChanged();

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					/** pause */
					finalBitmap.onPause();

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					/** pause */
					finalBitmap.onPause();

					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Clears the rows and resets endTime, then bumps requestSeq so a reply to any request
		// still in flight is discarded. isReving is cleared so the new load is not blocked by the
		// old one.
		imgSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectField = edtInput.getText().toString();
				finalBitmap.flushCache();
				endTime = "20520101000000";
				listAdapter.removeAll();
				listView.setPullLoadEnable(true);
				requestSeq++;
				isReving = false;
				listView.stopLoadMore();
				listView.startLoadMore();
				hideSoftKeyboard();
			}
		});
	}

	/**
	 * 点击右边按钮
	 */
	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// A RESULT_OK return under REQUEST_CODE reloads the list in onActivityResult.
		Intent it = new Intent(this, PlayActivityOrStrategy.class);
		it.putExtra("activity", "strategy");
		startActivityForResult(it, REQUEST_CODE);
	}

	/**
	 * 我的活动
	 */
	@Override
	protected void titleBtnRight1() {
		super.titleBtnRight();
		// The search text is cleared first, so the reload that follows a RESULT_OK return is
		// unfiltered.
		edtInput.setText("");
		selectField = null;
		Intent it = new Intent(this, PlayActivityOrStrategy.class);
		it.putExtra("activity", "myActivity");
		startActivityForResult(it, REQUEST_CODE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other results leave the list as it is.
		if (RESULT_OK == resultCode) {
			// Full reload, built like the search button: the cache, endTime and rows are reset and
			// requestSeq is bumped. The current selectField is kept.
			if (requestCode == REQUEST_CODE) {
				if (utype == 1) {
					setTitleContent("一起玩(" + application.getAreaName() + ")");
				}
				finalBitmap.flushCache();
				endTime = "20520101000000";
				listAdapter.removeAll();
				listView.setPullLoadEnable(true);
				requestSeq++;
				isReving = false;
				listView.stopLoadMore();
				listView.startLoadMore();
				listView.setRefreshDateTime();
			} else if (requestCode == DETAIL_CODE) {
				// Copies the follow flag and participant count returned by the detail page into
				// the row stored in operation_index. The bounds check skips the update when the
				// list has since shrunk below that index.
				TogetherPlayVo playVo = (TogetherPlayVo) data
						.getSerializableExtra("data");
				if (operation_index < listAdapter.getCount()) {
					listAdapter.getItem(operation_index).setConcernFlag(
							playVo.getConcernFlag());
					listAdapter.getItem(operation_index).setPartakeNum(
							playVo.getPartakeNum());
					listAdapter.notifyDataSetChanged();

				}
			} else if (requestCode == CHANGEAREAREQUEST_CODE) {
				// A new area only changes the title here; the list is not reloaded.
				Logger.v("xdyLog.Show",
						"当前地区:" + application.getAreaName() + "("
								+ application.getAreaCode() + ")");
				setTitleContent("一起玩(" + application.getAreaName() + ")");
			}
		}
	}

	/**
	 * 初始化标题 utype 1-活动列表 2-我发起的活动；3-我参与的活动
	 */
	@Override
	protected void initTitle() {
		setBtnBack();
		// Only utype 1 shows the area in the title and gets both right-hand buttons; utype 2
		// narrows the search hint to tags and subject.
		if (utype == 1) {
			setTitleContent("一起玩("
					+ ((MyApplication) getApplication()).getAreaName() + ")");
			setTitleRightBackgound(R.drawable.title_edit);
			setTitleRightBackgound1(R.drawable.title_important);
		} else if (utype == 2) {
			setTitleContent("我发布的活动");
			edtInput.setHint("标签/主题");
		} else if (utype == 3) {
			setTitleContent("我参与的活动");
		} else {
			setTitleContent("一起玩");
		}
		setTitleImg(R.drawable.title_up);
		hideSoftKeyboard();// 影藏键盘
	}

	/**
	 * 返回
	 */
	@Override
	protected void titleBtnBack() {
		// RESULT_OK is set before the base back handling, so the caller always sees an OK result;
		// onKeyDown does the same for the hardware back key.
		this.setResult(RESULT_OK);
		super.titleBtnBack();
		hideSoftKeyboard();// 影藏键盘
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 刷新
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		// Unlike the search button, a refresh during an in-flight request is dropped instead of
		// superseding it. On proceeding it clears search, cache, endTime and rows, so GetPlayList
		// reads an adapter count of 0.
		if (!isReving) {
			listView.setRefreshDateTime();
			startRecord = 0;
			edtInput.setText("");
			selectField = null;
			getPhotoBitmap().flushCache();
			endTime = "20520101000000";
			listAdapter.removeAll();
			listView.setPullLoadEnable(true);
			GetPlayList();
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// No offset is computed here; GetPlayList takes it from the adapter count.
		if (!isReving) {
			finalBitmap.flushCache();
			GetPlayList();
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	/**
	 * 停止刷新
	 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * 关注、取消关注
	 */
	public void AttentionAction(final String utype, String activityId) {
		// The checks run in order and the first failure stops the call. A checkNetWork failure
		// only stops the list indicators; each of the others shows its own toast.
		if (!checkNetWork()) {
			stopLoad();
		} else if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else if (!FileTool.isMounted()) {
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
		} else if (!FileTool.isSDCardAvailable()) {
			showToast(getResources().getString(R.string.toast_sdcard_available));
		} else {
			BusinessApi busA = new BusinessApi();

			// Here utype is the parameter, not the field: "1" asks to follow and "2" to unfollow,
			// as the toasts show. A server "1" means success, and a "0" shows a failure toast and
			// redraws the list.
			busA.ActivityAttention(uid, utype, activityId,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// 获取数据
							String data = ErrorCode.getData(
									TogetherPlayActivity.this.getBaseContext(),
									t);

							if (!TextUtils.isEmpty(data)) {
								String revString = null;
								try {
									revString = URLDecoder.decode(data, "utf-8");
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}

								if (!TextUtils.isEmpty(revString)
										&& !revString.equals("[]")) {
									if (revString.equals("0")) {
										if (utype.equals("1")) {
											showToast("关注失败");
										} else if (utype.equals("2")) {
											showToast("取消关注失败");
										}
										listAdapter.notifyDataSetChanged();// 提示有新数据
									} else if (revString.equals("1")) {
										if (utype.equals("1")) {
											showToast("关注成功");
										} else if (utype.equals("2")) {
											showToast("取消关注成功");
										}
									}
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
						}
					});
		}

	}

	/**
	 * 获取列表 utype 1-活动列表 2-我发起的活动；3-我参与的活动
	 */
	public void GetPlayList() {
		// A checkNetWork failure stops the indicators and clears isReving. The other failed checks
		// only show a toast.
		if (!checkNetWork()) {
			stopLoad();
			isReving = false;
		} else if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else if (!FileTool.isMounted()) {
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
		} else if (!FileTool.isSDCardAvailable()) {
			showToast(getResources().getString(R.string.toast_sdcard_available));
		} else {
			BusinessApi busA = new BusinessApi();
			isReving = true;
			// Every callback compares this captured number with requestSeq. For example, if
			// request 3 is in flight and the user searches, requestSeq becomes 4 and the new
			// request gets 5, so the reply to request 3 returns early.
			final int seq = ++requestSeq;
			// After two full pages of 4 rows, the offset sent is 8.
			startRecord = listAdapter.getCount();// 获取开始记录

			// Only the general list is filtered by the application's area; the other types send
			// "000000".
			if (utype == 1) {
				areaCode = application.getAreaCode();
			} else {
				areaCode = "000000";
			}
			Logger.v("xdyLog.Send", "获取活动列表uid:" + uid + "  startRecord:"
					+ startRecord + "  endTime:" + endTime);
			busA.GetActivityListActionNew(uid, "0", "20120101000000", endTime,
					startRecord + "", pageSize + "", utype + "", areaCode,
					selectField, new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							if (seq != requestSeq) {
								return;
							}
							stopLoad();
							Logger.v("xdyLog.Rev", "获取活动列表[" + startRecord + "]:" + t);
							// 获取数据
							String data = ErrorCode.getData(
									TogetherPlayActivity.this.getBaseContext(),
									t);

							// An empty payload only releases the flag; pull-to-load keeps its
							// state.
							if (TextUtils.isEmpty(data)) {
								isReving = false;
							} else {
								String revString = null;
								try {
									revString = URLDecoder.decode(data, "utf-8");
								} catch (Exception e) {
									e.printStackTrace();
									isReving = false;
									showToast("数据异常!");
									Logger.v("xdyLog.Error", "获取活动异常");
									return;
								}
								Logger.v("xdyLog.Rev", "data:" + revString);

								if (!TextUtils.isEmpty(revString)
										&& !revString.equals("[]")) {
									// A "0" reply is logged as an error and adds nothing, and
									// pull-to-load stays on.
									if (revString.equals("0")) {
										Logger.v("xdyLog.Rev", "获取活动错误");
									} else {
										List<TogetherPlayVo> addActivityVosList = new ArrayList<TogetherPlayVo>();
										// If parsing throws, addActivityVosList stays the empty
										// list made above. Nothing is added, and its size 0 is
										// below pageSize, so pull-to-load turns off.
										try {
											addActivityVosList = JSON
													.parseArray(revString,
															TogetherPlayVo.class);
										} catch (Exception e) {
											e.printStackTrace();
											isReving = false;
											showToast("数据异常!");
											Logger.v("xdyLog.Error", "获取活动异常!");
										}

										listAdapter.addList(addActivityVosList);

										// The bound is fixed only while endTime still holds its
										// reset value, so only the first non-empty page sets it
										// from row 0's create date.
										if (endTime.equals("20520101000000")
												&& listAdapter.getCount() > 0) {
											try {
												if (!TextUtils
														.isEmpty(listAdapter
																.getItem(0)
																.getCreateDate())) {
													endTime = listAdapter
															.getItem(0)
															.getCreateDate();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										// For example, a page of 3 items with pageSize 4 means the
										// server has no more.
										if (addActivityVosList.size() < pageSize) {
											listView.setPullLoadEnable(false);
										}

									}
								} else {
									// An empty string or "[]" means there is nothing more to load.
									listView.setPullLoadEnable(false);
								}
								isReving = false;
							}

						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							if (seq != requestSeq) {
								return;
							}
							// A stale failure returns early without stopping the indicators, which
							// belong to the newer request.
							stopLoad();
							isReving = false;
							showToast("网络堵车，请稍后再试!");
							Logger.v("xdyLog.Rev", "获取活动失败");
						}
					});
		}

	}

	/**
	 * 隐藏头像和图片
	 */
	public static void ViewHolderInit(ViewHolder viewHolder) {
		// Hides the avatar and the item image of a holder.
		viewHolder.headImg.setVisibility(View.GONE);
		viewHolder.onlyone_image.setVisibility(View.GONE);

	}

	@Override
	public void onCancel(Platform arg0, int arg1) {

	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Position of the row whose image was last tapped; the DETAIL_CODE result writes back into
	 * that row.
	 */
	private int operation_index = 0;

	public void GetApplyInfo(TogetherPlayVo activityVo) {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else {
			BusinessApi busA = new BusinessApi();
			final String activityId = activityVo.getActivityId();
			Logger.v("xdyLog.Send", "获取活动报名人员列表uid:" + uid + "  activityId:"
					+ activityId);

			// onSuccess goes on only while the wait dialog shown in onStart is still showing; once
			// it has been cancelled, the reply is dropped. An empty list, "[]" or "0" still opens
			// the detail page with an empty applicant list.
			busA.ApplyListActivityAction(uid, activityId,
					new PanLvApi.ClientAjaxCallback() {

						// 启动返回
						@Override
						public void onStart() {
							super.onStart();
							// 设置等待
							getWaitDialog().setMessage("获取中...");
							Logger.v("xdyLog.Send", "获取活动报名人员列表...");
							getWaitDialog().setCanceledOnTouchOutside(false);
							// 启动等待
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Logger.v("xdyLog.Rev", "获取活动报名人员列表:" + t);
							if (getWaitDialog().isShowing()) {
								getWaitDialog().cancel();

								String data = ErrorCode.getData(
										TogetherPlayActivity.this
												.getBaseContext(), t);

								if (!TextUtils.isEmpty(data)) {
									String revString = null;
									try {
										revString = URLDecoder.decode(data,
												"utf-8");
									} catch (Exception e) {
										e.printStackTrace();
										isReving = false;
										showToast("数据异常!");
										Logger.v("xdyLog.Error", "获取活动报名人员异常");
										return;
									}
									Logger.v("xdyLog.Rev", "data:" + revString);

									List<ApplyVo> applyVoList = new ArrayList<ApplyVo>();
									if (!TextUtils.isEmpty(revString)
											&& !revString.equals("[]")) {
										if (!revString.equals("0")) {
											applyVoList = JSON.parseArray(
													revString, ApplyVo.class);
										}

									}
									/** 跳入详情页面 */
									Intent it = new Intent(
											TogetherPlayActivity.this,
											TegetherPlayDetailActicity.class);
									// The activity object goes in as a serializable extra, and the
									// detail page's result is read back with getSerializableExtra
									// in onActivityResult.
									it.putExtra("data", activityVo);
									it.putExtra("applyVoList",
											(Serializable) applyVoList);
									startActivityForResult(it, DETAIL_CODE);
								}
							}

						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().cancel();
							showToast("网络堵车，请稍后再试!");
							Logger.v("xdyLog.Rev", "获取活动报名人员列表失败");
						}
					});
		}

	}

	class MyAdapter extends ObjectBaseAdapter<TogetherPlayVo> {

		/**
		 * Unlike addList, this does not call notifyDataSetChanged; the caller must redraw.
		 */
		@Override
		public void addObject(TogetherPlayVo t) {
			lists.add(t);
		}

		@Override
		public void addList(List<TogetherPlayVo> lists) {
			// A null list is ignored, so the caller's size check stays the only end-of-data test.
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}

		}

		@Override
		public TogetherPlayVo getItem(int position) {

			return super.getItem(position);
		}

		public List<TogetherPlayVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: the holder is created once per inflated row and stored in its
			// tag.
			ViewHolder viewHolder;
			if (convertView == null) {

				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.together_play_item_layout, null);

				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			// An exception while binding is only printed, and the views not yet set keep whatever
			// a recycled row last showed.
			try {
				bindView(viewHolder, position);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/** 绑定数据 */
		private void bindView(ViewHolder viewHolder, int position) {
			// Each text field falls back to an empty string or a fixed label when its value is
			// missing, which clears leftovers from a recycled row.
			final TogetherPlayVo activityVo = getItem(position);
			// 显示头像
			viewHolder.headImg.setVisibility(View.VISIBLE);
			String tempString = activityVo.getHead();
			if (TextUtils.isEmpty(tempString)) {
				Logger.v("xdyLog.Show", "头像为空,加载默认");
				viewHolder.headImg.setImageResource(R.drawable.default_avatar);
			} else {
				Logger.v("xdyLog.Show", "头像:" + tempString);
				finalBitmap.display(viewHolder.headImg, tempString);

			}
			tempString = activityVo.getTrueName();
			if (TextUtils.isEmpty(tempString)) {
				Logger.v("xdyLog.Show", "姓名为空");
				viewHolder.userName.setText("");
			} else {
				Logger.v("xdyLog.Show", "姓名:" + tempString);
				viewHolder.userName.setText(tempString);
			}
			tempString = activityVo.getActivityName();
			if (TextUtils.isEmpty(tempString)) {
				viewHolder.activityName.setText("");
				Logger.v("xdyLog.Show", "标题为空");
			} else {
				viewHolder.activityName.setText(tempString);
				Logger.v("xdyLog.Show", "标题:" + tempString);
			}
			viewHolder.time.setText("");
			String createDate = activityVo.getCreateDate();
			if (!TextUtils.isEmpty(createDate)) {
				try {
					// Dates are reformatted from "yyyy-MM-dd hh:mm:ss" to "yyyy-MM-dd". A parse
					// failure leaves the empty text set just above.
					createDate = FormatUtil.getDate("yyyy-MM-dd hh:mm:ss",
							"yyyy-MM-dd", createDate);
					viewHolder.time.setText(createDate);
				} catch (Exception e) {
					e.printStackTrace();
					Logger.v("xdyLog.Show", "时间错误");
				}

			}
			viewHolder.txtDeadLine.setText("");
			if (!TextUtils.isEmpty(activityVo.getEndDate())) {
				try {
					viewHolder.txtDeadLine
							.setText("报名截止日期    "
									+ FormatUtil.getDate(
											"yyyy-MM-dd hh:mm:ss", "yyyy-MM-dd",
											activityVo.getEndDate()));
				} catch (Exception e) {
					viewHolder.txtDeadLine.setText("报名截止日期    ");
				}
			} else {
				viewHolder.txtDeadLine.setText("报名截止日期    ");
			}

			// The deadline and travel date both keep their label when the date is missing or
			// unparsable, so the row layout stays fixed.
			if (!TextUtils.isEmpty(activityVo.getActivityDate())) {
				try {
					viewHolder.txtTravelTime
							.setText("出行日期\n"
									+ FormatUtil.getDate(
											"yyyy-MM-dd hh:mm:ss", "yyyy-MM-dd",
											activityVo.getActivityDate()));
				} catch (Exception e) {
					viewHolder.txtTravelTime.setText("出行日期\n");
				}
			} else {
				viewHolder.txtTravelTime.setText("出行日期\n");
			}
			String typeName = activityVo.getType();

			if (TextUtils.isEmpty(typeName)) {
				viewHolder.activityType.setText("活动类型\n其他");
			} else {
				viewHolder.activityType.setText("活动类型\n" + typeName);
			}
			String cost = activityVo.getCost();
			if (TextUtils.isEmpty(cost)) {
				viewHolder.cost.setText("");
			} else {
				viewHolder.cost.setText("￥" + cost);
			}

			// The text comes from statusName, while the colour comes from the status code: 1
			// green, 4 blue, 5 gray, and 0, 2 and 3 red. An empty or unknown code replaces the
			// text with "异常" on red.
			String stateString = activityVo.getStatus();
			String stateName = activityVo.getStatusName();
			if (TextUtils.isEmpty(stateName)) {
				viewHolder.activityState.setText("异常");
			} else {
				viewHolder.activityState.setText(stateName);
			}
			if (TextUtils.isEmpty(stateString)) {
				viewHolder.activityState.setText("异常");
				viewHolder.activityState.setBackgroundColor(getResources()
						.getColor(R.color.red));
			} else if (stateString.equals("0")) {
				viewHolder.activityState.setBackgroundColor(getResources()
						.getColor(R.color.red));
			} else if (stateString.equals("1")) {
				viewHolder.activityState.setBackgroundColor(getResources()
						.getColor(R.color.green));
			} else if (stateString.equals("2")) {
				viewHolder.activityState.setBackgroundColor(getResources()
						.getColor(R.color.red));
			} else if (stateString.equals("3")) {
				viewHolder.activityState.setBackgroundColor(getResources()
						.getColor(R.color.red));
			} else if (stateString.equals("4")) {
				viewHolder.activityState.setBackgroundColor(getResources()
						.getColor(R.color.blue_bg));
			} else if (stateString.equals("5")) {
				viewHolder.activityState.setBackgroundColor(getResources()
						.getColor(R.color.gray));
			} else {
				viewHolder.activityState.setText("异常");
				viewHolder.activityState.setBackgroundColor(getResources()
						.getColor(R.color.red));
			}

			// With no total, only "召集0人" is shown. A total without a participant count shows 0
			// signed up.
			String totals = activityVo.getTotals();
			if (TextUtils.isEmpty(totals)) {
				viewHolder.counts.setText("召集0人");
			} else {
				if (TextUtils.isEmpty(activityVo.getPartakeNum())) {
					viewHolder.counts.setText("召集" + totals + "人\n已报名" + 0 + "人");
				} else {
					viewHolder.counts.setText("召集" + activityVo.getTotals()
							+ "人\n已报名" + activityVo.getPartakeNum() + "人");
				}

			}
			viewHolder.headImg.setVisibility(View.VISIBLE);
			// The first picture URL is shown, or a placeholder when the list is empty or the URL
			// is blank.
			if (activityVo.getPics().size() > 0) {
				String picUrl = activityVo.getPics().get(0).getFurl();
				if (TextUtils.isEmpty(picUrl)) {
					viewHolder.onlyone_image.setImageResource(R.drawable.u2252);
				} else {
					finalBitmap.display(viewHolder.onlyone_image, picUrl);

				}
			} else if (activityVo.getPics().size() <= 0) {
				viewHolder.onlyone_image.setImageResource(R.drawable.u2252);
			}

			// A new listener is set on every bind, so the captured position and object always
			// match the row currently shown.
			viewHolder.onlyone_image
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// 报名
							operation_index = position;
							GetApplyInfo(activityVo);
						}
					});
			// The flag is captured at bind time. On click, an empty or "false" flag sends "1" and
			// sets "true", and "true" sends "2" and sets "false". This happens before the server
			// replies, and the list redraws at once.
			final String isConcern = activityVo.getConcernFlag();
			if (TextUtils.isEmpty(isConcern)) {
				viewHolder.imgAttention.setImageResource(R.drawable.u1826);
			} else if (isConcern.equals("false")) {
				viewHolder.imgAttention.setImageResource(R.drawable.u1826);
			} else if (isConcern.equals("true")) {
				viewHolder.imgAttention.setImageResource(R.drawable.u1828);
			}
			viewHolder.imgAttention.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (TextUtils.isEmpty(isConcern)) {
						// 未关注-> 关注
						AttentionAction("1", activityVo.getActivityId());
						activityVo.setConcernFlag("true");
					} else if (isConcern.equals("false")) {
						AttentionAction("1", activityVo.getActivityId());
						activityVo.setConcernFlag("true");
					} else if (isConcern.equals("true")) {
						AttentionAction("2", activityVo.getActivityId());
						activityVo.setConcernFlag("false");
					}
					listAdapter.notifyDataSetChanged();
				}
			});
		}

	}

	public class ViewHolder {
		/**
		 * 头像
		 */
		public ImageView headImg;

		/**
		 * 姓名
		 */
		public TextView userName;
		/**
		 * 活动类型
		 */
		public TextView activityType;
		/**
		 * 活动状态
		 */
		public TextView activityState;
		/**
		 * 活动内容
		 */
		public TextView activityName;

		/**
		 * 活动图片
		 */
		public ImageView onlyone_image;
		/**
		 * 关注
		 */
		public ImageView imgAttention;
		/**
		 * 时间
		 */
		public TextView time;

		/**
		 * 参与人数
		 */
		public TextView counts;

		public TextView txtDeadLine;

		public TextView txtTravelTime;

		public TextView cost;

		/**
		 * Looks up every row view once; getView then reuses the holder through the row's tag.
		 */
		public ViewHolder(View view) {
			headImg = (ImageView) view.findViewById(R.id.play_img_head);
			userName = (TextView) view.findViewById(R.id.play_txt_name);

			activityName = (TextView) view.findViewById(R.id.play_txt_content);
			activityType = (TextView) view.findViewById(R.id.play_txt_type);
			activityState = (TextView) view.findViewById(R.id.play_status);
			onlyone_image = (ImageView) view
					.findViewById(R.id.img_together);
			imgAttention = (ImageView) view
					.findViewById(R.id.play_img_attention);

			time = (TextView) view.findViewById(R.id.play_txt_time);

			counts = (TextView) view.findViewById(R.id.play_txt_num);

			txtDeadLine = (TextView) view.findViewById(R.id.play_txt_deadline);

			txtTravelTime = (TextView) view
					.findViewById(R.id.play_txt_travel_time);

			cost = (TextView) view.findViewById(R.id.play_txt_cost2);

			// The item image is the screen width minus 5, at a 3:5 height ratio with integer
			// division. For example, width 1080 gives 1075, and 1075 / 5 * 3 = 645.
			ViewGroup.LayoutParams params = onlyone_image.getLayoutParams();
			params.width = width - 5;
			params.height = params.width / 5 * 3;
		}
	}

	/**
	 * True while an area request is in flight, so titleOnClick does not start a second one.
	 */
	private Boolean recvArea = false;

	@Override
	protected void titleOnClick() {
		super.titleOnClick();
		// The area picker opens only once an area list is stored; otherwise the user is told to
		// wait and a fetch starts if none is running.
		if (areaAction.IsExistArea()) {
			Intent it = new Intent(this, AreaInfoActivity.class);
			startActivityForResult(it, CHANGEAREAREQUEST_CODE);
		} else {
			showToast("更新地区中,请稍候再试");
			if (!recvArea) {
				GetAreaInfo();
			}
		}

	}

	/**
	 * 获取地区信息
	 */
	public void GetAreaInfo() {
		// When checkNetWork fails, nothing is sent and recvArea stays as it was.
		if (!checkNetWork()) {

		} else {
			BusinessApi busA = new BusinessApi();
			recvArea = true;
			busA.getAreaInfo(uid, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// Parse errors fall to the outer catch, which, like every other exit, clears
					// recvArea. Only a non-empty list is saved.
					try {
						String data = ErrorCode.getData(
								TogetherPlayActivity.this.getBaseContext(), t);
						if (!TextUtils.isEmpty(data)) {
							String revString = null;
							try {
								revString = URLDecoder.decode(data, "utf-8");
							} catch (Exception e) {
								e.printStackTrace();
							}
							Logger.v("xdyLog.Rev", "获取地区内容data:" + revString);
							List<AreaVo> list = JSON.parseArray(revString,
									AreaVo.class);
							if (list != null && list.size() > 0) {
								areaAction.saveAreaList(list);
							}
							recvArea = false;
						} else {
							recvArea = false;
							showToast("更新地区失败");
						}

					} catch (Exception e) {
						e.printStackTrace();
						Logger.v("xdyLog.Error", "解析data错误");
						recvArea = false;
						showToast("更新地区失败");
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					Logger.v("xdyLog.Rev", "获取地区内容失败");
					recvArea = false;
					showToast("更新地区失败");
				}
			});
		}

	}

	// 获取用户详细信息
	public void getUserInfo() {
		// This local uid shadows the field; both come from the same userInfoVo.
		String uid = userInfoVo.getUid();
		String userid = userInfoVo.getEcode();

		BusinessApi busA = new BusinessApi();
		busA.userInfoAction(uid, userid, null, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// 获取数据
				String data = ErrorCode.getData(null, t);

				if (!TextUtils.isEmpty(data)) {
					String revString = null;
					try {
						revString = URLDecoder.decode(data, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						Logger.v("xdyLog.Error", "获取用户信息异常");

						return;
					}
					Logger.v("xdyLog.Rev", "用户信息：" + revString);

					if (!TextUtils.isEmpty(revString)
							&& !revString.equals("[]")) {
						if (revString.equals("0")) {
							Logger.v("xdyLog.Rev", "获取用户信息错误");
						} else {
							// The parsed details go to the application. The area is adopted under
							// the same "000000" rule as initData, but asynchronously, so the title
							// may change after the screen is shown.
							userInfo2Vo = JSON.toJavaObject(
									JSON.parseObject(revString),
									UserInfo2Vo.class);
							application.setUserInfo2Vo(userInfo2Vo);

							if (userInfo2Vo.getArea() != null) {
								String areaName = userInfo2Vo.getArea()
										.getAreaName();
								String areaCode = userInfo2Vo.getArea()
										.getAreaCode();
								Logger.v("xdyLog.Rev", "用户areaName:" + areaName
										+ " areaCode:" + areaCode);
								if (!TextUtils.isEmpty(areaName)
										&& !TextUtils.isEmpty(areaCode)) {
									if (application.getAreaCode().equals("000000")) {// 没进入过
										application.setAreaCode(areaCode);
										application.setAreaName(areaName);
										setTitleContent("一起玩("
												+ application.getAreaName() + ")");
									}

								}
							}

						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});

	}
}
