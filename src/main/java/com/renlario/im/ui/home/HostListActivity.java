/*
 * Shows a load-more-only list of hot recommendations for one school and opens a tapped entry in a
 * web view. The school id comes from the "schId" intent extra for user types "2" and "0" and from
 * the user's own school otherwise. Starting load-more calls onLoadMore, which requests one page
 * whose page argument is the number of rows already in the adapter. Each response appends rows or
 * turns loading off. The isReving flag keeps requests from overlapping and is cleared on every way
 * out of a request.
 */
package com.renlario.im.ui.home;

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
import com.torvalio.widget.ShapedImageView;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.TXWebView;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.home.HostInfoVo;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.host_layout)
public class HostListActivity extends BaseActivity implements XListView.IXListViewListener {

	@ViewInject(R.id.listView)
	private XListView listView;
	private MyAdapter listAdapter;
	private UserInfoVo userInfoVo;
	private String type;

	private String schId;
	
	/**
	 * True from the moment a request is sent until its callback or the offline check clears it;
	 * onLoadMore does nothing while it is set.
	 */
	private boolean isReving=false;
	
	/**
	 * Rows asked for per request; a response with fewer rows than this is treated as the last
	 * page.
	 */
	private int pageSize=6;
	
	/**
	 * Shared image options for every cover picture in the list.
	 */
	private ImageOptions options=XUtilsBitmapFactory.getImageOptions(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfoVo = getUserInfoVo();
		type = userInfoVo.getType();
		baseInit();
		InitData();
	}

	private void InitData() {
		// type was set in onCreate before this runs, so it must be non-null here or equals would
		// throw.
		if (type.equals("2") || type.equals("0")) {
			schId=this.getIntent().getStringExtra("schId");
		} else {
			schId = userInfoVo.getSchoolId();
		}
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		// Pull-to-refresh is off, which is why onRefresh is empty; only load-more fetches data.
		listView.setPullRefreshEnable(false);
		listAdapter =new MyAdapter();
		listView.setAdapter(listAdapter);
		// Starts the first page by driving the list into load-more, which calls onLoadMore.
		listView.startLoadMore();
	}
	

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("热门推荐");
	}

	@Override
	public void onRefresh() {
		
		
	}

	@Override
	public void onLoadMore() {
		if(!isReving){
			getHostInfoList();
		}
	}
	
	private void stopLoad(){
		this.listView.stopLoadMore();
		this.listView.stopRefresh();
	}
	
	private void getHostInfoList(){
		if(!checkNetWork()){
			//网络不好
			stopLoad();
			isReving = false;
			return;
		}
		this.isReving=true;
		// The current row count is sent as the page argument: after two full pages of 6 it sends
		// 12, with pageSize sent as "6".
		int pageNum=listAdapter.getCount();
		new PaintApi().getschoolMsgListAction(this,this.userInfoVo.getUid(),
				this.schId,pageSize+"",pageNum+"", new PanLvApi.ClientAjaxCallback(){
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						stopLoad();
						isReving=false;
						try{
							// On an error response the method returns here; loading was already
							// stopped and the flag cleared above, so load-more stays enabled.
							if(ErrorCode.isError(null, t)){
								return;
							}
							String data=ErrorCode.getObjectData(t);
							// An empty body or an empty JSON array means there is nothing more to
							// fetch, so load-more is switched off.
							if(TextUtils.isEmpty(data) || data.equals("[]")){
								//没数据
								listView.setPullLoadEnable(false);
								return;
							}
							List<HostInfoVo> list=JSON.parseArray(data,HostInfoVo.class);
							// A short page is still appended; for example 4 rows against a page
							// size of 6 disables further loading after they are shown.
							if(list.size()<pageSize){
								listView.setPullLoadEnable(false);
							}
							listAdapter.addList(list);
						}catch(Exception e){
							e.printStackTrace();
							stopLoad();
							isReving=false;
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						stopLoad();
						isReving=false;
					}
			
		});
	}
	
	/**
	 * Holds the row's child views so they are looked up once per inflated row and reused through
	 * the view tag.
	 */
	static class ViewHolder{
		public LinearLayout detaillayout;
		public ShapedImageView imgUrl;
		public TextView title;
		public TextView digest;
		public TextView pubTime;
		public static ViewHolder getInstance(View convertView){
			ViewHolder viewHolder=new ViewHolder();
			viewHolder.detaillayout=(LinearLayout)convertView.findViewById(R.id.detaillayout);
			viewHolder.imgUrl=(ShapedImageView)convertView.findViewById(R.id.imgUrl);
			viewHolder.title=(TextView)convertView.findViewById(R.id.title);
			viewHolder.digest=(TextView)convertView.findViewById(R.id.digest);
			viewHolder.pubTime=(TextView)convertView.findViewById(R.id.pubTime);
			return viewHolder;
		}
	}

	class MyAdapter extends ObjectBaseAdapter<HostInfoVo>{
		@Override
		public void addList(List<HostInfoVo> lists) {
			// A null list is ignored, so a failed parse result cannot clear or break the adapter.
			if(lists==null){
				return;
			}
			this.getLists().addAll(lists);
			notifyDataSetChanged();
		}

		@Override
		public void addObject(HostInfoVo t) {
			this.lists.add(t);
			
		}

		@Override
		public HostInfoVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<HostInfoVo> getLists() {
			return this.lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh=null;
			// A recycled row carries its holder in its tag; a new row is inflated and gets a
			// holder stored as its tag.
			if(convertView!=null){
				vh =(ViewHolder)convertView.getTag();
			}else{
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.host_item_2, null);
				vh=ViewHolder.getInstance(convertView);
				convertView.setTag(vh);
			}
			// Binding errors are printed and the row is still returned, possibly showing values
			// from a previous item.
			try{
				bindView(vh, position, convertView);
			}catch(Exception e){
				e.printStackTrace();
			}
			return convertView;
		}

		private void bindView(final ViewHolder vh,final int position,View convertView){
			final HostInfoVo hostInfoVo=getItem(position);
			String url=hostInfoVo.getCoverUrl();
			XUtilsBitmapFactory.display(vh.imgUrl,url,R.drawable.df_pic,options);
			String title=hostInfoVo.getTitle();
			// Empty text fields are cleared and hidden, so a recycled row never shows the previous
			// item's title, digest or time.
			if(!TextUtils.isEmpty(title)){
				vh.title.setText(title);
				vh.title.setVisibility(View.VISIBLE);
			}else{
				vh.title.setText("");
				vh.title.setVisibility(View.GONE);
			}
			String digest=hostInfoVo.getDigest();
			if(!TextUtils.isEmpty(digest)){
				vh.digest.setText(digest);
				vh.digest.setVisibility(View.VISIBLE);
			}else{
				vh.digest.setText("");
				vh.digest.setVisibility(View.GONE);
			}
			//pubTime
			String pubTime=hostInfoVo.getPubTime();
			if(!TextUtils.isEmpty(pubTime)){
				vh.pubTime.setText(pubTime);
				vh.pubTime.setVisibility(View.VISIBLE);
			}else{
				vh.pubTime.setText("");
				vh.pubTime.setVisibility(View.GONE);
			}
			vh.detaillayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String url=hostInfoVo.getRedictUrl();

					// Entries without a redirect address ignore taps; otherwise a read is reported
					// with a callback whose result is not checked, then TXWebView opens with the
					// "url" and "title" extras.
					if(TextUtils.isEmpty(url)){
						return;
					}
					new PaintApi().readHostAction(HostListActivity.this, userInfoVo.getUid(), 
							hostInfoVo.getId(), "1", new PanLvApi.ClientAjaxCallback());
					Intent intent=new Intent(HostListActivity.this,TXWebView.class);
					intent.putExtra("url", url);
					intent.putExtra("title", hostInfoVo.getTitle());
					startActivity(intent);
				}
			});
		}
	}
}
