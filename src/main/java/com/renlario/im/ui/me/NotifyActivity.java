/*
 * Lists system notifications for the current user. On opening, it cancels the status-bar notice
 * with SystemNotify.SYS_NOTIFY_ID, deletes stored PushSystemNotifyVo rows, and starts the first
 * load. Pull-to-refresh is disabled, so onLoadMore is the only loader; it requests pages of
 * pageSize with the offset set to the current adapter count, and isReving guards it. Each row
 * shows face, title, content and relative time, and a tap opens ContentDetailActivity with the
 * text or TXWebView with the URL.
 */
package com.renlario.im.ui.me;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.TextdescTool;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.op.service.receiver.SystemNotify;
import com.renlario.im.op.vo.PushSystemNotifyVo;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.ContentDetailActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.SystemNotifyInfoVo;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 系统通知
 */
@ContentView(R.layout.xlist_layout)
public class NotifyActivity extends BaseActivity implements XListView.IXListViewListener {

	private UserInfoVo userInfoVo;

	@ViewInject(R.id.listView)
	private XListView listView;
	private MyAdapter adapter;
	/**
	 * True while a request is in flight, so a second load-more can't send the same offset again
	 * and append a duplicate page.
	 */
	private boolean isReving = false;
	/**
	 * Serves as both the page size sent to the server and the threshold below which a page is
	 * treated as the last one.
	 */
	private int pageSize = 6;

	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(NotifyActivity.this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InitData();
		baseInit();
	}

	private void InitData() {
		// An exception while cancelling the status-bar notice is swallowed, so the screen still
		// opens.
		try {// 取消通知栏中的系统通知
			NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(SystemNotify.SYS_NOTIFY_ID);
		} catch (Exception e) {
		}
		try {
			getDB().delete(PushSystemNotifyVo.class);// 删除已接收的推送通知数据
		} catch (Exception e) {
			e.printStackTrace();
		}

		userInfoVo = getUserInfoVo();

		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);// 允许加载更多
		listView.setPullRefreshEnable(false);// 不需要刷新

		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.startLoadMore();
	}

	@Override
	protected void initTitle() {
		setTitleContent("系统通知");
		setBtnBack();

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		if (!isReving)
			getSystemNotifyList();
	}

	private void stopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	private void getSystemNotifyList() {
		
		// Without network, the footer is reset and the flag cleared, so a later load-more can try
		// again.
		if(!checkNetWork()){
			stopLoad();
			isReving = false;
			return;
		}
		
		isReving = true;
		int requestCount = adapter.getCount();
		PaintApi api = new PaintApi();
		api.getSysNoticeListAction(this, userInfoVo.getUserId(), pageSize + "", requestCount + "", new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				stopLoad();
				isReving = false;

				if (ErrorCode.isError(null, t)) {
					return;
				}
				
				String json = ErrorCode.getObjectData(t);
				
				// An empty or "[]" payload means there is nothing more, so load-more is turned
				// off.
				if(TextUtils.isEmpty(json) || json.equals("[]")){
					listView.setPullLoadEnable(false);
					return;
				}

				List<SystemNotifyInfoVo> list = JSON.parseArray(json, SystemNotifyInfoVo.class);
				// A short page, e.g. 4 items against a pageSize of 6, is the last one, so
				// load-more is turned off.
				if (list.size() < pageSize) {
					listView.setPullLoadEnable(false);
				}
				adapter.addList(list);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				stopLoad();
				isReving = false;
			}
		});
	}

	class MyAdapter extends ObjectBaseAdapter<SystemNotifyInfoVo> {

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Recycled rows reuse the holder stored in their tag, and new rows are inflated and
			// get a fresh holder.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.notifiy_list_item, null);
				viewHolder = ViewHolder.getInstance(convertView);
			}
			convertView.setTag(viewHolder);
			bindView(viewHolder, position);
			return convertView;
		}

		private void bindView(ViewHolder viewHolder, final int position) {

			 SystemNotifyInfoVo vo = getItem(position);
			 XUtilsBitmapFactory.display(viewHolder.imgHead, vo.getFaceUrl(),R.drawable.ic_launcher, options);
			 
			String type = vo.getType();
			String title = vo.getTopic();
			// When the topic is empty, the title falls back by type: "42" shows 微通知 and any other
			// type shows 系统通知.
			if(TextUtils.isEmpty(title)){
				if(type.equals("42")){
					viewHolder.title.setText("微通知");
				}else if(type.equals("46")){
					viewHolder.title.setText("系统通知");
				}else{
					viewHolder.title.setText("系统通知");
				}
			}else{
				viewHolder.title.setText(title);
			}
			
			String content = vo.getContents();
			if(TextUtils.isEmpty(content)){
				viewHolder.info.setText("");
			}else{
				viewHolder.info.setText(content);
			}
			
			try {
				// Appending "000" to the creation time multiplies it by 1000 before
				// timeDifference, e.g. "120" becomes "120000". If it fails, the previous time text
				// stays in place.
				viewHolder.time.setText(TextdescTool.timeDifference(vo.getCreateTime() + "000"));
			} catch (Exception e) {
			}
			
			viewHolder.detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// The same title fallback is recomputed at click time, so the opened screen's
					// title matches the row's.
					String _title = vo.getTopic();
					if(TextUtils.isEmpty(_title)){
						if(type.equals("42")){
							_title = "微通知";
						}else if(type.equals("46")){
							_title = "系统通知";
						}else{
							_title = "系统通知";
						}
					}
					
					// No URL opens the plain text screen with the contents; otherwise the web view
					// loads the URL.
					String url = vo.getUrl();
					if(TextUtils.isEmpty(url)){
						Intent intent = new Intent(NotifyActivity.this,ContentDetailActivity.class);
						intent.putExtra("title", _title);
						intent.putExtra("content", vo.getContents());
						NotifyActivity.this.startActivity(intent);
					}else{
						Intent intent = new Intent(NotifyActivity.this,TXWebView.class);
						intent.putExtra("title", _title);
						intent.putExtra("url", url);
						NotifyActivity.this.startActivity(intent);
					}
					
				}
			});
		}
	}

	/**
	 * Holds the row views looked up once per inflated row, so scrolling skips repeated
	 * findViewById calls.
	 */
	static class ViewHolder{
		RelativeLayout detail;
		ImageView imgHead;
		TextView title;
		TextView info;
		TextView time;
	
		public static ViewHolder getInstance(View view){
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.detail = (RelativeLayout) view.findViewById(R.id.detail);
			viewHolder.imgHead = (ImageView) view.findViewById(R.id.list_item_img_head);
			viewHolder.title = (TextView) view.findViewById(R.id.list_txt_title);
			viewHolder.info = (TextView) view.findViewById(R.id.list_txt_message_info);
			viewHolder.time = (TextView) view.findViewById(R.id.list_txt_time);
			return viewHolder;
		}
	
	}
	
}
