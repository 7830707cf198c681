/*
 * Shows a list of recently viewed people that the launching intent hands in, without any paging or
 * refreshing. onCreate inflates the layout, configures the XListView, fills the adapter from the
 * intent's "browseVoList" extra, then runs baseInit. The inner adapter binds each BrowseVo to a
 * recycled row through ViewHolder, showing an avatar loaded by URL or a default image, a name, and
 * a relative time derived from a compact timestamp.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.command.TextdescTool;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.BrowseVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class BrowseActivity extends BaseActivity implements XListView.IXListViewListener{

	private XListView listView;
	/**
	 * Starts as an empty list but is replaced by the intent's list in initData.
	 */
	private List<BrowseVo> browseVoList = new ArrayList<BrowseVo>();
	private MyAdapter listAdapter;
	/**
	 * Created in initData before any row is bound; bindView uses it for every non-empty avatar
	 * URL.
	 */
	private FinalBitmap finalBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_growthrecord_layout);
		// BindView must run before initData, because initData attaches the adapter to the list
		// view found here.
		BindView();
		initData();
		baseInit();
	}

	/**
	 * 设置相关参数
	 */
	private void BindView(){
		this.listView = (XListView) findViewById(R.id.listView);
		this.listView.setXListViewListener(this);
		// Pull-to-load and pull-to-refresh are both off, so the list shows only what the intent
		// supplied.
		this.listView.setPullLoadEnable(false);
		this.listView.setPullRefreshEnable(false);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		this.finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		
		this.listAdapter = new MyAdapter();
		this.listView.setAdapter(listAdapter);
		
		// Precondition: the intent must carry a non-null "browseVoList" extra, since
		// getSerializableExtra returns null when the key is absent and the size check below would
		// then fail.
		this.browseVoList = (List<BrowseVo>) getIntent().getSerializableExtra("browseVoList");
		if(browseVoList.size() > 0){
			this.listAdapter.addList(browseVoList);
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("最近浏览的人");
	}

	/**
	 * 浏览记录列表适配器
	 * 
	 */
	class MyAdapter extends ObjectBaseAdapter<BrowseVo> {
		/**
		 * Appends to the adapter's existing rows rather than replacing them, and refreshes the
		 * list; a null list is ignored.
		 */
		@Override
		public void addList(List<BrowseVo> objectVoList) {
			if(objectVoList != null){
				getLists().addAll(objectVoList);
				notifyDataSetChanged();
			}
		}
		@Override
		public void addObject(BrowseVo objectVo) {
			// Does not call notifyDataSetChanged, so the caller must refresh the list after
			// adding.
			this.lists.add(objectVo);
		}
		@Override
		public BrowseVo getItem(int position) {
			return super.getItem(position);
		}

		/**
		 * Returns the adapter's own backing list, so changes made through it alter the displayed
		 * rows.
		 */
		public List<BrowseVo> getLists() {
			return this.lists;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A recycled row already carries its ViewHolder in its tag; only a new row is inflated
			// and tagged.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}else{
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.browse_item, null);
				holder = ViewHolder.getInstance(convertView);
				convertView.setTag(holder);
			}

			// Clears the name and time first, so a row whose binding fails does not keep text from
			// the item it showed before.
			ViewHolderInit(holder);

			Logger.v("xdyLog.Show", "------------position:"+position+"------------");
			// Any exception while binding is only printed, and the row is still returned with
			// whatever fields were set.
			try {
				bindView(holder,position,convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		private void bindView(ViewHolder holder,int position,View convertView){
			BrowseVo vo = this.getItem(position);

			String tempString = vo.getHeadPortraitUrl();
			// An empty or null URL shows the bundled default avatar; otherwise finalBitmap loads
			// the image into the view.
			if(TextUtils.isEmpty(tempString)){
				Logger.v("xdyLog.Show", "头像为空,加载默认");
				holder.headImg.setImageResource(R.drawable.default_avatar);
			}else{
				Logger.v("xdyLog.Show", "头像:"+tempString);
				finalBitmap.display(holder.headImg, tempString);
			}

			tempString = vo.getUsername();
			if(TextUtils.isEmpty(tempString)){
				Logger.v("xdyLog.Show", "姓名为空");
				holder.userName.setText("");
			}else{
				Logger.v("xdyLog.Show", "姓名:"+tempString);
				holder.userName.setText(tempString);
			}

			tempString = vo.getLogStatedate();//20150123161328
			if(!TextUtils.isEmpty(tempString)){
				// Example: "20150123161328" parses as 23 Jan 2015 16:13:28 in the device's time
				// zone, and its epoch milliseconds are passed as a string to timeDifference. A
				// string that does not match the pattern leaves the time blank.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss"); 
				Date myDate;
				try {
					myDate = formatter.parse(tempString);
					long time = myDate.getTime();
					Logger.v("xdyLog.Show", "时间:"+tempString+"("+time+")");
					holder.time.setText(TextdescTool.timeDifference(time+""));
				} catch (ParseException e) {
					e.printStackTrace();
					Logger.v("xdyLog.Show", "时间为空");
					holder.time.setText("");
				} 
			}else{
				Logger.v("xdyLog.Show", "时间为空");
				holder.time.setText("");
			}

		}
	}
	
	/*
	 * 内部类-ViewHolder
	 */
	static class ViewHolder{
		public ImageView headImg;
		public TextView userName;
		public TextView time;
		
		public static ViewHolder getInstance(View convertView){
			ViewHolder holder = new ViewHolder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.headImg);
			holder.userName = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			return holder;
		}
	}
	/*
	 * 视图初始化
	 */
	public static void ViewHolderInit(ViewHolder holder) {
		holder.time.setText("");
		holder.userName.setText("");
	}

}
