/*
 * Shows a paged, pull-to-refresh list of live sessions for the school id received in the intent.
 * initData makes this activity the XListView's listener and attaches MyAdapter. Both onRefresh and
 * onLoadMore funnel into getLivingList, which asks for the next page starting at the number of
 * rows already held. The isReving flag blocks a second request while one is in flight, and each
 * outcome clears it and stops the list's loading indicators. Tapping a row opens the live detail
 * screen with that row's object.
 */
package com.renlario.im.ui.teach.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.XListView;
import com.torvalio.widget.grid.DynamicHeightImageView;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.teach.live.LivingListVo;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.live_list_view)
public class LiveListActivity extends BaseActivity implements XListView.IXListViewListener {

	private PaintApi api;
	@ViewInject(R.id.living_listview)
	private XListView living_listview;

	private MyApplication application;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.baseInit();
		initData();
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("最新直播");
	}

	private UserInfoVo userInfoVo;
	private ImageOptions options = XUtilsBitmapFactory.getImageOptions(this);
	/**
	 * School id from the launching screen; it can be null if that screen had none.
	 */
	private String compInfoId;
	private void initData() {
		api = new PaintApi();
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		compInfoId = getIntent().getStringExtra("compInfoId");

		living_listview.setXListViewListener(this);
		living_listview.setPullLoadEnable(true);
		living_listview.setPullRefreshEnable(true);
		living_listview.setRefreshDateTime();
		adapter = new MyAdapter();
		living_listview.setAdapter(adapter);
		living_listview.startLoadMore();
	}

	/**
	 * True while a page request is outstanding; refresh and load-more are ignored until the
	 * callback or the offline check resets it.
	 */
	private boolean isReving=false;

	@Override
	public void onRefresh() {
		if (!isReving) {
			living_listview.setRefreshDateTime();
			// Clearing the rows makes the next request start at offset 0; load-more is re-enabled
			// because an earlier short page may have turned it off.
			adapter.removeAll();
			living_listview.setPullLoadEnable(true);
			getLivingList();
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReving) {
			getLivingList();
		}
	}

	/**
	 * Rows requested per page; a reply shorter than this marks the end of the list.
	 */
	private int pageSize = 20;

	private void stopLoad() {
		living_listview.stopLoadMore();
		living_listview.stopRefresh();
	}

	/**
	 * 获取直播列表
	 */
	public void getLivingList() {
		// When offline, the spinners are stopped and no request is made.
		if (!checkNetWork()) {
			stopLoad();
			isReving = false;
			return;
		}

		isReving = true;

		// The offset of the next page is the current row count: after two full pages it is 40.
		int index = adapter.getCount();

		api.getLivingList(this,  userInfoVo.getUserId(),compInfoId, index + "", pageSize + "",new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				stopLoad();
				isReving = false;

				if (ErrorCode.isError(LiveListActivity.this,t))
					return;
				String data = ErrorCode.getObjectData(t);
				// An empty payload means there are no more rows, so load-more is turned off.
				if (data == null || TextUtils.isEmpty(data) || data.equals("[]")){
					living_listview.setPullLoadEnable(false);
					return;
				}
				List<LivingListVo> datas = JSON.parseArray(data, LivingListVo.class);
				// For example, 12 rows back for a page size of 20 are still added, but no further
				// pages are asked for.
				if (datas.size() < pageSize) {
					living_listview.setPullLoadEnable(false);
				}
				adapter.addList(datas);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				stopLoad();
				isReving = false;
			}
		});
	}


	/**
	 * Caches a row's child views so a recycled row skips the lookups; getView keeps it in the
	 * row's tag.
	 */
	static class ViewHolder {

		private DynamicHeightImageView img_living_content;
		private TextView time_tv;
		private TextView address_tv;
		private LinearLayout live_list_layout;

		public static ViewHolder getInstance(View v) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.img_living_content = (DynamicHeightImageView) v.findViewById(R.id.img_living_content);
			viewHolder.time_tv = (TextView) v.findViewById(R.id.time_tv);
			viewHolder.address_tv = (TextView) v.findViewById(R.id.address_tv);
			viewHolder.live_list_layout = (LinearLayout) v.findViewById(R.id.live_list_layout);
			return viewHolder;
		}
	}

	class MyAdapter extends ObjectBaseAdapter<LivingListVo> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its holder in the tag; a new row is inflated and
			// tagged once.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.live_list_item, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}
			// A failing bind is logged and the row is still returned, possibly still showing the
			// item it held before.
			try {
				bindView(holder, position, convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder viewHolder, int position, View v) {
			final LivingListVo livingListVo = getItem(position);
			viewHolder.img_living_content.setHeightRatio(0.5);
			if(!TextUtils.isEmpty(livingListVo.getMemo())){
				viewHolder.address_tv.setText(livingListVo.getMemo());
				viewHolder.address_tv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.address_tv.setText("");
				viewHolder.address_tv.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(livingListVo.getTitle())){
				viewHolder.time_tv.setText(livingListVo.getTitle());
				viewHolder.time_tv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.time_tv.setText("");
				viewHolder.time_tv.setVisibility(View.GONE);
			}
			XUtilsBitmapFactory.display(viewHolder.img_living_content, livingListVo.getPicUrl(),
					R.drawable.live_bg, options);
			// The listener is replaced on every bind, so a recycled row opens the item it shows
			// now, passed as "roomInitVo" as in LiveActivity.
			viewHolder.live_list_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LiveListActivity.this,LiveDetailActivity.class);
					intent.putExtra("roomInitVo",livingListVo);
					startActivity(intent);
				}
			});
		}

		@Override
		public void addObject(LivingListVo t) {
			lists.add(t);
		}

		@Override
		public List<LivingListVo> getLists() {
			return lists;
		}

		@Override
		public void addList(List<LivingListVo> lists) {
			// A null list is ignored; otherwise rows are appended, never replaced, and the list
			// view is told to redraw.
			if (lists == null)
				return;
			getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public LivingListVo getItem(int position) {
			return super.getItem(position);
		}
	}

}
