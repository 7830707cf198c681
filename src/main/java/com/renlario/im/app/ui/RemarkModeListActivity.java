/*
 * Shows a paged, pull-to-refresh list of remark templates fetched for the current user, and
 * returns the tapped template's text to the caller as the activity result. onCreate registers this
 * activity as the XListView listener, starts the first request, then baseInit creates and attaches
 * the adapter. The request callback appends each parsed page to the adapter and turns pull-to-load
 * on or off depending on how many rows came back. The isReving flag and currPage are shared by
 * onRefresh, onLoadMore and the callbacks, so a new request is only started when none is running
 * and each request begins at currPage times pageSize.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ModelVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class RemarkModeListActivity extends BaseActivity implements
XListView.IXListViewListener{

	private MyApplication application;
	private UserInfoVo userInfoVo;
	private String uid;
	private XListView listView;
	MyAdapter listAdapter;
	
	/**
	 * True while a request is in flight; onRefresh and onLoadMore only log and return while it is
	 * set, and every finished branch of the callbacks clears it.
	 */
	private boolean isReving = false;
	/**
	 * Zero-based page index; the request offset is currPage * pageSize.
	 */
	private int currPage = 0;
	/**
	 * Rows per request; a page shorter than this is treated as the last one.
	 */
	private int pageSize = 8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlist_layout);
		listView = (XListView) findViewById(R.id.listView);
		
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		Logger.v("xdyLog.Show", "当前uid:"+uid);
		init();
		getRemarkModeInfo();
		baseInit();
	}
	
	private void init(){
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
	}
	
	/**
	 * Runs the checks in order (checkNetWork, connectivity, storage mounted, storage available)
	 * and sends the request only if all pass; a failed checkNetWork stops both loading indicators
	 * and clears the busy flag.
	 */
	private void getRemarkModeInfo(){
		if (!checkNetWork()) {
			stopLoad();
			isReving = false;
		} else {
			if (!NetworkUtils.isConnected(this)) {
				showToast(getResources().getString(R.string.toast_network));
				listView.stopRefresh();
			} else {
				if (!FileTool.isMounted()) {
					showToast(getResources().getString(
							R.string.toast_sdcard_mounted));
					return;
				}
				if (!FileTool.isSDCardAvailable()) {
					showToast(getResources().getString(
							R.string.toast_sdcard_available));
					return;
				}
				final NewBusinessApi busA = new NewBusinessApi();
				isReving = true;
				// For example currPage 2 gives startRecord 16, so rows 16 to 23 are requested as
				// strings.
				final int startRecord = currPage * pageSize;
				Logger.v("xdyLog.Send", "startRecord:"+startRecord);
				busA.modelListAction(uid, "1", startRecord+"", pageSize+"", new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						stopLoad();
						// The payload is pulled out by ErrorCode.getData; an empty result is
						// reported as a busy server and nothing is added.
						String data = ErrorCode.getData(getBaseContext(),t);
						if (TextUtils.isEmpty(data)) {
							Logger.v("xdyLog.Rev", "data为空");
							isReving = false;
							showToast("服务器繁忙,请稍候再试!");
						} else {
							String revString = null;
							try {
								// If decoding throws, revString stays null and the empty-result
								// branch below turns pull-to-load off.
								revString = URLDecoder.decode(data, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Logger.v("xdyLog.Rev", "获取点评模板信息["+startRecord+"]:"+revString);
							// An empty or "[]" payload means no more rows; "0" is only logged and
							// leaves the list and pull-to-load state as they were.
							if (!TextUtils.isEmpty(revString)&&!revString.equals("[]")) {
								if(revString.equals("0")){
									Logger.v("xdyLog.Rev", "获取点评模板信息错误");
								}else{
									List<ModelVo> modelVoList = JSON.parseArray(revString,ModelVo.class);
									listAdapter.addList(modelVoList);
									// For example 5 rows (fewer than 8) disables pull-to-load;
									// exactly 8 keeps it on, and if that was the last page the
									// next request returns "[]" and disables it.
									if(modelVoList.size()<pageSize){
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
								}
							} else {
								listView.setPullLoadEnable(false);
							}
							isReving = false;
						}
					}
					
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						stopLoad();
						isReving = false;
						showToast("网络堵车，请稍后再试!");
						Logger.v("xdyLog.Rev", "获取点评模板信息请求失败");
					}
				});
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void initTitle() {
		setTitleContent("点评模板");
		setBtnBack();
	}
	
	@Override
	protected void baseInit() {
		super.baseInit();
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs titleBtnBack and is still passed on to the base class.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			titleBtnBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onRefresh() {
		// A refresh restarts at page 0 with an empty adapter, and pull-to-load stays off until the
		// response decides whether more pages exist.
		if (!isReving) {
			currPage = 0;
			listAdapter.removeAll();
			listView.setPullLoadEnable(false);
			getRemarkModeInfo();
		} else
			Logger.v("xdyLog.Send", "正在接收数据中");
	}

	@Override
	public void onLoadMore() {
		if (!isReving) {
			// The next page is derived from rows already shown, e.g. 16 rows / 8 gives page 2,
			// starting at record 16.
			currPage = listAdapter.getCount() / pageSize;
			getRemarkModeInfo();
		} else
			Logger.v("xdyLog.Send", "正在接收数据中");
	}

	/**
	 * Ends both the header and footer animations, since either a refresh or a load-more may have
	 * started the request.
	 */
	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	/**
	 * addList appends a page and notifies the list; a null page is ignored.
	 */
	class MyAdapter extends ObjectBaseAdapter<ModelVo>{
		
		@Override
		public void addList(List<ModelVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}
		}
		
		@Override
		public void addObject(ModelVo t) {
			// Unlike addList, this does not call notifyDataSetChanged.
			lists.add(t);
		}
		
		@Override
		public ModelVo getItem(int position) {
			return super.getItem(position);
		}
		
		public List<ModelVo> getLists() {
			return lists;
		}
		
		/**
		 * Reuses convertView with its tagged holder when given, otherwise inflates a row and tags
		 * a new holder.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
            final ModelVo modelVo = getItem(position);  
            if (convertView != null) {  
                viewHolder = (ViewHolder) convertView.getTag();  
            } else {  
            	convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.xlist_item, null);  
                viewHolder = ViewHolder.getInstance(convertView);  
                convertView.setTag(viewHolder);  
            }  
            Logger.v("xdyLog.Show", "------------position:"+position+"------------");
            final String modeldesc = modelVo.getModelDesc();
            Logger.v("xdyLog.Show", "modeldesc:"+modeldesc);
            viewHolder.modeldesc.setText(modeldesc);
			// The listener is set on every bind so it captures this row's text, not that of the
			// row the recycled view showed before; a tap returns RESULT_OK with the text under
			// "modeldesc" and closes the screen.
			viewHolder.modeldesc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("modeldesc", modeldesc);
					setResult(RESULT_OK, intent);
					titleBtnBack();
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the row's TextView so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		public TextView modeldesc;
		public static ViewHolder getInstance(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.modeldesc = (TextView) view.findViewById(R.id.textView);
			return viewHolder;
		}
	}
}
