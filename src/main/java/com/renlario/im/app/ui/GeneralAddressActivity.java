/*
 * Shows the signed-in user's saved delivery addresses in a paged, pull-to-refresh XListView, and
 * opens screens to add or edit them. onCreate binds the list and a clickable header row, then
 * initData reads the uid from the application's user info and starts the first load. GetPlayList
 * asks for one page of up to pageSize entries, starting at the adapter's current count, and its
 * callback appends the parsed GeneralAddressVo items to MyAdapter. The isReving flag stops refresh
 * and load-more from starting overlapping requests. When an add or edit screen returns RESULT_OK,
 * the list is cleared and reloaded from the start.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.GeneralAddressVo;
import com.renlario.im.vo.UserInfoVo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 常用收货地址
 * 
 */
public class GeneralAddressActivity extends BaseActivity implements
		XListView.IXListViewListener, Handler.Callback {
	/* 发起的请求码 */
	public static final int REQUEST_CODE = 11;
	private XListView listView;
	private View headView;
	private MyAdapter listAdapter;
	// 获取当前的数据Application对象
	private MyApplication application;
	private UserInfoVo userInfoVo;

	/**
	 * Id of the current user, sent with every page request; it is set once in initData.
	 */
	private String uid;
	/**
	 * True while a page request is running; onRefresh and onLoadMore start no new request while it
	 * is set, and every callback path of GetPlayList clears it.
	 */
	private boolean isReving = false;
	/**
	 * Offset of the first record to request, taken from the adapter's item count just before each
	 * request.
	 */
	private int startRecord = 0;
	/**
	 * Largest page the server is asked for; a page with fewer entries than this turns load-more
	 * off.
	 */
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlist_layout);
		// BindView must run before initData, because initData sets the adapter on the listView
		// found here.
		BindView();
		initData();
		/**
		 * 基本信息初始化完成执行
		 */
		baseInit();
	}

	private void BindView() {
		listView = (XListView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(new itemClick());
		// The header, inflated with no parent, becomes the first list row and works as the
		// add-address button.
		headView = LayoutInflater.from(this).inflate(
				R.layout.add_general_head, null);
		listView.addHeaderView(headView);
		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GeneralAddressActivity.this,
						AddGeneralAddressActivity.class);
				// The edit screen uses the same REQUEST_CODE, so onActivityResult reloads after
				// either screen.
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
	}

	private void initData() {
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		// getUserInfoVo must return a user here, or getUid throws and onCreate fails.
		uid = userInfoVo.getUid();
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		// The adapter is still empty at this point, so the first request starts at record 0.
		listView.startLoadMore();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful add or edit causes a reload; a cancelled screen leaves the list as it
		// is.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == REQUEST_CODE) {
				// Clearing first makes the next request start at record 0, and turning load-more
				// back on undoes any earlier end-of-list state.
				listAdapter.removeAll();
				listView.setPullLoadEnable(true);
				listView.startLoadMore();
			}
		}
	}

	@Override
	protected void initTitle() {
		setBtnBack();// 显示后退键
		setTitleContent("常用地址");// 设置标题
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
	public boolean handleMessage(Message msg) {
		// Returns false for every message, so this callback handles none of them.
		return false;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		// A pull-to-refresh during a running request is ignored and only logged.
		if (!isReving) {
			// Emptying the adapter resets the next startRecord to 0.
			listAdapter.removeAll();
			listView.setPullLoadEnable(true);
			GetPlayList();
		} else {
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReving) {
			GetPlayList();
		}
	}

	/** 刷新停止 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/** 接口请求 */
	public void GetPlayList() {
		// The checks run in order. Only a checkNetWork failure stops the list's loading indicators
		// and clears isReving; the other failures just show a toast.
		if (!checkNetWork()) {
			this.stopLoad();
			isReving = false;
			return;
		} else if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
			return;
		} else if (!FileTool.isMounted()) {
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
			return;
		} else if (!FileTool.isSDCardAvailable()) {
			showToast(getResources()
					.getString(R.string.toast_sdcard_available));
			return;
		}
		BusinessApi busA = new BusinessApi();
		isReving = true;
		// Example: with 20 rows loaded, the request asks for at most 10 records starting at 20.
		startRecord = listAdapter.getCount();
		// The third argument is "1" here; the invoice screen passes "2" to the same call.
		busA.getUseAddr(uid, null, "1", startRecord + "", pageSize + "",
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// 刷新停止
						stopLoad();
						// The response is replaced by what ErrorCode.getData returns; an empty
						// result ends the call and leaves the list unchanged.
						t = ErrorCode.getData(getBaseContext(), t);
						if (TextUtils.isEmpty(t)) {
							isReving = false;
							return;
						}
						String revString = "";
						try {
							// The payload is URL-encoded UTF-8 text and must be decoded before
							// JSON parsing.
							revString = URLDecoder.decode(t, "utf-8");
						} catch (Exception e) {
							e.printStackTrace();
							isReving = false;
							showToast("数据异常!");
							return;
						}
						// An empty decoded string or an empty JSON array means there are no more
						// records, so load-more is turned off.
						if (TextUtils.isEmpty(revString)
								|| revString.equals("[]")) {
							listView.setPullLoadEnable(false);
							isReving = false;
							return;
						} else {
							// A payload of "0" adds nothing and leaves load-more on.
							if (!revString.equals("0")) {
								List<GeneralAddressVo> addActivityVosList = new ArrayList<GeneralAddressVo>();
								try {
									// If parsing throws, the list stays the empty ArrayList, so
									// addList adds nothing and the size check below turns
									// load-more off.
									addActivityVosList = JSON.parseArray(
											revString, GeneralAddressVo.class);
								} catch (Exception e) {
									e.printStackTrace();
									isReving = false;
									showToast("数据异常!");
									Logger.v("xdyLog.Error", "获取活动异常!");
								}
								listAdapter.addList(addActivityVosList);
								// Example: a page of 7 entries with pageSize 10 marks the end of
								// the list.
								if (addActivityVosList.size() < pageSize) {
									listView.setPullLoadEnable(false);
								}
							}
						}
						isReving = false;
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// A failure keeps the rows already loaded and leaves load-more as it was,
						// so the user can pull again to retry.
						stopLoad();
						isReving = false;
						showToast("网络堵车，请稍后再试!");
					}

				});

	}

	// 列表适配器
	class MyAdapter extends ObjectBaseAdapter<GeneralAddressVo> {
		/**
		 * 往适配器加数据并刷新
		 * 
		 * @param lists
		 */
		public void addList(List<GeneralAddressVo> lists) {
			// A null list is ignored; otherwise the items are appended in server order and the
			// view is redrawn.
			if (null != lists) {
				getLists().addAll(lists);
				this.notifyDataSetChanged();
			}
		}

		/**
		 * 增加单个对象
		 * 
		 * @param musicVo
		 */
		public void addObject(GeneralAddressVo musicVo) {
			// Adds the item without calling notifyDataSetChanged, so this call alone does not
			// redraw the list.
			lists.add(musicVo);
		}

		/**
		 * 获取某个元素
		 */
		public GeneralAddressVo getItem(int position) {
			return super.getItem(position);
		}

		/**
		 * 获取数据
		 */
		public List<GeneralAddressVo> getLists() {
			// Returns the inherited lists field itself, not a copy.
			return lists;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// 判断convertView是否为空
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.general_address_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// A binding error is caught so that getView still returns a row; a reused row then
			// keeps its earlier text.
			try {
				// 绑定视图
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, int position,
				View convertView) {
			// 获取当前对象
			GeneralAddressVo geAddVo = getItem(position);
			// 设置视图
			viewHolder.tvAddress.setText(geAddVo.getAddress());
			viewHolder.tvCode.setText(geAddVo.getPostcode());
			viewHolder.tvName.setText(geAddVo.getName());
			// Type "1" marks the default address and appends a marker to the phone text; an empty
			// type or any other value shows the phone alone.
			if (!TextUtils.isEmpty(geAddVo.getType())
					&& geAddVo.getType().equals("1")) {
				viewHolder.tvPhone.setText(geAddVo.getPhone() + "( 默认地址)");
			} else {
				viewHolder.tvPhone.setText(geAddVo.getPhone());
			}
		}
	}

	static class ViewHolder {
		public TextView tvName;
		public TextView tvPhone;
		public TextView tvAddress;
		public TextView tvCode;

		/**
		 * Looks up the four text views once for each newly inflated row layout.
		 */
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) view.findViewById(R.id.general_name);
			viewHolder.tvPhone = (TextView) view
					.findViewById(R.id.general_phone);
			viewHolder.tvAddress = (TextView) view
					.findViewById(R.id.general_address);
			viewHolder.tvCode = (TextView) view.findViewById(R.id.general_code);
			return viewHolder;
		}
	}

	/**
	 * Item点击事件
	 * 
	 */
	class itemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			Intent intent = new Intent(GeneralAddressActivity.this,
					UpdateAddGeneralAddressActivity.class);
			// The click position is reduced by 2 before the lookup, so position 2 opens adapter
			// item 0. The chosen GeneralAddressVo goes to the edit screen in the "data" extra.
			intent.putExtra("data", listAdapter.getItem(position - 2));
			startActivityForResult(intent, REQUEST_CODE);
		}

	}

}
