/*
 * Shows the signed-in user's own picture books (type 0) or songs (type 1) as a paged list.
 * Platform, type and search text come from the starting intent's extras. Each page of pageCount
 * items comes from PaintApi.GetOwnPaintListAction, starting at the number of rows the adapter
 * already holds, and callBackClass appends it. Download records read once from the local database
 * in initData are used to mark fetched items as downloaded. The isReving flag is set when a
 * request is sent and cleared in either callback, so load-more and refresh send nothing while a
 * request is pending.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.SideBar;
import com.torvalio.widget.XListView;
import com.video.android.db.DBManager;
import com.video.android.entity.UserDown;
import com.renlario.im.R;
import com.renlario.im.adapter.MyPicBooksAdapter;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.SearchActivity;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.MyPicBookVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyPicBookListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	@ViewInject(id = R.id.list_listView)
	private XListView listView;

	@ViewInject(id = R.id.sidebar_alaph)
	private SideBar alaph_sideBar;
	@ViewInject(id = R.id.txtvw_alaph)
	private TextView alaph_textView;

	/**
	 * Offset sent with each request; getSongList resets it from adapter.getCount(), so after two
	 * full pages the next request starts at 20.
	 */
	private int startRecord = 0;
	/**
	 * Page size; a reply with fewer rows than this is taken as the last page and turns off
	 * pull-to-load.
	 */
	private int pageCount = 10;

	private int platform = 3;
	private int type = 0;// 0：绘本，1：歌曲
	private String searchVal;

	private MyPicBooksAdapter adapter;
	/**
	 * True only between sending a request and either callback; onRefresh and onLoadMore do nothing
	 * while it is set.
	 */
	private boolean isReving = false;// 是否正在加载中
	private String TAG = "MyPicBookListActivity";

	private Context context;
	/**
	 * Stays null if the database query in initData throws, and then no fetched item is marked.
	 */
	private List<UserDown> userList;// 下载列表
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.old_pic_book_list);
		super.baseInit();
		application = (MyApplication) this.getApplication();
		userInfoVo = application.getUserInfoVo();
		// The user's ecode is sent as the owner id on every list request; getUserInfoVo must
		// return a non-null object here or onCreate throws.
		userId = userInfoVo.getEcode();
		context = this;

		initData();

	}

	@SuppressLint("NewApi")
	private void initData() {

		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);

		// The starting intent must carry extras, because getExtras() returns null without them and
		// the next line would throw; each missing key falls back to the default given in its call.
		Bundle bundle = getIntent().getExtras();
		platform = bundle.getInt("platform", 3);
		searchVal = bundle.getString("searchVal", null);
		type = bundle.getInt("type", 0);

		if (type == 0)
			setTitleContent("我的绘本");
		else
			setTitleContent("我的歌曲");
		setTitleRightBackgound(R.drawable.search_title);
		setBtnBack();

		adapter = new MyPicBooksAdapter(this, platform, type);
		listView.setAdapter(adapter);

		// 查询下载列表

		try {
			DBManager db = new DBManager(context);
			db.openDB();
			userList = db.queryDownLoad(1, platform);
			db.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Puts the list into its loading state once the adapter and userList are ready for the
		// first page's results.
		listView.startLoadMore();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A failed check shows a toast and stops the list's indicators without setting isReving, so a
	 * later pull can try again; a request is sent only when network, mounted storage and an
	 * available SD card all pass.
	 */
	public void getSongList() {
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
			stopLoad();
		} else if (!FileTool.isMounted()) {
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
			stopLoad();
		} else if (!FileTool.isSDCardAvailable()) {
			showToast(getResources().getString(R.string.toast_sdcard_available));
			stopLoad();
		} else {
			isReving = true;

			PaintApi busA = new PaintApi();
			// Offset equals the rows already shown, e.g. 10 after the first full page, so each new
			// page is appended after them.
			startRecord = adapter.getCount();
			busA.GetOwnPaintListAction(this, userId, type + "", searchVal,
					startRecord + "", pageCount + "", new callBackClass());
		}
	}

	/**
	 * Refresh also updates the list's refresh time, then fetches the next page by the same offset
	 * rule as load-more; it does not clear the adapter.
	 */
	@Override
	public void onRefresh() {
		if (!NetworkUtils.haveInternet(this)) {
			showToast(getResources().getString(R.string.toast_network));
			stopLoad();
		} else {
			if (!isReving) {
				listView.setRefreshDateTime();
				getSongList();
			}
		}

	}

	@Override
	public void onLoadMore() {
		if (!NetworkUtils.haveInternet(this)) {
			showToast(getResources().getString(R.string.toast_network));
			stopLoad();
		} else {
			if (!isReving) {
				getSongList();
			}
		}
	}

	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	protected void titleBtnRight() {
		Intent intent = new Intent(MyPicBookListActivity.this,
				SearchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("platform", platform);
		bundle.putInt("tag", 1);
		bundle.putInt("type", type);
		intent.putExtras(bundle);
		startActivity(intent);
		// Closing this screen lets the search screen take its place instead of stacking above it.
		finish();
	}

	class callBackClass extends PanLvApi.ClientAjaxCallback {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);

			// Indicators and the flag are reset before parsing, so they are reset even if parsing
			// below throws.
			stopLoad();
			isReving = false;
			String data = ErrorCode.getData(getBaseContext(), t);
			Logger.d(TAG, data);
			if (!TextUtils.isEmpty(data)) {

				List<MyPicBookVo> picBookList = JSON.parseArray(data,
						MyPicBookVo.class);
				// Example: 7 rows came back against a pageCount of 10, so no further pages are
				// offered.
				if (picBookList.size() < pageCount) {
					listView.setPullLoadEnable(false);
				}

				// 标记已下载的条目
				for (int i = 0; i < picBookList.size(); i++) {
					// Items with id 0, or any item when userList is null or empty, keep their
					// parsed isDown. Otherwise the inner loop writes 0 for each non-matching
					// record and stops with 2 at the first match. The end value is therefore 2 if
					// any record's data_id equals the id, and 0 if none does.
					String idString = picBookList.get(i).getId() + "";
					if (userList != null && userList.size() > 0
							&& !"0".equals(idString)) {

						for (int j = 0; j < userList.size(); j++) {
							if (idString.equals(userList.get(j).getData_id())) {
								picBookList.get(i).setIsDown(2);
								break;

							} else {
								picBookList.get(i).setIsDown(0);
							}
						}
					}

				}

				adapter.addList(picBookList);
			}
		}

		/**
		 * Clearing the flag lets the next pull send a fresh request for the same offset.
		 */
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			stopLoad();
			isReving = false;
		}
	}

}
