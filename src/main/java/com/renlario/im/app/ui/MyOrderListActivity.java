/*
 * Shows the signed-in user's orders in a pull-to-refresh, paged list and opens an order's details
 * when a row is tapped. The intent extra "type" filters the orders and picks the title.
 * GetOrderList asks for the next page starting at the adapter's current count, so onRefresh clears
 * the adapter first to make the same call reload from offset zero. The isReving flag is set while
 * a page request is in flight, and refresh or load-more requests made meanwhile are only logged.
 * Tapping a row fetches its details and starts the details screen for a result; a RESULT_OK reply
 * to QUEST_CODE clears and reloads the list.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.MyOrderDetailsVo;
import com.renlario.im.vo.MyOrderVo;
import com.renlario.im.vo.UserInfoVo;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;

public class MyOrderListActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Request code for the details screen; onActivityResult reloads the list only for this code
	 * together with RESULT_OK.
	 */
	public static final int QUEST_CODE = 11;
	/**
	 * True from sending a page request until its success or failure callback runs.
	 */
	private boolean isReving = false;
	private UserInfoVo userInfoVo;
	private XListView listView;
	private MyAdapter listAdapter;
	private MyApplication application;
	/**
	 * Offset sent with each page request, taken from the adapter count just before the call; after
	 * two full pages it is 12.
	 */
	private int startRecord = 0;
	/**
	 * A reply with fewer orders than this disables further loading.
	 */
	private int pageSize = 6;
	private String uid;
	private FinalBitmap finalBitmap;
	private FinalDb finalDb;
	/**
	 * Overwritten in initData by the intent extra, which may be null; the value is sent to the
	 * server as the order filter.
	 */
	private String type = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlist_layout);
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		BindView();
		initData();
		addLisener();
		baseInit();
	}

	private void BindView(){
		listView = (XListView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnableEx(true, null);
		listView.setPullRefreshEnable(true);
	}

	private void initData() {
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		finalDb = FinalFactory.createFinalDb(getBaseContext(), userInfoVo);
		uid = userInfoVo.getUid();
		type = getIntent().getStringExtra("type");
		// The adapter must be attached before loading starts, because GetOrderList reads its count
		// as the offset.
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		listView.startLoadMore();
	}

	private void addLisener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses while the list is touch-scrolled or flung and resumes when
				// it goes idle, after which the rows are redrawn.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					finalBitmap.onPause();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					finalBitmap.onResume();
					// notifyDataSetChanged()刷新数据
					listAdapter.notifyDataSetChanged();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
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
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The cache flush, clearing and re-enabling of load-more make the following load start
		// again from offset 0.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case QUEST_CODE:
				finalBitmap.flushCache();
				listAdapter.removeAll();
				listView.setPullLoadEnableEx(true, null);
				listView.startLoadMore();
				listView.setRefreshDateTime();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void initTitle() {
		// "1" shows the pending-payment title and "2" the completed title; null, empty, "0" or any
		// other value shows the all-orders title.
		if (TextUtils.isEmpty(type) || type.equals("0")) {
			setTitleContent("全部订单");
		}else if (type.equals("1")) {
			setTitleContent("待付款订单");
		}else if (type.equals("2")) {
			setTitleContent("已完成订单");
		}else {
			setTitleContent("全部订单");
		}
		setBtnBack();
	}

	protected void baseInit() {
		super.baseInit();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * addList appends a whole page and redraws, while addObject appends one order without
	 * notifying the list.
	 */
	class MyAdapter extends ObjectBaseAdapter<MyOrderVo> {

		public void addList(List<MyOrderVo> lists) {
			// A null page is ignored.
			if (null != lists) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}

		@Override
		public void addObject(MyOrderVo t) {
			lists.add(t);
		}

		@Override
		public MyOrderVo getItem(int position) {
			return super.getItem(position);
		}

		public List<MyOrderVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the holder stored in its tag; a new row inflates myorder_item
			// and stores a fresh holder.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.myorder_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// Clearing first keeps a recycled row from showing the previous order's text when a
			// field is skipped, such as an empty or unparsable create time.
			ViewHolderInit(viewHolder);
			Logger.v("xdyLog.Show", "------------" + "position:" + position + "------------");
			// Binding errors are printed and the row is still returned, so one bad order does not
			// stop the list from drawing.
			try {
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@SuppressLint("SimpleDateFormat")
		private void bindView(ViewHolder viewHolder, int position, View convertView) {
			final MyOrderVo myOrderVo = getItem(position);
			String tempString = null;
			tempString = myOrderVo.getCreateTime();
			// The create time arrives as yyyyMMddHHmmss and is shown as yyyy-MM-dd HH:mm:ss; if it
			// is empty or fails to parse, the field stays blank.
			if (!TextUtils.isEmpty(tempString)) {
				Date curDate;
				try {
					curDate = new SimpleDateFormat("yyyyMMddHHmmss").parse(tempString);
					String curDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(curDate);
					viewHolder.orderCreateTime.setText(curDateString);
				} catch (ParseException e) {
					e.printStackTrace();
					Logger.v("xdyLog.Show", "时间错误");
				}
			} else {
				Logger.v("xdyLog.Show", "时间为空");
			}
			viewHolder.orderName.setText(myOrderVo.getName());
			viewHolder.orderMoney.setText(myOrderVo.getAmount() + "元");
			// Order type "1" shows as pending in orange and "2" as completed in black; empty or
			// any other value shows as abnormal in red.
			tempString = myOrderVo.getOrderType();
			if (TextUtils.isEmpty(tempString)) {
				viewHolder.orderState.setText("异常");
				viewHolder.orderState.setTextColor(getResources().getColor(R.color.red));
			}else if (tempString.equals("1")) {
				viewHolder.orderState.setTextColor(0xfffc9e17);
				viewHolder.orderState.setText("待付款");
			}else if (tempString.equals("2")) {
				viewHolder.orderState.setTextColor(getResources().getColor(R.color.black));
				viewHolder.orderState.setText("已完成");
			}else {
				viewHolder.orderState.setText("异常");
				viewHolder.orderState.setTextColor(getResources().getColor(R.color.red));
			}
			// The remark field prefers the student name and falls back to the order remark.
			if (!TextUtils.isEmpty(myOrderVo.getStuName())) {
				viewHolder.orderRemark.setText(myOrderVo.getStuName());
			}else {
				viewHolder.orderRemark.setText(myOrderVo.getRemark());
			}
			// The listener is set again on every bind, so a recycled row opens the order it
			// currently shows.
			viewHolder.reLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击跳转到订单详情
					GetApplyInfo(myOrderVo);
				}
			});
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		getPhotoBitmap().flushCache();
		// Outside a request, the list is cleared and load-more re-enabled before fetching, so the
		// offset becomes 0.
		if (!isReving) {
			listView.setRefreshDateTime();
			listAdapter.removeAll();
			listView.setPullLoadEnableEx(true, null);
			GetOrderList();
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	@Override
	public void onLoadMore() {
		finalBitmap.flushCache();
		if (!isReving) {
			GetOrderList();
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	/**
	 * Both the header and footer indicators are stopped, since either a refresh or a load-more may
	 * have started the request.
	 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * 订单更新
	 */
	public void GetOrderList() {
		// Without a network no request is sent; the indicators stop and the flag is cleared.
		if (!checkNetWork()) {
			stopLoad();
			isReving = false;
		} else {
			BusinessApi busA = new BusinessApi();
			isReving = true;
			// The offset equals the orders already shown; after one full page it is 6, so the
			// server is asked for orders from the seventh on.
			startRecord = listAdapter.getCount();
			busA.GetOrderListAction(uid, type, null, null, startRecord + "", pageSize + "", new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The flag is cleared and the indicators stopped before parsing, so a parse
					// error cannot leave further loads blocked.
					stopLoad();
					isReving = false;
					try {
						// An empty payload ends handling with no change to the list.
						String data = ErrorCode.getData(getBaseContext(), t);
						if (!TextUtils.isEmpty(data)) {
							String revString = null;
							try {
								revString = URLDecoder.decode(data, "utf-8");
							} catch (Exception e) {
								e.printStackTrace();
								showToast("数据异常!");
								Logger.v("xdyLog.Error", "获取订单列表异常");
								return;
							}
							Logger.v("xdyLog.Rev", "data:" + revString);
							// "0" is a server-side error and is only logged; an empty reply or
							// "[]" means nothing more, and the footer shows the no-orders text if
							// the list is empty, otherwise the all-loaded text.
							if (!TextUtils.isEmpty(revString) && !revString.equals("[]")) {
								if (revString.equals("0")) {
									Logger.v("xdyLog.Rev", "获取订单列表错误");
								}else {
									List<MyOrderVo> lists = new ArrayList<MyOrderVo>();
									lists = JSON.parseArray(revString, MyOrderVo.class);
									if (lists.size() > 0) {
										listAdapter.addList(lists);
									}
									// With 4 orders returned the list grows by 4 and loading
									// stops; with exactly 6 it stays enabled, and the next request
									// gets "[]".
									if (lists.size() < pageSize) {
										listView.setPullLoadEnableEx(false, getBaseContext().getString(R.string.load_all_his));
									}
								}
							} else {
								if (listAdapter.getCount() == 0) {
									listView.setPullLoadEnableEx(false, "亲,您还没有相关订单");
								} else {
									listView.setPullLoadEnableEx(false, getBaseContext().getString(R.string.load_all_his));
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.v("xdyLog.Error", "解析data错误");
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					stopLoad();
					isReving = false;
					showToast("网络堵车，请稍后再试!");
					Logger.v("xdyLog.Rev", "获取订单列表失败");
				}
			});
		}
	}


	/**
	 * 获取订单详情
	 */
	public void GetApplyInfo(final MyOrderVo myOrderVo) {
		// This checks NetworkUtils directly and only shows a toast when offline; no dialog is
		// opened.
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else {
			BusinessApi busA = new BusinessApi();
			String orderCode = myOrderVo.getOrderCode();
			busA.GetOrderDetailsAction(uid, orderCode, new PanLvApi.ClientAjaxCallback() {
				@Override
				public void onStart() {
					super.onStart();
					// The wait dialog is shown when the request starts and cannot be closed by
					// touching outside it.
					getWaitDialog().setMessage("获取中...");
					Logger.v("xdyLog.Send", "获取订单详情...");
					getWaitDialog().setCanceledOnTouchOutside(false);
					getWaitDialog().show();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					// The reply is handled only while the dialog is still showing; if it was
					// closed another way, the result is dropped.
					if (getWaitDialog().isShowing()) {
						getWaitDialog().cancel();
						String data = ErrorCode.getData(getBaseContext(), t);
						if (!TextUtils.isEmpty(data)) {
							String revString = null;
							try {
								revString = URLDecoder.decode(data, "utf-8");
							} catch (Exception e) {
								e.printStackTrace();
								showToast("数据异常!");
								Logger.v("xdyLog.Error", "获取订单详情异常");
								return;
							}
							Logger.v("xdyLog.Rev", "data:" + revString);
							// Empty, "[]" and "0" are all treated as having no details.
							if (!TextUtils.isEmpty(revString) && !revString.equals("[]") && !revString.equals("0")) {
								MyOrderDetailsVo myOrderDetailsVo = new MyOrderDetailsVo();
								myOrderDetailsVo = JSON.parseObject(revString,	MyOrderDetailsVo.class);
								Intent intent = new Intent(MyOrderListActivity.this, MyOrderDetailsActivity.class);
								intent.putExtra("myOrderDetailsVo", myOrderDetailsVo);
								// The parsed details travel whole in the intent, and the screen's
								// result returns to onActivityResult under QUEST_CODE.
								startActivityForResult(intent, QUEST_CODE);
							} else {
								showToast("数据异常,请稍候再试!");
							}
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
	/**
	 * Only the five text fields are blanked; the image and the click listener are left as they
	 * were.
	 */
	public static void ViewHolderInit(ViewHolder viewHolder) {
		viewHolder.orderCreateTime.setText("");
		viewHolder.orderName.setText("");
		viewHolder.orderMoney.setText("");
		viewHolder.orderState.setText("");
		viewHolder.orderRemark.setText("");
	}

	/**
	 * Looks up a row's views once when the row is inflated, so getView does not search the layout
	 * again on reuse.
	 */
	static class ViewHolder {
		public ImageView imageView;
		public TextView orderCreateTime;
		public RelativeLayout reLayout;
		public TextView orderName,orderMoney,orderState,orderRemark;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.orderCreateTime = (TextView) view.findViewById(R.id.orderCreateTime);
			viewHolder.reLayout = (RelativeLayout) view.findViewById(R.id.relayout);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
			viewHolder.orderName = (TextView) view.findViewById(R.id.orderName);
			viewHolder.orderMoney = (TextView) view.findViewById(R.id.orderMoney);
			viewHolder.orderState = (TextView) view.findViewById(R.id.orderState);
			viewHolder.orderRemark = (TextView) view.findViewById(R.id.orderRemark);
			return viewHolder;
		}
	}
}
