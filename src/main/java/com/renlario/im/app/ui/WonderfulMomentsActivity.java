/*
 * Shows a paged, pull-to-refresh list of activities from the business API and fills in each row's
 * creator profile. onRefresh and onLoadMore both go through GetPlayList, which appends each page
 * to MyAdapter, fixes endTime from the first loaded item and then calls getUserInfo for every new
 * row. getUserInfo reads an application-wide profile cache first and only goes to the network on a
 * miss, adding results back to that cache. The isReving flag keeps list requests from overlapping.
 * A refresh, or a RESULT_OK return from the add or "my" screens, resets endTime, clears the rows
 * and loads again.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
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
public class WonderfulMomentsActivity extends BaseActivity implements XListView.IXListViewListener,Handler.Callback,PlatformActionListener{
	/**
	 * Shared by the add screen and the "my" screen, so a RESULT_OK from either one triggers the
	 * same full reload in onActivityResult.
	 */
	public static final int REQUEST_CODE = 11;
	private XListView listView;
	private MyAdapter listAdapter;
	private FinalBitmap finalBitmap;

	private View headView;
	private EditText edtInput;
	private ImageView imgSearch;
	private String input;

	/**
	 * Upper time bound sent as yyyyMMddHHmmss. This sentinel value means no page has set a bound
	 * yet. After the first page, GetPlayList replaces it with a time just past the first row's
	 * creation, so later pages use that fixed bound until the next reset.
	 */
	private String endTime = "20520101000000";
	/**
	 * Set while a list request is in flight, and onRefresh and onLoadMore do nothing while it is
	 * true. Every exit of the request callbacks clears it again.
	 */
	private boolean isReving = false;
	/**
	 * Offset of the next page, taken from the adapter's row count just before each request. For
	 * example, after two full pages of 10 it is 20.
	 */
	private int startRecord = 0;
	private int pageSize = 10;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private String uid;
	private String areaCode;
	/**
	 * Activity type sent with each list request. It falls back to 1 only when reading the extras
	 * throws; a bundle without the key yields 0 from getInt.
	 */
	private int utype = 1;

	/**
	 * Views must be bound before initData, because initData attaches the adapter and listeners to
	 * listView.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlist_layout);
		BindView();
		initData();
		addLisener();
		baseInit();
	}

	private void BindView() {
		listView = (XListView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// 设置头布局
		headView = LayoutInflater.from(this).inflate(R.layout.search_head, null);
		listView.addHeaderView(headView);
		edtInput = (EditText) findViewById(R.id.edt_input);
		imgSearch = (ImageView) findViewById(R.id.img_search);
		input = edtInput.getText().toString();

		imgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Empty input only shows a toast. Otherwise the typed text goes to the search
				// screen as the "input" extra.
				if (TextUtils.isEmpty(edtInput.getText().toString())) {
					showToast("请输入要搜索的内容");
				} else {
					Intent intent = new Intent(WonderfulMomentsActivity.this, WonderfulMomentsSearchActivity.class);
					intent.putExtra("input", edtInput.getText().toString());
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		try {
			// getExtras() can return null, and that exception path is what selects the default of
			// 1.
			utype = getIntent().getExtras().getInt("utype");
		} catch (Exception e) {
			utype = 1;
		}
		Logger.v("xdyLog.Show", "utype:" + utype);

		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		// uid comes from the user the application already holds and is sent with every request
		// this screen makes.
		uid = userInfoVo.getUid();

		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new OnitemClik());

		listView.startLoadMore();
		listView.setRefreshDateTime();
	}

	/**
	 * 添加监听
	 */
	private void addLisener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// FinalBitmap pauses loading while the list is dragged or flung. Once scrolling
				// stops it resumes and the rows are redrawn, so images skipped during the scroll
				// get requested.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 是当屏幕停止滚动时
					finalBitmap.onResume();

					listAdapter.notifyDataSetChanged();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 滚动时
					finalBitmap.onPause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// 是当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时
					finalBitmap.onPause();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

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

	/**
	 * 销毁
	 */
	protected void onDestroy() {
		super.onDestroy();
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for REQUEST_CODE resets the list. It clears the same state as onRefresh
		// but restarts through the list's load-more path.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CODE:
				listView.setRefreshDateTime();
				finalBitmap.flushCache();
				endTime = "20520101000000";
				listAdapter.removeAll();
				listView.setPullLoadEnable(true);
				listView.startLoadMore();
				break;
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

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onRefresh() {
		// Putting the sentinel back in endTime makes the next response derive a fresh bound.
		// Clearing the adapter also makes startRecord 0, so the fetch starts from the top.
		if (!isReving) {
			listView.setRefreshDateTime();
			getPhotoBitmap().flushCache();
			endTime = "20520101000000";
			listAdapter.removeAll();
			listView.setPullLoadEnable(true);
			GetPlayList();
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	@Override
	public void onLoadMore() {
		// Keeps endTime and the current rows, so the request continues from the present row count.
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
	 * 获取精彩瞬间
	 */
	public void GetPlayList() {
		// The checks run in order and only the first failure is reported. Only the first branch
		// also stops the list indicators and clears isReving.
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
			// The offset is captured here and reused in the callback, where it marks which rows
			// are new and need getUserInfo.
			startRecord = listAdapter.getCount();
			areaCode = "000000";

			Logger.v("xdyLog.Send", "获取活动列表uid:" + uid + "  startRecord:" + startRecord + "  endTime:" + endTime);
			// Arguments in order: uid, "0", a fixed lower time bound, endTime as the upper bound,
			// offset, page size, type, area code. The numbers are sent as strings.
			busA.GetActivityListAction(uid, "0", "20120101000000", endTime, startRecord + "", pageSize + "", utype + "", areaCode, null,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							stopLoad();

							Logger.v("xdyLog.Rev", "获取活动列表[" + startRecord + "]:" + t);

							// ErrorCode.getData pulls the payload out of the response. An empty
							// payload ends the request without changing rows or paging.
							String data = ErrorCode.getData(getBaseContext(), t);
							if (TextUtils.isEmpty(data)) {
								isReving = false;
							} else {
								String revString;
								try {
									revString = URLDecoder.decode(data, "utf-8");
								} catch (Exception e2) {
									e2.printStackTrace();
									isReving = false;
									showToast("数据异常!");
									Logger.v("xdyLog.Error", "获取活动异常");
									return;
								}
								Logger.v("xdyLog.Rev", "data:" + revString);
								// An empty payload or "[]" turns off further paging. The payload
								// "0" is logged as a server error and leaves paging unchanged.
								if (!TextUtils.isEmpty(revString) && !revString.equals("[]")) {
									if (revString.equals("0")) {
										Logger.v("xdyLog.Rev", "获取活动错误");
									} else {
										List<ActivityVo> addActivityVosList = new ArrayList<ActivityVo>();
										try {
											// If parsing fails, the list stays empty, so addList
											// adds nothing and the size check below turns off
											// paging.
											addActivityVosList = JSON.parseArray(revString, ActivityVo.class);
										} catch (Exception e) {
											e.printStackTrace();
											isReving = false;
											showToast("数据异常!");
											Logger.v("xdyLog.Error", "获取活动异常!");
										}

										listAdapter.addList(addActivityVosList);

										// 首次取时间
										if (endTime.equals("20520101000000") && listAdapter.getCount() > 0) {
											try {
												CreTimeVo cretimevo = listAdapter.getItem(0).getCreateTime();
												if (cretimevo != null) {
													String timeString = cretimevo.getTime();
													if (!TextUtils.isEmpty(timeString)) {
														int itime = (int) (Long.parseLong(timeString) / 1000 + 1);
														Date endDate = new Date(itime * 1000L);
														endTime = new SimpleDateFormat("yyyyMMddHHmmss").format(endDate);
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										// A page shorter than pageSize is taken to be the last
										// one.
										if (addActivityVosList.size() < pageSize) {
											listView.setPullLoadEnable(false);
										}

										int listcount = listAdapter.getCount();
										// Resolves creators only for rows added by this response,
										// from startRecord up to the new count minus one.
										for (int i = startRecord; i < listcount; i++) {
											getUserInfo(i);
										}

									}
								} else {
									listView.setPullLoadEnable(false);
								}
								isReving = false;
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							stopLoad();
							isReving = false;
							showToast("网络堵车，请稍后再试!");
							Logger.v("xdyLog.Rev", "获取活动失败");
						}
					});
		}
	}

	/**
	 * 获得用户信息
	 * 
	 * @param index
	 */
	public void getUserInfo(int index) {
		final int curindex = index;
		ActivityVo activityVo = listAdapter.getItem(index);
		final String createId = activityVo.getCreateId();

		// Rows whose creator is already cached are filled at once and skip the network.
		List<UserInfo2Vo> infos = application.getListUserInfo2Vos();

		for (UserInfo2Vo userInfo2Vo : infos) {
			if (createId.equals(userInfo2Vo.getUserId())) {
				listAdapter.getItem(curindex).setUserInfo2Vo(userInfo2Vo);
				listAdapter.notifyDataSetChanged();
				return;
			}
		}

		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else {
			BusinessApi busA = new BusinessApi();
			Logger.v("xdyLog.Send", "获取第" + index + "条活动的用户信息  uid:" + uid + "  createId:" + createId);
			busA.userInfoAction(uid, createId, null, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Logger.v("xdyLog.Rev", "获取用户信息[createId:" + createId + "]:" + t);

					String data = ErrorCode.getData(getBaseContext(), t);
					// An empty payload is ignored, so the row keeps whatever profile it had.
					if (TextUtils.isEmpty(data)) {

					} else {
						String revString;
						try {
							revString = URLDecoder.decode(data, "utf-8");
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
							Logger.v("xdyLog.Error", "获取第" + curindex + "条活动的用户信息异常");
							return;
						}
						Logger.v("xdyLog.Rev", "data:" + revString);
						if (!TextUtils.isEmpty(revString) && !revString.equals("[]")) {
							if (revString.equals("0")) {
								Logger.v("xdyLog.Rev", "获取用户信息错误");
							} else {
								JSONObject jsonObject = JSON.parseObject(revString);
								UserInfo2Vo userInfo2Vo = JSON.toJavaObject(jsonObject, UserInfo2Vo.class);
								// The bounds check stops an out-of-range write when the rows were
								// cleared or shortened while this request was running.
								if (listAdapter.getCount() > curindex) {
									listAdapter.getItem(curindex).setUserInfo2Vo(userInfo2Vo);
									listAdapter.notifyDataSetChanged();
								}
								// Adds the profile to the application cache only if no entry with
								// that user id exists yet, so several rows with the same creator
								// do not create duplicates.
								for (UserInfo2Vo vo : application.getListUserInfo2Vos()) {
									if (userInfo2Vo.getUserId().equals(vo.getUserId())) {
										return;
									}
								}
								application.AddUserInfo2Vo(userInfo2Vo);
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
	 * Holds a row's subviews. It is stored as the row view's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		public LinearLayout layout;
		public View line;
		public ImageView headImg;
		public TextView userName;
		public TextView activityName;
		public ImageView myType;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout);
			viewHolder.headImg = (ImageView) view.findViewById(R.id.headImg);
			viewHolder.userName = (TextView) view.findViewById(R.id.userName);
			viewHolder.activityName = (TextView) view.findViewById(R.id.activityName);
			viewHolder.myType = (ImageView) view.findViewById(R.id.img_type);
			viewHolder.line = view.findViewById(R.id.line_layout);
			return viewHolder;
		}
	}

	/**
	 * True if any element equals s. An empty array gives false.
	 */
	public static boolean isHave(String strs[], String s) {
		for (int i = 0; i < strs.length; i++) {
			if (strs[i].equals(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets the avatar and name before each bind. If bindView throws early, a recycled row shows
	 * these defaults in those fields.
	 */
	public static void ViewHolderInit(ViewHolder viewHolder) {
		viewHolder.headImg.setImageResource(R.drawable.default_avatar);
		viewHolder.userName.setText("");
	}

	List<PushCommentVo> pushCommentVoslist = new ArrayList<PushCommentVo>();

	/**
	 * Rows are ActivityVo items kept in ObjectBaseAdapter's list. getUserInfo later attaches each
	 * creator's profile to its row.
	 */
	class MyAdapter extends ObjectBaseAdapter<ActivityVo> {
		public void addList(List<ActivityVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		};

		/**
		 * Unlike addList, this does not notify the list, so the caller must call
		 * notifyDataSetChanged afterwards.
		 */
		public void addObject(ActivityVo t) {
			lists.add(t);
		}

		@Override
		public ActivityVo getItem(int position) {
			return super.getItem(position);
		};

		public List<ActivityVo> getLists() {
			return lists;
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wonderful_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}

			ViewHolderInit(viewHolder);
			Logger.v("xdyLog.Show", "------------position:" + position + "------------");
			// Exceptions from bindView are caught here, so one bad row is still returned and
			// drawn.
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position, View convertView) {
			ActivityVo activityVo = getItem(position);
			String tempString;

			// 头像
			tempString = activityVo.getUserInfo2Vo().getPicAddr();
			if (TextUtils.isEmpty(tempString)) {
				Logger.v("xdyLog.Show", "头像为空,加载默认");
				viewHolder.headImg.setImageResource(R.drawable.default_avatar);
			} else {
				Logger.v("xdyLog.Show", "头像:" + tempString);
				finalBitmap.display(viewHolder.headImg, tempString);
			}

			// 姓名
			tempString = activityVo.getTrueName();
			if (TextUtils.isEmpty(tempString)) {
				Logger.v("xdyLog.Show", "姓名为空");
				viewHolder.userName.setText("");
			} else {
				Logger.v("xdyLog.Show", "姓名:" + tempString);
				viewHolder.userName.setText(tempString);
			}

			// 标题
			tempString = activityVo.getName();
			if (TextUtils.isEmpty(tempString)) {
				viewHolder.activityName.setText("");
				Logger.v("xdyLog.Show", "标题为空");
			} else {
				viewHolder.activityName.setText(tempString);
				Logger.v("xdyLog.Show", "标题:" + tempString);
			}

			// 类别 1=我发起的 2=我参加的 3=浏览
			if (activityVo.getUid().equals(uid)) {
				activityVo.setApplyType(1);
				viewHolder.myType.setImageResource(R.drawable.my_launch);
			} else if (TextUtils.isEmpty(activityVo.getActivityApply())) {
				activityVo.setApplyType(3);
				viewHolder.myType.setImageResource(R.drawable.my_browse);
			} else {
				String[] applyIds = activityVo.getActivityApply().split(",");
				if (isHave(applyIds, uid)) {
					activityVo.setApplyType(2);
					viewHolder.myType.setImageResource(R.drawable.my_join);
				} else {
					activityVo.setApplyType(3);
					viewHolder.myType.setImageResource(R.drawable.my_browse);
				}
			}
		}
	}

	private class OnitemClik implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(WonderfulMomentsActivity.this, ClassGrowthRecordDetailActivity.class);
			// Subtracts the two rows that sit ahead of the data in the list positions, one of them
			// being the search header. So the first activity is at position 2.
			intent.putExtra("activityVo", listAdapter.getItem(position - 2));
			startActivity(intent);
		}
	}

	/**
	 * Adapter for a grid of photos. getItem always returns null and getItemId always returns 0, so
	 * only getCount and getView return data.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			MultViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(WonderfulMomentsActivity.this, R.layout.multiplephoto_item, null);
				holder = MultViewHolder.getInstance(convertView);
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			} else {
				holder = (MultViewHolder) convertView.getTag();
			}
			// Binds the image and click handler only when the position equals the parent's current
			// child count. Other calls for the same position just return the view.
			if (parent.getChildCount() == position) {
				String urlString = list.get(position).getUrl();
				Logger.v("xdyLog.Show", position + ":" + urlString);
				try {
					finalBitmap.display(holder.imageView, urlString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int index = position;
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WonderfulMomentsActivity.this, WorkShowActivity.class);
						intent.putExtra("worksName", "图片");
						// The cast needs the list given to the constructor to be serializable so
						// it can travel in the intent.
						intent.putExtra("worksList", (Serializable) list);
						intent.putExtra("photoindex", index);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

	static class MultViewHolder {
		ImageView imageView;

		public static MultViewHolder getInstance(View view) {
			MultViewHolder multViewHolder = new MultViewHolder();
			multViewHolder.imageView = (ImageView) view.findViewById(R.id.ItemImage);
			return multViewHolder;
		}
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

	/**
	 * Returning false reports the message as not handled by this callback.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
