/*
 * Lists the current user's saved invoice titles in a paged, pull-to-refresh XListView, and opens
 * screens to add or edit them. A header row starts the add screen, and initData takes the uid from
 * the application's user info before the first load. GetPlayList asks for up to pageSize entries,
 * starting at the adapter's current count, and its callback appends the parsed objects to
 * MyAdapter. Titles come back as GeneralAddressVo objects, and their text is read from the address
 * field. isReving blocks overlapping requests, and a RESULT_OK from either child screen clears the
 * list and reloads it.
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
 * 常用发票抬头
 * 
 */
public class GeneralInvoiceActivity extends BaseActivity implements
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
	 * Set while a page request is running; refresh and load-more start no request while it is
	 * true, and every callback path below resets it.
	 */
	private boolean isReving = false;
	/**
	 * Offset of the first record to request, copied from the adapter's item count just before each
	 * call.
	 */
	private int startRecord = 0;
	/**
	 * Largest page requested; a shorter page ends load-more.
	 */
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlist_layout);
		// BindView has to come first, because initData attaches the adapter to the listView found
		// there.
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
		headView = LayoutInflater.from(this).inflate(
				R.layout.add_general_head, null);
		listView.addHeaderView(headView);
		// 头部视图尚未挂到窗口上，需在头部视图内查找
		TextView headTv = (TextView) headView.findViewById(R.id.head_tv);
		// The shared add-header layout gets an invoice-specific label in place of its default
		// text.
		headTv.setText("新增常用发票");
		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GeneralInvoiceActivity.this,
						AddGeneralInvoiceActivity.class);
				// The edit screen uses the same REQUEST_CODE, so a result from either one triggers
				// the reload.
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
	}

	private void initData() {
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		// A missing user info object would make getUid throw here and abort onCreate.
		uid = userInfoVo.getUid();
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		// The adapter is empty here, so the first request starts at record 0.
		listView.startLoadMore();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK reloads; a cancelled child screen leaves the list unchanged.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == REQUEST_CODE) {
				// Clearing makes the next request start at record 0, and re-enabling load-more
				// undoes any end-of-list state.
				listAdapter.removeAll();
				listView.setPullLoadEnable(true);
				listView.startLoadMore();
			}
		}
	}

	@Override
	protected void initTitle() {
		setBtnBack();// 显示后退键
		setTitleContent("常用发票抬头");// 设置标题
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
		// No message is handled; false is returned for all of them.
		return false;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		// A pull-to-refresh while a request is running is ignored and only logged.
		if (!isReving) {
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
		// Only a checkNetWork failure stops the loading indicators and clears isReving; the later
		// checks only show a toast and return.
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
		// Example: after one full page of 10 rows, the next request starts at record 10.
		startRecord = listAdapter.getCount();
		// The third argument is "2" here, and the paging arguments are the same as in the address
		// screen.
		busA.getUseAddr(uid, null, "2", startRecord + "", pageSize + "",
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// 刷新停止
						stopLoad();
						// An empty result from ErrorCode.getData ends the call with the list
						// untouched.
						t = ErrorCode.getData(getBaseContext(), t);
						if (TextUtils.isEmpty(t)) {
							isReving = false;
							return;
						}
						String revString = "";
						try {
							// The payload is URL-encoded UTF-8 and is decoded before JSON parsing.
							revString = URLDecoder.decode(t, "utf-8");
						} catch (Exception e) {
							e.printStackTrace();
							isReving = false;
							showToast("数据异常!");
							return;
						}
						// An empty string or an empty JSON array means there are no further
						// records, so load-more is turned off.
						if (TextUtils.isEmpty(revString)
								|| revString.equals("[]")) {
							listView.setPullLoadEnable(false);
							isReving = false;
							return;
						} else {
							// A payload of "0" adds no rows and keeps load-more on.
							if (!revString.equals("0")) {
								List<GeneralAddressVo> addActivityVosList = new ArrayList<GeneralAddressVo>();
								try {
									// When parsing throws, the empty ArrayList remains, so nothing
									// is added and the size check turns load-more off.
									addActivityVosList = JSON.parseArray(
											revString, GeneralAddressVo.class);
								} catch (Exception e) {
									e.printStackTrace();
									isReving = false;
									showToast("数据异常!");
									Logger.v("xdyLog.Error", "获取活动异常!");
								}
								listAdapter.addList(addActivityVosList);
								// Example: 4 entries returned with pageSize 10 means the last page
								// has been reached.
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
						// Loaded rows are kept on failure, and load-more stays as it was, so a
						// retry is possible.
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
			// A null list is skipped; otherwise the entries are appended and the list is redrawn.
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
			// No notifyDataSetChanged is called here, so the list is not redrawn by this call.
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
			// Returns the inherited lists field itself rather than a copy.
			return lists;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			// 判断convertView是否为空
			if (convertView != null) {
				// Reused rows keep their ViewHolder in the tag, which avoids repeating
				// findViewById.
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.general_invoice_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			// An exception while binding is caught, so a reused row keeps its previous text
			// instead of failing getView.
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
			if (!TextUtils.isEmpty(geAddVo.getType())
					&& geAddVo.getType().equals("1")) {
				// Type "1" marks the default title and appends a marker to the text; an empty type
				// or any other value shows the title alone.
				viewHolder.tvName.setText(geAddVo.getAddress() + "( 默认发票抬头)");
			} else {
				viewHolder.tvName.setText(geAddVo.getAddress());
			}
		}
	}

	static class ViewHolder {
		public TextView tvName;

		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			// The invoice row layout has one text view, looked up once for each newly inflated
			// row.
			viewHolder.tvName = (TextView) view
					.findViewById(R.id.invoice_name);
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
			Intent intent = new Intent(GeneralInvoiceActivity.this,
					UpdateGeneralInvoiceActivity.class);
			// The click position is reduced by 2, so position 2 maps to adapter item 0. That item
			// is sent to the edit screen in the "data" extra.
			intent.putExtra("data", listAdapter.getItem(position - 2));
			startActivityForResult(intent, REQUEST_CODE);
		}

	}

}
