/*
 * Shows a fixed list of three sample entries, built in onCreate, in a ListView whose adapter uses
 * two row layouts: one with an image for entries that carry a URL and one text-only.
 * getItemViewType picks the layout from whether getUrl is null, and getViewTypeCount reports two
 * so the ListView only hands a recycled row back to a position of the same type. getView then
 * inflates or reuses that layout with its matching holder and fills it, passing image URLs to a
 * FinalBitmap built by FinalFactory.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.vo.TestVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SafeCampus extends BaseActivity{
	
	int  currentScrollState;
	
	ArrayList<String> listString;
	private ListView listView;
	MyAdapter listAdapter;
	private List<TestVo> testList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_interactive_main);
		listView = (ListView) findViewById(R.id.list);
		// The second entry gets no URL, so it uses the text-only layout while the first and third
		// use the image layout.
		testList = new ArrayList<TestVo>();
		TestVo test1 = new TestVo();
		test1.setTitleTime("2014年1月28号");
		test1.setTitle("《王小花宝贝》今日晨检情况");
		test1.setTime("2014年1月");
		test1.setContent("体温正常\r\n口腔正常\r\n手指正常\r\n其他");
		test1.setUrl("http://ww3.sinaimg.cn/mw600/814495e4jw1dm3s9vsxo6j.jpg");
		TestVo test2 = new TestVo();
		test2.setTitleTime("2014年1月28号");
		test2.setTitle("《王小花宝贝》今日考勤情况");
		test2.setTime("2014年1月");
		test2.setContent("07:42签到成功\r\n16:40签退成功");
		TestVo test3 = new TestVo();
		test3.setTitleTime("2014年1月28号");
		test3.setTitle("《王小花宝贝》今日通话情况");
		test3.setTime("2014年1月");
		test3.setContent("今日无通话记录");
		test3.setUrl("http://img3.3lian.com/2006/015/32/AN006_L.jpg");
		testList.add(test1);
		testList.add(test2);
		testList.add(test3);
		listAdapter = new MyAdapter(testList, this);
		listView.setAdapter(listAdapter);
		baseInit();
	}
	
	/**
	 * Cached views of the image layout, stored as the row tag.
	 */
	class viewHolder1{
		TextView titleTime;
		TextView title;
		TextView time;
		TextView decContent;
		ImageView image;
	}
	
	/**
	 * Cached views of the text-only layout, stored as the row tag.
	 */
	class viewHolder2{
		TextView titleTime2;
		TextView title2;
		TextView time2;
		TextView decContent2;
	}
	
	class MyAdapter extends BaseAdapter{
		/**
		 * The count must equal the number of layouts, and the type ids 0 and 1 must stay below it
		 * because the ListView expects types from 0 to count minus 1.
		 */
		final int VIEW_TYPE = 2;  
		final int TYPE_1 = 0;  
		final int TYPE_2 = 1;
		private List<TestVo> testList;
		Context mContext;
		LayoutInflater inflater;
		TextView tex;
		LinearLayout linearLayout = null;
		private FinalBitmap finalBitmap;
	
		
		public MyAdapter(List<TestVo> testList, Context context) {
			this.testList = testList;
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
			//图片的下载
			finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
		}
	
	
		@Override
		public int getCount() {
			return testList.size();
		}

		@Override
		public int getItemViewType(int positon){
			// Only a null URL selects the text-only layout; an empty string would still choose the
			// image layout.
			return testList.get(positon).getUrl()!=null ? TYPE_1 : TYPE_2 ; 
		}
		   
		public int getViewTypeCount() { 
	        return VIEW_TYPE;
		} 
		

		@Override
		public Object getItem(int position) {
			return testList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}
	
	
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		viewHolder1 holder1 = null;
		viewHolder2 holder2 = null;
		int type = getItemViewType(position);
		TestVo test = testList.get(position);
		if(converView==null){
			switch (type){
			case TYPE_1:
				converView = inflater.inflate(R.layout.home_interactive_new, parent, false);
				holder1 = new viewHolder1();
				holder1.titleTime = (TextView) converView
						.findViewById(R.id.home_interctive_title_time);
				holder1.title = (TextView) converView.findViewById(R.id.home_interctive_title);
				holder1.time = (TextView) converView.findViewById(R.id.home_interctive_time);
				holder1.decContent = (TextView) converView.findViewById(R.id.home_content);
				holder1.image = (ImageView) converView.findViewById(R.id.home_image);
				converView.setTag(holder1);
				break;
			case TYPE_2:
				converView = inflater.inflate(R.layout.home_interactive_new2, parent, false);
				holder2 = new viewHolder2();
				holder2.titleTime2 = (TextView) converView
						.findViewById(R.id.home_interctive_title_time2);
				holder2.title2 = (TextView) converView.findViewById(R.id.home_interctive_title2);
				holder2.time2 = (TextView) converView.findViewById(R.id.home_interctive_time2);
				holder2.decContent2 = (TextView) converView.findViewById(R.id.home_content2);
				converView.setTag(holder2);
				break;
			}
		}
		else{
			switch (type){
			case TYPE_1:
				// The cast holds because recycling by view type means converView was inflated for
				// this same type.
				holder1 = (viewHolder1) converView.getTag();
				break;
			case TYPE_2:
				holder2 = (viewHolder2) converView.getTag();
				break;
			}
		}
		switch (type){
		case TYPE_1:
			holder1.titleTime.setText(test.getTitleTime());
			holder1.title.setText(test.getTitle());
			holder1.time.setText(test.getTime());
			// FinalBitmap fills the ImageView from the entry's URL.
			finalBitmap.display(holder1.image, testList.get(position).getUrl());
			holder1.decContent.setText(test.getContent());
			break;
		case TYPE_2:
			holder2.titleTime2.setText(test.getTitleTime());
			holder2.title2.setText(test.getTitle());
			holder2.time2.setText(test.getTime());
			holder2.decContent2.setText(test.getContent());
				break;
			}
			return converView;
		}
	}

	@Override
	protected void  initTitle(){
		setBtnBack();
		setTitleContent(getResources().getString(R.string.person_business_safe_campus_tag));
	}
	
	@Override
	protected void baseInit() {
		super.baseInit();
		
	}
}
