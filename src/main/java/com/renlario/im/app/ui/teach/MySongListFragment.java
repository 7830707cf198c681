/*
 * Song version of the own-list fragment: getFragment fixes platform 5 and type 1, and the same
 * adapter class, database lookup and PaintApi request are used as for picture books. initData runs
 * from onCreateView after the layout is inflated; it reads the arguments, sets up the list, loads
 * local download records and starts the first load. getSongList requests pageCount rows starting
 * after the rows already shown. callBackClass appends each parsed page after marking downloaded
 * songs. isReving is set only when a request is actually sent and is cleared in both callbacks, so
 * load-more and refresh send nothing while one is pending.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.MyPicBookVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.List;

public class MySongListFragment extends Fragment implements XListView.IXListViewListener {

	private XListView listView;

	private SideBar alaph_sideBar;
	private TextView alaph_textView;

	private int startRecord = 0;
	private int pageCount = 10;

	/**
	 * These defaults match what getFragment stores; initData overwrites both from the arguments.
	 */
	private int platform = 5;
	private int type = 1;// 0：绘本，1：歌曲
	private String searchVal;

	private MyPicBooksAdapter adapter;
	private boolean isReving = false;// 是否正在加载中
	private String TAG = "MyPicBookListActivity";

	private Context context;
	/**
	 * Null if the database read fails, which leaves all fetched songs unmarked.
	 */
	private List<UserDown> userList;// 下载列表
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private String userId;
	private Activity activity;
	private View view;

	/**
	 * userId becomes the owner id of every request, and searchVal is passed through to the request
	 * as null.
	 */
	static Fragment getFragment(String userId) {
		MySongListFragment myFragment = new MySongListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("platform", 5);
		bundle.putInt("type", 1);
		bundle.putString("searchVal", null);
		bundle.putString("userId", userId);
		myFragment.setArguments(bundle);

		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.pic_book_list_layout, container, false);
		// The host activity serves as the context for the adapter, database, toasts and requests;
		// initData relies on both it and view being set first.
		activity = getActivity();
		context = activity;
		initData();
		return view;
	}

	@SuppressLint("NewApi")
	private void initData() {
		listView = (XListView) view.findViewById(R.id.list_listView);
		alaph_sideBar = (SideBar) view.findViewById(R.id.sidebar_alaph);
		alaph_textView = (TextView) view.findViewById(R.id.txtvw_alaph);

		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);

		platform = getArguments().getInt("platform", 5);
		type = getArguments().getInt("type", 1);
		searchVal = getArguments().getString("searchVal", null);
		userId = getArguments().getString("userId", null);

		adapter = new MyPicBooksAdapter(activity, platform, type);
		listView.setAdapter(adapter);

		// 查询下载列表

		try {
			// Read once here, so songs downloaded later are not marked until the fragment's view
			// is created again.
			DBManager db = new DBManager(context);
			db.openDB();
			userList = db.queryDownLoad(1, platform);
			db.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
		}

		listView.startLoadMore();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * A failed check shows a toast and stops the indicators without touching isReving, which is
	 * raised only just before the request is sent.
	 */
	public void getSongList() {
		if (!NetworkUtils.isConnected(getActivity())) {
			Toast.makeText(activity,
					getResources().getString(R.string.toast_network),
					Toast.LENGTH_SHORT).show();
			stopLoad();
		} else if (!FileTool.isMounted()) {
			Toast.makeText(activity,
					getResources().getString(R.string.toast_sdcard_mounted),
					Toast.LENGTH_SHORT).show();
			stopLoad();
		} else if (!FileTool.isSDCardAvailable()) {
			Toast.makeText(
					activity,
					getResources().getString(R.string.toast_sdcard_available),
					Toast.LENGTH_SHORT).show();
			stopLoad();
		} else {
			isReving = true;

			PaintApi busA = new PaintApi();
			// The offset is the adapter's row count, e.g. 10 after one full page, so each reply is
			// appended after the rows already shown.
			startRecord = adapter.getCount();
			busA.GetOwnPaintListAction(activity, userId, type + "", searchVal,
					startRecord + "", pageCount + "", new callBackClass());
		}
	}

	/**
	 * Refresh stamps the refresh time and then loads the next page after the current rows; the
	 * adapter is not cleared.
	 */
	@Override
	public void onRefresh() {
		if (!NetworkUtils.haveInternet(activity)) {
			Toast.makeText(activity,
					getResources().getString(R.string.toast_network),
					Toast.LENGTH_SHORT).show();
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
		if (!NetworkUtils.haveInternet(activity)) {
			Toast.makeText(activity,
					getResources().getString(R.string.toast_network),
					Toast.LENGTH_SHORT).show();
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

	class callBackClass extends PanLvApi.ClientAjaxCallback {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// Any exception below is swallowed; stopLoad and the flag reset run first, so they
			// take effect even if parsing throws.
			try {
				stopLoad();
				isReving = false;
				String data = ErrorCode.getData(activity, t);
				Logger.d(TAG, data);
				// An empty string or a literal "[]" leaves the adapter unchanged and load-more
				// enabled.
				if (!TextUtils.isEmpty(data) && !data.equals("[]")) {

					List<MyPicBookVo> picBookList = JSON.parseArray(data,
							MyPicBookVo.class);
					// E.g. 3 songs against a pageCount of 10 means there are no more pages, so
					// pull-to-load is turned off.
					if (picBookList.size() < pageCount) {
						listView.setPullLoadEnable(false);
					}

					// 标记已下载的条目
					for (int i = 0; i < picBookList.size(); i++) {
						// An id of 0, or an empty or null userList, leaves isDown as parsed.
						// Otherwise the inner loop ends with 2 if any record's data_id matches,
						// and 0 if none does.
						String idString = picBookList.get(i).getId() + "";
						if (userList != null && userList.size() > 0
								&& !"0".equals(idString)) {

							for (int j = 0; j < userList.size(); j++) {
								if (idString
										.equals(userList.get(j).getData_id())) {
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
			} catch (Exception e) {
			}

		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			// Clearing the flag lets the next pull retry at the same offset.
			super.onFailure(t, strMsg);
			stopLoad();
			isReving = false;
		}
	}

}
