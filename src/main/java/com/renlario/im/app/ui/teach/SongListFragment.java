/*
 * Shows a paged list of books fetched from PaintApi for one user, flagging the items whose id
 * matches a locally stored download record. getFragment packs the platform, type, search value and
 * user id into the arguments. initData reads them back, builds the adapter, loads the local
 * download records once and starts the first load. Each load goes through getSongList, which asks
 * for the next pageCount items starting at the adapter's current size, and callBackClass appends
 * the parsed page. The isReving flag stops a second request from starting while one is in flight.
 */
package com.renlario.im.app.ui.teach;

import android.annotation.SuppressLint;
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
import com.renlario.im.adapter.PicBookListAdapter;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.PicBookVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.List;

@SuppressLint("NewApi")
public class SongListFragment extends Fragment implements XListView.IXListViewListener{
	
	
    private View view;
	private SideBar alaph_sideBar;
	private TextView alaph_textView;
	private PicBookListAdapter adapter ;
	
	private Context activity,context;
	private XListView listView;
	private String userId,searchVal;
    private MyApplication application;
    private UserInfoVo userInfoVo;
    
	/**
	 * Offset of the next page, recomputed from adapter.getCount() before every request; after two
	 * full pages of 10 it is 20.
	 */
	private int startRecord = 0;
	private int pageCount = 10;
	private int platform = 4;
	private int type = 1;
	/**
	 * True from the moment a request is sent until either callback runs; onRefresh and onLoadMore
	 * ignore triggers while it is set.
	 */
	private boolean isReving = false;
	
	private String TAG = "PicBookListActivity";
	
	/**
	 * Local download records for the current platform, read once in initData; null if that read
	 * threw, and then no item's download flag is changed.
	 */
	private List<UserDown> userList;
	
	/**
	 * Fixes platform 4 and type 1 with no search value; initData reads these keys back with the
	 * same defaults.
	 */
	static Fragment getFragment(String userId){
		
		Fragment myFragment = new SongListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("platform", 4);
		bundle.putInt("type", 1);
		bundle.putString("searchVal", null);
		bundle.putString("userId", userId);
		myFragment.setArguments(bundle);
		return myFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 view=inflater.inflate(R.layout.pic_book_list_layout, container, false);
		 activity = getActivity();//获取fragment关联的Activity
		 context = activity;
		 initData();
		 return view;
	}
	
	@SuppressLint("NewApi")
	private void initData(){
		
		listView = (XListView)view.findViewById(R.id.list_listView);
		alaph_sideBar = (SideBar)view.findViewById(R.id.sidebar_alaph);
		alaph_textView = (TextView)view.findViewById(R.id.txtvw_alaph);
		
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		
		Bundle bundle =getArguments();
		platform = bundle.getInt("platform",4);
		type = bundle.getInt("type",1);
		searchVal = bundle.getString("searchVal",null);
		userId = bundle.getString("userId",null);
		
		adapter = new PicBookListAdapter(activity,platform,type);
		listView.setAdapter(adapter);
		
		
		try {
			DBManager db = new DBManager(context);
			db.openDB();
			userList = db.queryDownLoad(1,platform);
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
	 * 
	 *getSongList:(获取歌库列表). <br/>
	 */

	public void getSongList(){
		
		// Each failed precondition shows its own toast and calls stopLoad so the loading indicator
		// does not stay up; isReving stays false, so the next pull can retry.
		if (!NetworkUtils.isConnected(getActivity())) {
			
			Toast.makeText(activity, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
			stopLoad();
			
		} else if (!FileTool.isMounted()) {
			
			Toast.makeText(activity,
					getResources().getString(R.string.toast_sdcard_mounted),
					Toast.LENGTH_SHORT).show();
			stopLoad();
			
		} else if (!FileTool.isSDCardAvailable()) {
			
			Toast.makeText(activity,
					getResources().getString(R.string.toast_sdcard_available),
					Toast.LENGTH_SHORT).show();
			stopLoad();
		} else {
			
			// Set before the asynchronous call so a pull during the request is ignored; both
			// callbacks clear it.
			isReving = true;
			PaintApi busA = new PaintApi();
			startRecord = adapter.getCount();
			busA.GetPaintListAction(activity,userId,type+"", searchVal, startRecord + "", pageCount + "", new callBackClass());
		}
	}
	
	
	
	
	@Override
	public void onRefresh() {
		if (!NetworkUtils.haveInternet(activity)) {
			
			Toast.makeText(activity, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
			stopLoad();
			
		}else if (!isReving) {
			listView.setRefreshDateTime();
			getSongList();
		}
	}

	@Override
	public void onLoadMore() {
		
		if (!NetworkUtils.haveInternet(activity)) {
			
			Toast.makeText(activity, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
			stopLoad();
			
		}else if (!isReving) {
			
	        getSongList();
		}
		
	}
	
	/**
	 * 停止加载和刷新
	 */
	private void stopLoad() {
		
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	
	
	class callBackClass extends PanLvApi.ClientAjaxCallback{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			
			try {
				
				// Loading is stopped and the flag cleared before parsing, so the early return on
				// empty data still leaves the list ready for another request.
				stopLoad();
				isReving = false;
				String data = ErrorCode.getData(activity, t);
				Logger.d(TAG, data);
				if (TextUtils.isEmpty(data) || data.equals("[]")) return;
				List<PicBookVo> picBookList = JSON.parseArray(data, PicBookVo.class);
				
				// A short page means the server has no more items: with pageCount 10, a page of 7
				// turns pull-to-load off.
				if(picBookList.size()<pageCount){
					
					listView.setPullLoadEnable(false);
				}
				
				for(int i=0;i<picBookList.size();i++)
				{
					String idString = picBookList.get(i).getId()+"";
					
					// Items with id "0", or any item when there are no local records, keep the
					// download flag they were parsed with. Otherwise the inner loop writes 0 for
					// each non-matching record and writes 2 and stops at the first match. The
					// result is 2 if any record's data_id equals the item id and 0 if none does.
					if(userList!=null&&userList.size()>0&&!"0".equals(idString))
					{
						for(int j=0;j<userList.size();j++)
						{
							if(idString.equals(userList.get(j).getData_id()))
							{
								picBookList.get(i).setIsDown(2);
								break;
							}else
							{
								picBookList.get(i).setIsDown(0);//初始值
							}
						}
					}
				}
				
				
				adapter.addList(picBookList);
			} catch (Exception e) {
			}
		}
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// Only the loading state is reset and nothing is added, so the next pull asks for the
			// same offset again.
			stopLoad();
			isReving = false;
			
		}

		
	}

	

}
