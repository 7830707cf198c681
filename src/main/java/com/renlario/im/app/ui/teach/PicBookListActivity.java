/*
 * Shows a paged list of picture books (type 0) or songs (any other type), requested from PaintApi
 * ten records at a time. Each returned item is marked as downloaded when its id matches a locally
 * stored download record. platform, type and searchVal come from the launching intent's extras.
 * Each page request goes through getSongList, whose callBackClass appends results to the adapter.
 * The isReving flag keeps refresh and load-more from starting a second request while one is
 * running. The search button opens SearchActivity and closes this list.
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
import com.renlario.im.adapter.PicBookListAdapter;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.app.ui.SearchActivity;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.PicBookVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 绘本列表
 */
public class PicBookListActivity extends BaseActivity implements XListView.IXListViewListener{
	private Context context;
	private PicBookListAdapter adapter;
	/**
	 * Local download records, queried once in initData for the current platform; they stay null if
	 * that query throws.
	 */
	private List<UserDown> userList;
	private String searchVal ;

	@ViewInject(id=R.id.list_listView)
	private XListView listView;
	
	@ViewInject(id=R.id.sidebar_alaph)
	private SideBar alaph_sideBar;
	
	@ViewInject(id=R.id.txtvw_alaph)
	private TextView alaph_textView;

	/**
	 * Recomputed from the adapter before each request. For example, after two full pages the
	 * adapter holds 20 items, so the next request asks for 10 records starting at 20.
	 */
	private int startRecord=0;
	private int pageCount=10;
	private String userId;
	private int platform=2;
	private int type=0;	
	private MyApplication application;
	private UserInfoVo userInfoVo;
	/**
	 * True while a request is outstanding; onRefresh and onLoadMore start nothing while it is set,
	 * and both callbacks clear it.
	 */
	private boolean isReving = false;
	private String TAG = "PicBookListActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.old_pic_book_list);
		super.baseInit();
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		// The user's ecode is sent as the user parameter of every page request.
		userId = userInfoVo.getEcode();
		context = this;
		initData();
	}
	
	
	@SuppressLint("NewApi")
	private void initData(){
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		
		// The launching intent must carry extras; the defaults cover only keys missing from them.
		Bundle bundle=getIntent().getExtras();
		platform=bundle.getInt("platform", 2);
		type=bundle.getInt("type", 0);
		searchVal = bundle.getString("searchVal", null);
		
		if(type==0){
			setTitleContent("绘本库");
		}else{
			setTitleContent("歌曲库");
		}
		setTitleRightBackgound(R.drawable.search_title);
		setBtnBack();
		
		adapter=new PicBookListAdapter(PicBookListActivity.this, platform, type);
		listView.setAdapter(adapter);
		
		//得到本地下载列表
		try {
			// The database is opened just for this one query. If anything fails, userList stays
			// null and no item gets a download mark.
			DBManager db = new DBManager(context);
			db.openDB();
			userList = db.queryDownLoad(1, platform);
			db.closeDB();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		listView.startLoadMore();//首次进入自动加载
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();	
	}
	
	
	/**
	 * 歌曲列表
	 */
	public void getSongList(){
		// Checks run in order: network, then storage mounted, then storage available. The first
		// failure shows its toast and stops the indicators without sending a request.
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));
			stopLoad();
		}else if(!FileTool.isMounted()){
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
			stopLoad();
		}else if(!FileTool.isSDCardAvailable()) {
			showToast(getResources().getString(R.string.toast_sdcard_available));
			stopLoad();
		}else{
			isReving = true;
			PaintApi paintApi=new PaintApi();
			startRecord = adapter.getCount();
			// The offset and page size are sent as strings, along with the type and the search
			// value, which may be null.
			paintApi.GetPaintListAction(this, userId, type+"", searchVal, startRecord+"",pageCount+"", new callBackClass());
		}
	}
	
	
	class callBackClass extends PanLvApi.ClientAjaxCallback {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			stopLoad();
			isReving = false;
			String data = ErrorCode.getData(getBaseContext(), response);
			Logger.d(TAG, data);
			if(!TextUtils.isEmpty(data)){
				
				List<PicBookVo> picBookList = JSON.parseArray(data, PicBookVo.class);
				// A short page means the end of the list. For example, 7 results against a page
				// size of 10 turn pull-to-load off.
				if(picBookList.size()<pageCount){
					listView.setPullLoadEnable(false);
				}
				//设置本地歌曲状态
				for (int i = 0; i < picBookList.size(); i++) {
					String song_id = picBookList.get(i).getId()+"";
					// Marking happens only when download records exist and the id is not "0". A
					// match sets isDown to 2 and ends the scan; each mismatch seen before it sets
					// 0.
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
				// Appending grows the adapter count, which becomes the offset of the next request.
				adapter.addList(picBookList);
			}
		}
		
		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// Failure only stops the indicators and clears the flag; pull-to-load stays enabled,
			// so another pull retries the same offset.
			stopLoad();
			isReving = false;
		}
	}

	@Override
	public void onRefresh() {
		//请注意这里是先检测网络,然后才去获取数据
		if (!NetworkUtils.haveInternet(this)) {
			showToast(getResources().getString(R.string.toast_network));
			stopLoad();
			return;
		}
		// Refresh reuses getSongList, whose offset comes from the adapter count, so it fetches the
		// next page rather than reloading from zero.
		if(!isReving){
			listView.setRefreshDateTime();
			getSongList();
		}
	}

	@Override
	public void onLoadMore() {
		//请注意这里是先检测网络,然后才去获取数据
		if (!NetworkUtils.haveInternet(this)) {
			showToast(getResources().getString(R.string.toast_network));
			stopLoad();
			return;
		}
		if(!isReving){
			getSongList();
		}
	}
	
	private void stopLoad(){
		// Both indicators are stopped, whichever one started the load.
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	@Override
	protected void titleBtnRight() {
		// Opens the search screen with this list's platform and type and tag 0, then finishes this
		// list.
		Intent intent=new Intent(PicBookListActivity.this, SearchActivity.class);
		Bundle b=new Bundle();
		b.putInt("platform", platform);
		b.putInt("tag",0);
		b.putInt("type", type);
		intent.putExtras(b);
		startActivity(intent);
		finish();
	}
	
}
