/*
 * Shows the user's unpublished drafts in a paged XListView and lets them open or delete one. Pages
 * of pageSize items are fetched with getMyUnPubList, using the adapter's current item count as the
 * offset, and are appended to MyAdapter. Paging is switched off once a short or empty page
 * arrives. Tapping a row fetches the full draft with UnPubWorkDetailAction and opens
 * DiyEditActivity for a result; a long press asks for confirmation and then deletes through
 * workDeleteAction. Responses are checked with ErrorCode.isError before use; list and detail data
 * are then extracted, URL-decoded as UTF-8 and parsed with fastjson.
 */
package com.renlario.im.ui.teach.diy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.XListView;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.diy.DraftListVo;
import com.renlario.im.vo.teach.diy.DraftVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.xlist_layout) 
public class DiyDraftListActivity  extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Request code for DiyEditActivity; onActivityResult checks only the result code, not this
	 * value.
	 */
	public static final int DIY_EDIT = 11;
	@ViewInject(R.id.listView)
	private XListView listView;
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
	/**
	 * When true, onLoadMore skips the request; each response or failure sets it back to false.
	 */
	private boolean isReving = false;
		
	/**
	 * Offset sent with each page request, taken from the adapter count just before the call.
	 */
	private int startRecord = 0;
	private int pageSize = 20;
	/**
	 * Holds only the latest page; the adapter keeps the accumulated rows.
	 */
	private List<DraftListVo> listVos = new ArrayList<DraftListVo>();
	private MyAdapter listAdapter;
	private String searchVal;
	
	
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private PaintApi api;
	/**
	 *标题初始化 
	 */
	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("我的草稿箱");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		super.baseInit();
	}
	
	private void initData() {
		application = (MyApplication)getApplication();
		userInfoVo = application.getUserInfoVo();
		api = new PaintApi();
		listView.setXListViewListener(this);
		// With refresh disabled, pages are fetched only through the load-more path.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		listView.startLoadMore();
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		
	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
		if(!isReving){
			getLiveList();
		}else{
			Logger.v("xdyLog.Send", "正在接收数据中");
		}
	}
	
	private void stopLoad(){
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	public void UnPubWorkDetail(String goodsId){
		api.UnPubWorkDetailAction(this, userInfoVo.getUserId(), goodsId, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				// The loading dialog is dismissed in both onSuccess and onFailure.
				getLoadingDialog().setMessage("获取中,请稍候...");
				getLoadingDialog().show();
				
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				getLoadingDialog().dismiss();
				// On an error response nothing is opened; otherwise only the data part of the
				// response is kept.
				if(ErrorCode.isError(DiyDraftListActivity.this, json)){
					return;
				}else{
					json = ErrorCode.getObjectData(json);
				}
				
				try {
					// The payload arrives URL-encoded; if decoding throws, the undecoded text is
					// parsed instead.
					json = URLDecoder.decode(json, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(!TextUtils.isEmpty(json)){
					DraftVo draftVo = JSON.parseObject(json, DraftVo.class);
					Intent intent = new Intent(DiyDraftListActivity.this, DiyEditActivity.class);
					// The parsed draft goes to the editor as an extra, and its outcome comes back
					// through onActivityResult.
					intent.putExtra("draftVo", draftVo);
					startActivityForResult(intent, DIY_EDIT);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast(strMsg);
			}
		});
	}
	
	private void getLiveList() {
		PanLvApi.ClientAjaxCallback callback = new PanLvApi.ClientAjaxCallback(){
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				try {
					// The flag and the list's loading indicators are reset before the error check,
					// so they clear on every successful response, error or not.
					isReving = false;
					stopLoad();
					if(ErrorCode.isError(DiyDraftListActivity.this, json)){
						return;
					}else{
						json = ErrorCode.getObjectData(json);
					}
					
					json = URLDecoder.decode(json, "UTF-8");
					if(!TextUtils.isEmpty(json)){
						listVos =   JSON.parseArray(json, DraftListVo.class);
						// A page shorter than pageSize is taken as the last one: with 20 per page,
						// receiving 7 items turns load-more off.
						if(listVos.size()<pageSize){
							listView.setPullLoadEnable(false);
						}
						listAdapter.addList(listVos);
						listAdapter.notifyDataSetChanged();
					}else{
						// An empty payload also marks the end of the list.
						listView.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					// Any decode or parse failure is only logged, leaving the list as it was.
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				stopLoad();
				isReving = false;
			}
		};
	
		// Example: after two full pages the adapter holds 40 items, so the next request asks for
		// 20 starting at 40.
		startRecord = listAdapter.getCount();
		api.getMyUnPubList(this, searchVal, userInfoVo.getUserId(), pageSize + "", startRecord + "", callback);
	}
	
	
	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("intent.action.ACTION_LOGIN_FINISH".equals(action)) {
			    initData();
			}else if("intent.action.ACTION_LOGIN_OUT_FINISH".equals(action)){
				finish();
			}
		}
	};
	
	
	class MyAdapter extends ObjectBaseAdapter<DraftListVo>{

		@Override
		public void addList(List<DraftListVo> list) {
			// A null page is ignored; otherwise the items are appended and the list redrawn.
			if(list==null){
				return;
			}
			getLists().addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(DraftListVo t) {
			lists.add(t);
		}

		@Override
		public DraftListVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<DraftListVo> getLists() {
			return lists;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder stored in their tag; new rows are inflated and
			// get one attached.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.draft_list_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			try {
				// A binding error is logged and the row is returned as it stands.
				bindView(viewHolder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		private void bindView(final ViewHolder viewHolder, final int position,
				View convertView) {
			final DraftListVo vo = getItem(position); 
			XUtilsBitmapFactory.display(viewHolder.faceUrl_img,vo.getFaceUrl(),R.drawable.df_pic,options);
			// Empty titles show "(无标题)" and empty nicknames "*", so a recycled row never keeps the
			// previous item's text.
			if(!TextUtils.isEmpty(vo.getTitle())){
				viewHolder.title_tv.setText(vo.getTitle());
			}else{
				viewHolder.title_tv.setText("(无标题)");
			}
			if(!TextUtils.isEmpty(vo.getNickName())){
				viewHolder.nickName_tv.setText(vo.getNickName());
			}else{
				viewHolder.nickName_tv.setText("*");
			}
			
			
			viewHolder.parent_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item is looked up at click time rather than using the vo captured at
					// bind time.
					UnPubWorkDetail(listAdapter.getItem(position).getGoodsId());
				}
			});
			viewHolder.parent_layout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(DiyDraftListActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setMessage(getString(R.string.del_msg, "草稿"))
					.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Deletion runs only from the positive button; the negative
									// button just closes the dialog.
									draftDelete(position, vo.getGoodsId());
								}
					}).setNegativeButton(R.string.cancel, null).show();
					return true;
				}
				
			});
			

		}
		
	}
	
	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	static class ViewHolder{
		private ImageView faceUrl_img;
		private TextView title_tv;
		private TextView nickName_tv;
		private LinearLayout parent_layout;
		
		public static ViewHolder getInstance(View view){
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.faceUrl_img = (ImageView)view.findViewById(R.id.faceUrl_img);
			viewHolder.title_tv = (TextView)view.findViewById(R.id.title_tv);
			viewHolder.nickName_tv = (TextView)view.findViewById(R.id.nickName_tv);
			viewHolder.parent_layout = (LinearLayout)view.findViewById(R.id.parent_layout);
			return viewHolder;
		}
	}
	
	
	
	public void draftDelete(final int position, String goodsId) {
		api.workDeleteAction(this, userInfoVo.getUserId(), goodsId, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				if(ErrorCode.isError(DiyDraftListActivity.this, json)){
					return;
				}
				// The row is removed locally only when the server reports no error; a failed
				// request leaves the list untouched.
				listAdapter.removeObject(listAdapter.getItem(position));
				showToast("删除成功");
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK the adapter is emptied and the list refetched, with load-more turned back
		// on because an earlier last page may have disabled it. Result code 1 is passed on as this
		// activity's own result before it closes.
		if (resultCode == Activity.RESULT_OK) {
			listAdapter.removeAll();
			listView.setPullLoadEnable(true);
			getLiveList();
		} else if (resultCode == 1) {
			setResult(1);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
