/*
 * Shows the signed-in user's own picture books in a staggered grid, loaded from the server a page
 * at a time, and marks the books that are already downloaded. On view creation it reads its
 * arguments, builds the adapter and reads local MyPic rows with ismusic equal to 1 into userList,
 * then starts the list's load-more. onLoadMore and onRefresh check the network and the isReving
 * flag before getSongList, which checks storage and requests the page that starts at the adapter's
 * current count. callBackClass clears the flag, stops the loading indicators, sets the downloaded
 * marks against userList and appends the page.
 */
package com.renlario.im.ui.teach.picbook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.FileTool;
import com.torvalio.common.NetworkUtils;
import com.torvalio.db.XUtilsDbFactory;
import com.torvalio.widget.grid.XStaggeredGridView;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.adapter.MyPicBooksAdapter;
import com.renlario.im.vo.teach.picbook.MyPic;
import com.renlario.im.vo.teach.picbook.MyPicBookVo;
import com.renlario.im.vo.teach.picbook.UserDown;

import java.util.ArrayList;
import java.util.List;

public class MyPicBookListFragment extends Fragment implements XStaggeredGridView.IXListViewListener {

	private View view;
	private MyPicBooksAdapter adapter;
	private XStaggeredGridView listView;
	private Activity activity;
	private Context context;
	private MyApplication application;

	private int startRecord = 0;
	/**
	 * Page size. A reply shorter than this turns off pull-up loading.
	 */
	private int pageCount = 10;
	private int platform = 3;
	private int type = 0;
	private String searchVal;
	private String sid;
	private String clsId;
	/**
	 * Set just before a request is sent and cleared in both callbacks. While it is set, onRefresh
	 * and onLoadMore return at once, so only one request runs at a time.
	 */
	private boolean isReving = false;
	/**
	 * Filled once in initData from the local database. Server items are matched to it by data_id.
	 */
	private List<UserDown> userList = new ArrayList<UserDown>();

	private String TAG = "MyPicBookListActivity";

	/**
	 * With sid and clsId. The no-argument factory below leaves them out, so initData reads them as
	 * null.
	 */
	static Fragment getFragment(String sid, String clsId) {
		MyPicBookListFragment listFragment = new MyPicBookListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("platform", 3);
		bundle.putInt("type", 0);
		bundle.putString("searchVal", null);
		bundle.putString("sid", sid);
		bundle.putString("clsId", clsId);
		listFragment.setArguments(bundle);
		return listFragment;
	}

	static Fragment getFragment() {
		MyPicBookListFragment listFragment = new MyPicBookListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("platform", 3);
		bundle.putInt("type", 0);
		bundle.putString("searchVal", null);
		listFragment.setArguments(bundle);
		return listFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取viewPager视图view
		view = inflater.inflate(R.layout.book_list_layout, container, false);
		activity = getActivity();
		context = activity;

		initData();
		return view;
	}

	private void initData() {
		application = (MyApplication) getActivity().getApplication();
		listView = (XStaggeredGridView) view.findViewById(R.id.list_listView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		// Only pull-up loading is turned on. Pull-down refresh stays off.
		listView.setPullRefreshEnable(false);
		Bundle bundle = getArguments();
		platform = bundle.getInt("platform", 3);
		type = bundle.getInt("type", 0);
		searchVal = bundle.getString("searchVal", null);
		sid = bundle.getString("sid");
		clsId = bundle.getString("clsId");

		adapter = new MyPicBooksAdapter(activity, platform, type,
				application.getUserInfoVo().getUserId(), sid, clsId,
				application.getUserInfoVo());
		listView.setAdapter(adapter);

		// If the database read fails, the error is printed and userList keeps whatever rows were
		// already copied. No row is then marked as downloaded, but the list still loads.
		try {
			// 获取已下载的列表
			List<MyPic> myPicList = XUtilsDbFactory.createFinalDb(context,
					application.getUserInfoVo()).selector(MyPic.class).where("ismusic", "=", "1").findAll();
			for (MyPic pic : myPicList) {
				UserDown down = new UserDown();
				down.setId(pic.getId());
				down.setName(pic.getName());
				down.setData_id(pic.getData_id());
				down.setOriginal_path(pic.getOriginal_path());
				down.setAccompany_path(pic.getAccompany_path());
				down.setLyrics_path(pic.getLyrics_path());
				down.setSonger(pic.getSonger());
				down.setIsMusic(pic.getIsMusic());
				down.setPoint(pic.getPoint());
				userList.add(down);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Nothing is fetched directly in initData. The first page goes through the list's
		// load-more start.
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

	public void getSongList() {

		// The checks run in order: network, storage mounted, storage available. Each failure shows
		// a toast, stops the indicators and returns without setting isReving.
		if (!NetworkUtils.isnetWorkAvilable(getActivity())) {
			Toast.makeText(activity,
					getResources().getString(R.string.toast_network),
					Toast.LENGTH_SHORT).show();
			stopLoad();
			return;
		}
		if (!FileTool.isMounted()) {
			Toast.makeText(activity,
					getResources().getString(R.string.toast_sdcard_mounted),
					Toast.LENGTH_SHORT).show();
			stopLoad();
			return;
		}
		if (!FileTool.isSDCardAvailable()) {
			Toast.makeText(activity,
					getResources().getString(R.string.toast_sdcard_unavailable),
					Toast.LENGTH_SHORT).show();
			stopLoad();
			return;
		}

		isReving = true;
		PaintApi api = new PaintApi();
		// The offset is the number of rows already shown. After two full pages the adapter holds
		// 20, so this call asks for 10 records starting at 20.
		startRecord = adapter.getCount();
		api.GetOwnPaintListAction(
				activity,
				application.getUserInfoVo().getUserId(),
				type + "",
				searchVal,
				startRecord + "", pageCount + "", new callBackClass());
	}

	@Override
	public void onRefresh() {

		if (!NetworkUtils.isnetWorkAvilable(activity)) {
			Toast.makeText(activity,
					getResources().getString(R.string.toast_network),
					Toast.LENGTH_SHORT).show();
			stopLoad();
			return;
		}
		if (isReving)
		{
			return;
		}

		listView.setRefreshDateTime();

		getSongList();

	}

	@Override
	public void onLoadMore() {

		if (!NetworkUtils.isnetWorkAvilable(activity)) {
			Toast.makeText(activity,
					getResources().getString(R.string.toast_network),
					Toast.LENGTH_SHORT).show();
			stopLoad();
			return;
		}

		if (isReving)
		{
			return;
		}

		getSongList();

	}

	class callBackClass extends PanLvApi.ClientAjaxCallback {
		@Override
		public void onSuccess(String t) {

			super.onSuccess(t);

			try {
				// The indicators stop and the flag clears first. A later parse exception is
				// swallowed, so without this the list would stay stuck in loading.
				stopLoad();
				isReving = false;

				String object = ErrorCode.getObjectData(t);
				Logger.d(TAG, object);
				// An empty body or "[]" means no more data. Further loading is turned off and
				// nothing is appended.
				if (!TextUtils.isEmpty(object) && !object.equals("[]")) {
					List<MyPicBookVo> listAll = JSON.parseArray(object,
							MyPicBookVo.class);

					// For example, 7 items against a page size of 10 means this was the last page.
					if (listAll.size() < pageCount) {
						listView.setPullLoadEnable(false);
					}

					for (int i = 0; i < listAll.size(); i++) {

						String id = listAll.get(i).getId() + "";
						// When userList is empty, or the id is "0", isDown keeps the value parsed
						// from JSON.
						if (userList != null && userList.size() > 0) {
							if (!"0".equals(id)) {
								// Each non-match sets isDown to 0. The first match sets it to 2
								// and breaks. With data_ids "5" and "9" and id "9", the value goes
								// 0 and then 2, so it ends as 2 only if some downloaded record has
								// this id.
								for (int m = 0; m < userList.size(); m++) {
									// 判断是否下载过
									if (id.equals(userList.get(m).getData_id())) {
										listAll.get(i).setIsDown(2);
										break;
									} else {
										listAll.get(i).setIsDown(0);
									}
								}
							}
						}
					}

					adapter.addList(listAll);
				} else {
					listView.setPullLoadEnable(false);
				}

			} catch (Exception e) {
			}

		}

		/**
		 * On failure nothing is appended and the adapter count is unchanged, so the next load asks
		 * again from the same offset.
		 */
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			stopLoad();
			isReving = false;
		}

	}

	/**
	 * Stops both indicators, whichever one is running.
	 */
	private void stopLoad() {
		// 停止加载
		listView.stopLoadMore();
		listView.stopRefresh();
	}

}
