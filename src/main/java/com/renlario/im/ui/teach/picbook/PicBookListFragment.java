/*
 * Shows a paged grid of picture books fetched from the server and marks which ones already have a
 * matching local record. onCreateView reads the arguments, builds the adapter and loads rows with
 * ismusic "1" from the local database into userList. Load-more and refresh both go through
 * getSongList, which checks network and storage, then asks PaintApi for the page starting at the
 * adapter's current count. The callback appends the parsed page, sets each book's isDown by
 * comparing its id with the local data_id values, and clears isReving so another request may
 * start.
 */
package com.renlario.im.ui.teach.picbook;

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
import com.renlario.im.ui.adapter.BookListAdapter;
import com.renlario.im.vo.teach.picbook.PicBook;
import com.renlario.im.vo.teach.picbook.PicBookVo;
import com.renlario.im.vo.teach.picbook.UserDown;

import java.util.ArrayList;
import java.util.List;

public class PicBookListFragment extends Fragment implements XStaggeredGridView.IXListViewListener {


	private XStaggeredGridView listView;
	private BookListAdapter adapter;
	private Context activity;
	private Context context;
	private View view;
	/**
	 * Offset of the next page; getSongList resets it to the adapter's item count before each
	 * request.
	 */
	private int startRecord = 0;
	/**
	 * Page size sent to the server; a reply shorter than this turns off pull-to-load.
	 */
	private int pageCount = 10;
	private int platform = 2;
	private int type = 0;
	private boolean isReving = false;
	private MyApplication application;
	private String searchVal;
	private String sid;
	private String clsId;
	
	/**
	 * Local records whose data_id is compared with book ids to set isDown; filled in initData and
	 * appended to again each time the fragment becomes visible.
	 */
	private List<UserDown> userList = new ArrayList<UserDown>();
	
	

	private String TAG = "PicBookListFragment";

	/**
	 * Both factories store platform 2, type 0 and a null searchVal; only this one stores the sid
	 * and clsId that initData passes to the adapter, the other leaves them null.
	 */
	public static Fragment getFragment (String sid,String clsId){
		PicBookListFragment fragment = new PicBookListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("platform", 2);
		bundle.putInt("type", 0);
		bundle.putString("searchVal", null); 
		bundle.putString("sid",sid);
		bundle.putString("clsId",clsId);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static Fragment getFragment (){
		PicBookListFragment fragment = new PicBookListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("platform", 2);
		bundle.putInt("type", 0);
		bundle.putString("searchVal", null); 
		fragment.setArguments(bundle);
		return fragment;
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.book_list_layout, container, false);
		// Both fields hold the same activity; context stays null until the view is created, which
		// is what setUserVisibleHint checks before touching the database or adapter.
		activity=context = getActivity();
		initData();
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {// 相当于Fragment的onResume
			Logger.e("TestData", "ChatFragment ---setUserVisibleHint---isVisibleToUser - TURE");
			if (context==null) {
				return;
			}
			try {
				// Same ismusic "1" query and copy as in initData; rows are appended to userList
				// without clearing it first.
				List<PicBook> plist = XUtilsDbFactory.createFinalDb(context,application.getUserInfoVo())
						.selector(PicBook.class).where("ismusic", "=", "1").findAll();
				UserDown down = null;
				for (PicBook picBook : plist) {
					down = new UserDown();

					down.setId(picBook.getId());
					down.setName(picBook.getName());
					down.setData_id(picBook.getData_id());
					down.setOriginal_path(picBook.getOriginal_path());
					down.setAccompany_path(picBook.getAccompany_path());
					down.setLyrics_path(picBook.getLyrics_path());
					down.setSonger(picBook.getSonger());
					down.setIsMusic(picBook.getIsMusic());
					down.setPoint(picBook.getPoint());

					userList.add(down);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Re-marks the books already shown. Example: for a book with id 42 and local data_id
			// values "7" then "42", the first pass sets isDown 0, the second sets 2 and stops, so
			// any match ends at 2. A book with id "0", or an empty userList, keeps its current
			// isDown.
			for (int i = 0; i <adapter.getCount() ; i++) {
				String values = adapter.getItem(i).getId()+"";
				
				if (userList != null && userList.size()>0 && !"0".equals(values)) {
					
					for (int j = 0; j < userList.size(); j++) {
						if (values.equals(userList.get(j).getData_id())) {	
							adapter.getItem(i).setIsDown(2);
							break;
						}
						else {
							adapter.getItem(i).setIsDown(0);
						}
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void initData() {
		// Must be set before the adapter is built and the database is queried, since both use its
		// user info.
		application = (MyApplication) getActivity().getApplication();
		listView = (XStaggeredGridView) view.findViewById(R.id.list_listView);
	
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		
		listView.setPullRefreshEnable(false);
		platform = getArguments().getInt("platform", 2);
		type = getArguments().getInt("type", 0);
		searchVal = getArguments().getString("searchVal", null);
		sid = getArguments().getString("sid");
		clsId = getArguments().getString("clsId");
		adapter = new BookListAdapter(activity,platform,type,application.getUserInfoVo().getUserId(),sid,clsId,application.getUserInfoVo());
		listView.setAdapter(adapter);
		
		// Any database or copy error is printed and swallowed, so userList keeps whatever rows
		// were added before the failure.
		try {
			List<PicBook> plist = XUtilsDbFactory.createFinalDb(context,application.getUserInfoVo())
					.selector(PicBook.class).where("ismusic", "=", "1").findAll();
			UserDown down = null;
			for (PicBook picBook : plist) {
				down = new UserDown();

				down.setId(picBook.getId());
				down.setName(picBook.getName());
				down.setData_id(picBook.getData_id());
				down.setOriginal_path(picBook.getOriginal_path());
				down.setAccompany_path(picBook.getAccompany_path());
				down.setLyrics_path(picBook.getLyrics_path());
				down.setSonger(picBook.getSonger());
				down.setIsMusic(picBook.getIsMusic());
				down.setPoint(picBook.getPoint());

				userList.add(down);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Called last, after the listener, adapter and userList are all in place.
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
		// Set once the checks below pass. It is only cleared again in the callback's onSuccess or
		// onFailure; a failed check only stops the loading.
		if (!NetworkUtils.isnetWorkAvilable(getActivity())) {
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
			Toast.makeText(activity, getResources().getString(R.string.toast_sdcard_unavailable),
					Toast.LENGTH_SHORT).show();
			stopLoad();
		} else {
			isReving = true;
			PaintApi vapi = new PaintApi();
			// Uses the count of books already shown as the offset: after two full pages of 10, the
			// next request starts at 20.
			startRecord = adapter.getCount();
			
			vapi.GetPaintListAction(activity, application.getUserInfoVo().getUserId(), type + "", searchVal, startRecord + "", pageCount + "", new callBackClass());
		}
	}

	@Override
	public void onRefresh() {
		// The network check runs before the isReving guard, so the indicators are stopped even
		// while a request is pending.
		if (!NetworkUtils.isnetWorkAvilable(activity)) {
			Toast.makeText(activity,getResources().getString(R.string.toast_network),Toast.LENGTH_SHORT).show();
			stopLoad();
			return;
		}
		
		if (isReving) {
			return;
		}
		listView.setRefreshDateTime();
		getSongList();
		
	}

	@Override
	public void onLoadMore() {
		
		if (!NetworkUtils.isnetWorkAvilable(activity)) {
			Toast.makeText(activity,getResources().getString(R.string.toast_network),Toast.LENGTH_SHORT).show();
			stopLoad();
			return;
		}
		
		if (isReving) {
			return;
		}
		getSongList();
	}
	
	private void stopLoad(){
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	class callBackClass extends PanLvApi.ClientAjaxCallback{

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			stopLoad();
			isReving = false;
			
			// An empty result or "[]" means there is nothing to add, so loading is turned off and
			// the adapter is left as it is.
			String rest = ErrorCode.getObjectData(t);
			Logger.d(TAG, rest);
			
			if (!TextUtils.isEmpty(rest) && !rest.equals("[]")) {
				List<PicBookVo> bookVos = JSON.parseArray(rest, PicBookVo.class);
				// A short page means the server has run out; for example 7 books against a page
				// size of 10 turns off further loading.
				if (bookVos.size() < pageCount) {
					listView.setPullLoadEnable(false);
				}
				
				String valuesCur;
				for (int i = 0; i < bookVos.size(); i++) {
					valuesCur = bookVos.get(i).getId()+"";
					
					// Same matching rule as in setUserVisibleHint, applied before the books reach
					// the adapter.
					if (userList!=null && userList.size()>0 && !"0".equals(valuesCur)) {
						
						for (int j = 0; j < userList.size(); j++) {
							if (valuesCur.equals(userList.get(j).getData_id())) {
								bookVos.get(i).setIsDown(2);
								break;
							}
							else {
								bookVos.get(i).setIsDown(0);
							}
						}
					}
				}
				
				adapter.addList(bookVos);
			} else { 
				listView.setPullLoadEnable(false);
				return;
			}
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// Only the indicators and the guard are reset; since the offset comes from the adapter
			// count, the next load asks for the same offset again.
			stopLoad();
			isReving = false;
		}
		
	}
	
}
