/*
 * A fragment form of the picture-book list, used as the first page of PicBookActivitys.
 * getFragment stores the platform, type, search value and user id as arguments, and initData reads
 * them back after the layout is inflated. Pages of ten records are requested from PaintApi through
 * getSongList, and callBackClass appends them to the adapter, marking items found among the local
 * download records. isReving keeps refresh and load-more from overlapping. The success handler
 * also skips a literal "[]" and swallows any exception thrown while handling a page.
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

/**
 * 绘本列表
 */
@SuppressLint("NewApi")
public class PicBookListFragment extends Fragment implements XListView.IXListViewListener{
	private Context context;
	private PicBookListAdapter adapter;
	private List<UserDown> userList;
	private String searchVal ;
	/**
	 * The inflated root; initData finds its child views here, so it has to run after inflation in
	 * onCreateView.
	 */
	private View view;
	
	/**
	 * Holds the same getActivity() result as context; both are set before initData runs.
	 */
	private Context activity;
	private XListView listView;

	private SideBar alaph_sideBar;

	private TextView alaph_textView;

	private int startRecord=0;
	private int pageCount=10;
	private String userId;
	private int platform=2;
	private int type=0;	
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private boolean isReving = false;
	private String TAG = "PicBookListActivity";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.pic_book_list_layout, container, false);
		activity = getActivity();
		context = activity;
		initData();
		return view;
	}

	
	/**
	 * initData reads these four keys back, so the fragment must be created here or given the same
	 * arguments. It always lists platform 2, type 0 and no search value.
	 */
	static Fragment getFragment(String ecode){
		PicBookListFragment myFragment = new PicBookListFragment();
		Bundle b = new Bundle();
		b.putInt("platform", 2);
		b.putInt("type", 0);
		b.putString("searchVal", null);
		b.putString("userId", ecode);
		myFragment.setArguments(b);
		return myFragment;
	}

	@SuppressLint("NewApi")
	private void initData(){
		listView=(XListView)view.findViewById(R.id.list_listView);
		alaph_sideBar=(SideBar)view.findViewById(R.id.sidebar_alaph);
		alaph_textView=(TextView)view.findViewById(R.id.txtvw_alaph);
		
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		
		platform=getArguments().getInt("platform", 2);
		type=getArguments().getInt("type", 0);
		searchVal = getArguments().getString("searchVal", null);
		// The user id comes from the arguments rather than from the application object.
		userId = getArguments().getString("userId", null);

		adapter=new PicBookListAdapter(activity, platform, type);
		listView.setAdapter(adapter);
		
		//得到本地下载列表
		try {
			DBManager db = new DBManager(context);
			db.openDB();
			// The download records are loaded once per view creation; if the query throws,
			// userList stays as it was and no items are marked.
			userList = db.queryDownLoad(1, platform);
			db.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		listView.startLoadMore();//首次进入自动加载
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}


	@Override
	public void onResume(){
		super.onResume();	
	}
	
	
	/**
	 * 歌曲列表
	 */
	public void getSongList(){
		// Set before the connectivity and storage checks. A failed check, onSuccess or onFailure clears it.
		isReving = true;
		if (!NetworkUtils.isConnected(getActivity())) {
			Toast.makeText(activity, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
			stopLoad();
			isReving = false;
		}else if(!FileTool.isMounted()){
			Toast.makeText(activity, getResources().getString(R.string.toast_sdcard_mounted), Toast.LENGTH_SHORT).show();
			stopLoad();
			isReving = false;
			
		}else if(!FileTool.isSDCardAvailable()) {
			Toast.makeText(activity, getResources().getString(R.string.toast_sdcard_available), Toast.LENGTH_SHORT).show();
			stopLoad();
			isReving = false;
			
		}else{
			PaintApi paintApi=new PaintApi();
			// The offset equals the number of items already shown, for example 10 after the first
			// full page.
			startRecord = adapter.getCount();
			paintApi.GetPaintListAction(activity, userId, type+"", searchVal, startRecord+"",pageCount+"", new callBackClass());
		}
	}
	
	
	class callBackClass extends PanLvApi.ClientAjaxCallback {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			// Any exception while handling the page discards that page silently. Loading has
			// already been stopped and the flag cleared before parsing starts.
			try{
				stopLoad();
				isReving = false;
				String data = ErrorCode.getData(activity, response);
				Logger.d(TAG, data);
				// Both empty data and a literal "[]" skip parsing, so such a reply neither appends
				// items nor turns off pull-to-load.
				if(!TextUtils.isEmpty(data)&&!data.equals("[]")){
					
					List<PicBookVo> picBookList = JSON.parseArray(data, PicBookVo.class);
					// Fewer than 10 items is treated as the final page, and further load-more
					// pulls are disabled.
					if(picBookList.size()<pageCount){
						listView.setPullLoadEnable(false);
					}
					//设置本地歌曲状态
					for (int i = 0; i < picBookList.size(); i++) {
						String song_id = picBookList.get(i).getId()+"";
						// Items are marked only when records exist and the id is not "0": 2 on a
						// data_id match, with 0 written for each mismatch scanned before it.
						if(userList!=null&&userList.size()>0){
							if(!"0".equals(song_id)){
								for (int j = 0; j < userList.size(); j++) {
									if(song_id.equals(userList.get(j).getData_id())){
										picBookList.get(i).setIsDown(2);
										break;
									}else{
										picBookList.get(i).setIsDown(0);
									}
								}
							}
						}
					}
					adapter.addList(picBookList);
				}
			}catch(Exception e){
			}
		}
		
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// Failure leaves pull-to-load enabled, so the same offset can be retried.
			stopLoad();
			isReving = false;
		}
	}

	@Override
	public void onRefresh() {
		//请注意这里是先检测网络,然后才去获取数据
		if (!NetworkUtils.haveInternet(activity)) {
			Toast.makeText(activity, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
			stopLoad();
			return;
		}
		// When a request is already running, only the network check runs and the pull is ignored.
		if(!isReving){
			listView.setRefreshDateTime();
			getSongList();
		}
	}

	@Override
	public void onLoadMore() {
		//请注意这里是先检测网络,然后才去获取数据
		if (!NetworkUtils.haveInternet(activity)) {
			Toast.makeText(activity, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
			stopLoad();
			return;
		}
		// The same guard stops a second page request while one is outstanding.
		if(!isReving){
			getSongList();
		}
	}
	
	private void stopLoad(){
		// Stopping both indicators covers either gesture that started the load.
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
}
