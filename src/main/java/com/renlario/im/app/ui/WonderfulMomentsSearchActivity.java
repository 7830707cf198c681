/*
 * Shows a paged, pull-to-refresh list of activities that match a search term passed in the
 * launching intent, and fills in each activity's creator profile. GetPlayList requests the next
 * page from BusinessApi, using the adapter's current row count as the offset and endTime as an
 * upper time bound, then appends the parsed ActivityVo items and calls getUserInfo for each new
 * row. getUserInfo reuses a profile already cached on MyApplication and otherwise fetches one and
 * adds it to that cache. The isReving flag stops refresh and load-more from starting a second list
 * request while one is pending. MyAdapter draws each row with the avatar, names and a badge
 * showing whether the current user launched, joined or only browsed the activity.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ActivityVo;
import com.renlario.im.vo.CreTimeVo;
import com.renlario.im.vo.GrowthFileVo;
import com.renlario.im.vo.PushCommentVo;
import com.renlario.im.vo.UserInfo2Vo;
import com.renlario.im.vo.UserInfoVo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 精彩瞬间
 */
public class WonderfulMomentsSearchActivity extends BaseActivity implements
		XListView.IXListViewListener, Handler.Callback, PlatformActionListener {
	/**
	 * Gives access to the logged-in user and to the shared cache of creator profiles that
	 * getUserInfo reads and extends.
	 */
	private MyApplication application;
	private UserInfoVo userInfoVo;
	/**
	 * Current user's id, sent with every request and compared against each activity's uid and
	 * apply list to pick the row badge.
	 */
	private String uid;

	private FinalBitmap finalBitmap;
	private XListView listView;
	private MyAdapter listAdapter;
	private View headView;
	private EditText edtInput;
	private ImageView imgSearch;
	private String input;
	/**
	 * Falls back to 1 when the intent carries no extras; here it is only logged.
	 */
	private int utype = 1;

	/**
	 * Upper time bound for list requests. While it still holds this initial value, the next
	 * non-empty page replaces it with the first item's creation time, so later pages stay anchored
	 * to that first result.
	 */
	private String endTime = "20520101000000";
	/**
	 * True from sending a list request until its callback finishes; every exit path in the
	 * callbacks sets it back to false.
	 */
	private boolean isReving = false;
	/**
	 * Offset of the page being requested; the success callback also uses it as the first row that
	 * needs a profile lookup.
	 */
	private int startRecord = 0;
	private int pageSize = 10;
	public static final int REQUEST_CODE = 11;

	/**
	 * Sent unchanged with every list request.
	 */
	private String eareCode = "000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlist_layout);

		BindView();

		// May be null when the extra is absent; the same value is used as the search argument for
		// every page.
		input = (String) getIntent().getSerializableExtra("input");

		// BindView must run first because initData attaches the adapter to listView, and
		// addLisener needs the finalBitmap and listAdapter that initData creates.
		initData();
		addLisener();
		baseInit();
	}

	List<PushCommentVo> pushCommentVoslist = new ArrayList<PushCommentVo>();

	private void BindView() {
		listView = (XListView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

	}

	private void initData() {
		try {
			// getExtras() returns null when no extras were passed, which throws here and is caught
			// to give the default of 1.
			utype = this.getIntent().getExtras().getInt("utype");
		} catch (Exception e) {
			utype = 1;
		}
		Logger.v("xdyLog.Show", "utype:" + utype);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		// Requires the application to already hold a logged-in user; the uid is cached for the
		// life of this screen.
		uid = userInfoVo.getUid();

		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new OnitemClik());
		listView.startLoadMore();
		listView.setRefreshDateTime();
	}

	private void addLisener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading is paused while the finger drags or the list flings, and resumed
				// once scrolling stops.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 空闲状态
					finalBitmap.onResume();
					// Rebinds the visible rows after loading resumes so their images are requested
					// again.
					listAdapter.notifyDataSetChanged();
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 接触屏幕拖动状态
					finalBitmap.onPause();
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// 滑屏离开后得惯性状态
					finalBitmap.onPause();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		Intent intent = new Intent(this, PlayAddActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void titleBtnRight1() {
		super.titleBtnRight();
		Intent intent = new Intent(this, PlayMyActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from the add or my-activity screens triggers a full reload: the
		// cache is flushed, endTime is reset, and rows are cleared so the next request starts at
		// offset 0.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == REQUEST_CODE) {
				finalBitmap.flushCache();
				endTime = "20520101000000";
				listAdapter.removeAll();
				listView.setPullLoadEnable(true);
				listView.startLoadMore();
				listView.setRefreshDateTime();
			}
		}
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("精彩瞬间");
	}

	@Override
	protected void titleBtnBack() {
		super.titleBtnBack();
		hideSoftKeyboard();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		// A refresh while a request is still pending is only logged; the list is not cleared.
		if (!isReving) {
			listView.setRefreshDateTime();
			getPhotoBitmap().flushCache();

			endTime = "20520101000000";
			// Clearing the adapter makes its count 0, so GetPlayList restarts from offset 0.
			// Re-enabling load-more undoes a previous end-of-data state.
			listAdapter.removeAll();
			listView.setPullLoadEnable(true);

			GetPlayList(input);
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more keeps endTime and the existing rows, so the next offset is the current row
		// count.
		if (!isReving) {
			finalBitmap.flushCache();
			GetPlayList(input);
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * 获取活动列表
	 */
	public void GetPlayList(String input) {

		// When this check fails, both spinners stop and the flag is cleared so a later pull can
		// try again.
		if (!checkNetWork()) {
			stopLoad();
			isReving = false;
			return;
		}
		// These remaining checks only show a toast and send no request.
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else if (!FileTool.isMounted()) {
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
		} else if (!FileTool.isSDCardAvailable()) {
			showToast(getResources().getString(R.string.toast_sdcard_available));
		} else {
			BusinessApi busA = new BusinessApi();

			isReving = true;
			// For example, with 20 rows already shown and pageSize 10, rows 20 through 29 are
			// requested.
			startRecord = listAdapter.getCount();
			Logger.v("xdyLog.Send", "获取活动列表" + "uid:" + uid + "  startRecord:"
					+ startRecord + "  endTime:" + endTime);
			busA.GetActivityListAction(uid, "0", "20120101000000", endTime,
					startRecord + "", pageSize + "", "1", eareCode, input,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							stopLoad();
							Logger.v("xdyLog.Rev", "获取活动列表[" + startRecord + "]:" + t);
							String revString = ErrorCode.getData(
									getBaseContext(), t);
							if (!TextUtils.isEmpty(revString)) {
								try {
									revString = URLDecoder.decode(revString,
											"utf-8");
								} catch (Exception e) {
									e.printStackTrace();
									isReving = false;
									showToast("数据异常!");
									Logger.v("xdyLog.Error", "获取活动异常");
									return;
								}
								Logger.v("xdyLog.Rev", "data:" + revString);

								// An empty string or "[]" means no more rows, so load-more is
								// turned off. The reply "0" is treated as a server error and
								// leaves load-more enabled.
								if (TextUtils.isEmpty(revString)
										|| revString.equals("[]")) {
									listView.setPullLoadEnable(false);
								} else if (revString.equals("0")) {
									Logger.v("xdyLog.Rev", "获取活动错误");
								} else {
									List<ActivityVo> addActivityVosList = new ArrayList<ActivityVo>();

									try {
										addActivityVosList = JSON.parseArray(
												revString, ActivityVo.class);
									} catch (Exception e) {
										e.printStackTrace();
										isReving = false;
										showToast("数据异常!");
										Logger.v("xdyLog.Error", "获取活动异常!");
									}
									// addList ignores null and notifies the list view after
									// appending.
									listAdapter.addList(addActivityVosList);

									// Worked example: a first item whose time is "1400000000500"
									// milliseconds gives 1400000000 + 1 = 1400000001 seconds,
									// which is formatted back as yyyyMMddHHmmss. The extra second
									// keeps that item inside the bound even though the
									// milliseconds are truncated.
									if (endTime.equals("20520101000000")
											&& listAdapter.getCount() > 0) {
										try {
											CreTimeVo cretimevo = listAdapter
													.getItem(0).getCreateTime();
											if (cretimevo != null) {
												String timeString = cretimevo
														.getTime();
												if (!TextUtils
														.isEmpty(timeString)) {
													int itime = (int) (Long
															.parseLong(timeString)
															/ 1000 + 1);
													Date endDate = new Date(
															itime * 1000L);
													endTime = new SimpleDateFormat(
															"yyyyMMddHHmmss")
															.format(endDate);
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// A short page, such as 7 items when pageSize is 10, is taken
									// as the last one.
									if (addActivityVosList.size() < pageSize) {
										listView.setPullLoadEnable(false);
									}

									int listcount = listAdapter.getCount();
									// Profiles are looked up only for rows added by this page,
									// from startRecord up to the new count.
									for (int i = startRecord; i < listcount; i++) {
										getUserInfo(i);
									}
								}
							}
							isReving = false;
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							// A network failure stops both spinners and clears the flag, but keeps
							// the rows already shown.
							stopLoad();
							isReving = false;
							showToast("网络堵车，请稍后再试!");
							Logger.v("xdyLog.Rev", "获取活动失败");
						}

					});
		}

	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfo(final int index) {
		final int curindex = index;
		// index must be a valid adapter position when this is called; the activity's createId is
		// the profile being resolved.
		final ActivityVo activityVo = listAdapter.getItem(index);
		final String createId = activityVo.getCreateId();

		// On a cache hit the cached profile is attached right away and no request is sent.
		for (UserInfo2Vo vo : application.getListUserInfo2Vos()) {
			if (createId.equals(vo.getUserId())) {
				listAdapter.getItem(curindex).setUserInfo2Vo(vo);
				listAdapter.notifyDataSetChanged();
				return;
			}
		}

		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else {
			BusinessApi busA = new BusinessApi();

			Logger.v("xdyLog.Send", "获取第" + index + "条活动的用户信息" + "  uid:" + uid
					+ "  createId:" + createId);
			busA.userInfoAction(uid, createId, null, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Logger.v("xdyLog.Rev", "获取用户信息[createId:" + createId + "]:"
							+ t);
					String revString = ErrorCode.getData(getBaseContext(), t);
					// An empty payload, "[]" or "0" leaves the row without a profile, so the
					// adapter keeps showing the default avatar.
					if (TextUtils.isEmpty(revString)) {

					} else {
						try {
							revString = URLDecoder.decode(revString, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							Logger.v("xdyLog.Error", "获取第" + curindex
									+ "条活动的用户信息异常");
							return;
						}
						Logger.v("xdyLog.Rev", "data:" + revString);
						if (TextUtils.isEmpty(revString)
								|| revString.equals("[]")) {
						} else if (revString.equals("0")) {
							Logger.v("xdyLog.Rev", "获取用户信息错误");
						} else {
							JSONObject jsonObject = JSON.parseObject(revString);
							UserInfo2Vo userInfo2Vo = JSON.toJavaObject(
									jsonObject, UserInfo2Vo.class);
							// The list may have been cleared by a refresh while this request was
							// pending, so the index is checked against the current count before it
							// is used.
							if (listAdapter.getCount() > curindex) {
								listAdapter.getItem(curindex).setUserInfo2Vo(
										userInfo2Vo);
								listAdapter.notifyDataSetChanged();
							}
							// Profiles are compared by userId so that two rows with the same
							// creator, fetched at the same time, do not add two cache entries.
							boolean isAdd = true;
							for (UserInfo2Vo vo : application
									.getListUserInfo2Vos()) {
								if (userInfo2Vo.getUserId().equals(
										vo.getUserId())) {
									isAdd = false;
									break;
								}
							}
							if (isAdd)
								application.AddUserInfo2Vo(userInfo2Vo);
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
	 * This matches only when an entry is equal to s. It returns
	 * false for an empty array.
	 */
	public static boolean isHave(String[] strs, String s) {
		// Linear scan. For example, the apply list "7,12" splits into ["7","12"], and s = "12"
		// matches on the second entry.
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].equals(s)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {

	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {

	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {

	}

	/**
	 * Returning false tells the Handler that this callback did not consume the message.
	 */
	@Override
	public boolean handleMessage(Message arg0) {
		return false;
	}

	/**
	 * Holds the ActivityVo rows in the list inherited from ObjectBaseAdapter; getCount() of that
	 * list drives paging offsets.
	 */
	class MyAdapter extends ObjectBaseAdapter<ActivityVo> {
		@Override
		public void addList(List<ActivityVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(ActivityVo t) {
			// Unlike addList, this does not notify the list view, so callers must call
			// notifyDataSetChanged themselves.
			lists.add(t);
		}

		@Override
		public ActivityVo getItem(int position) {
			return super.getItem(position);
		}

		public List<ActivityVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.wonderful_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// Resets the avatar and name first so that a recycled row does not keep the previous
			// item's values if binding fails partway.
			ViewHolderInit(viewHolder);
			Logger.v("xdyLog.Show", "------------position:" + position
					+ "------------");
			// An item whose profile has not arrived yet fails in bindView; the exception is
			// swallowed and the row shows the reset defaults.
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder, final int position,
				final View convertView) {

			final ActivityVo activityVo = getItem(position);
			String tempString = activityVo.getUserInfo2Vo().getPicAddr();
			if (TextUtils.isEmpty(tempString)) {
				Logger.v("xdyLog.Show", "头像为空,加载默认");
				viewHolder.headImg
						.setImageResource(R.drawable.default_avatar);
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

			tempString = activityVo.getName();
			if (TextUtils.isEmpty(tempString)) {
				viewHolder.activityName.setText("");
				Logger.v("xdyLog.Show", "标题为空");
			} else {
				viewHolder.activityName.setText(tempString);
				Logger.v("xdyLog.Show", "标题:" + tempString);
			}

			// Badge rules: the user's own activity gets type 1, an activity whose comma-separated
			// apply list contains uid gets type 2, and any other activity gets type 3. The type is
			// also stored on the item for later screens.
			if (activityVo.getUid().equals(uid)) {
				activityVo.setApplyType(1);
				viewHolder.myType.setImageResource(R.drawable.my_launch);
			} else {
				if (TextUtils.isEmpty(activityVo.getActivityApply())) {
					activityVo.setApplyType(3);
					viewHolder.myType.setImageResource(R.drawable.my_browse);
				} else {
					String[] applyUids = activityVo.getActivityApply().split(
							",");
					if (isHave(applyUids, uid)) {
						activityVo.setApplyType(2);
						viewHolder.myType.setImageResource(R.drawable.my_join);
					} else {
						activityVo.setApplyType(3);
						viewHolder.myType
								.setImageResource(R.drawable.my_browse);
					}
				}
			}
		}
	}

	/**
	 * Shared reset used before each bind: default avatar and empty user name.
	 */
	public static void ViewHolderInit(ViewHolder viewHolder) {
		viewHolder.headImg.setImageResource(R.drawable.default_avatar);
		viewHolder.userName.setText("");
	}

	/**
	 * Shows a list of GrowthFileVo images; tapping one opens the full image list at that image's
	 * index.
	 */
	class MultPhotoAdapter extends BaseAdapter {

		private List<GrowthFileVo> list;

		public MultPhotoAdapter(Context context, List<GrowthFileVo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageView iv;
			if (convertView == null) {
				convertView = View.inflate(WonderfulMomentsSearchActivity.this,
						R.layout.multiplephoto_item, null);
				iv = (ImageView) convertView.findViewById(R.id.ItemImage);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(iv);
			} else {
				iv = (ImageView) convertView.getTag();
			}
			// Binds the image and click handler only when position equals the parent's current
			// child count, that is, when this view is being added as the next child.
			if (parent.getChildCount() == position) {
				String urlString = list.get(position).getUrl();
				Logger.v("xdyLog.Show", position + ":" + urlString);
				try {
					finalBitmap.display(iv, urlString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int index = position;
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								WonderfulMomentsSearchActivity.this,
								WorkShowActivity.class);
						intent.putExtra("worksName", "图片");
						// The whole list is passed together with the tapped index so the next
						// screen can page through all the images.
						intent.putExtra("worksList", (Serializable) list);
						intent.putExtra("photoindex", index);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

	}

	/**
	 * Holds the single image view of a multiplephoto_item row.
	 */
	static class MultViewHolder {

		ImageView imageView;

		public static MultViewHolder getInstance(View view) {
			MultViewHolder multViewHolder = new MultViewHolder();
			multViewHolder.imageView = (ImageView) view
					.findViewById(R.id.ItemImage);
			return multViewHolder;
		}

	}

	/**
	 * Caches the row's child views once per inflated layout so getView does not call findViewById
	 * on every bind.
	 */
	static class ViewHolder {
		public ImageView headImg, myType;
		public TextView userName, activityName;
		public LinearLayout layout;
		public View line;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
			viewHolder.headImg = (ImageView) view.findViewById(R.id.headImg);
			viewHolder.userName = (TextView) view.findViewById(R.id.userName);
			viewHolder.activityName = (TextView) view
					.findViewById(R.id.activityName);
			viewHolder.myType = (ImageView) view.findViewById(R.id.img_type);
			viewHolder.line = view.findViewById(R.id.line_layout);
			return viewHolder;
		}
	}

	private class OnitemClik implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(WonderfulMomentsSearchActivity.this,
					ClassGrowthRecordDetailActivity.class);
			// The position is reduced by one before indexing the adapter, so list position 1 maps
			// to adapter item 0.
			intent.putExtra("activityVo",
					listAdapter.getItem(position - 1));
			startActivity(intent);
		}

	}

}
