/*
 * Lists three fixed daily-menu entries, built in onCreate, in a ListView with two row layouts.
 * MyAdapter uses home_interactive_new, which has an image, for entries with a URL and
 * home_interactive_new2 otherwise. Each row's views are cached in viewHolder1 or viewHolder2
 * through the view tag. The title shows a string resource next to a back button.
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

public class FeedBackActivity extends BaseActivity {
	int currentScrollState;
	private ListView listView;
	MyAdapter listAdapter;
	private List<TestVo> testList;
	ArrayList<String> listString;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_interactive_main);
		listView = (ListView) findViewById(R.id.class_moving_list);
		testList= new ArrayList<TestVo>();
		TestVo test1 =new TestVo();
		test1.setTitleTime("2014年1月28号");
		test1.setTitle("今日食谱");
		test1.setTime("2014年1月");
		test1.setContent("早餐:豆浆、酱豆腐\r\n" +
				"午餐:卤面\r\n" +
				"午点:奥利奥加牛奶\r\n" +
				"晚餐:肉片炒熏干");

		TestVo test2 =new TestVo();
		test2.setTitleTime("2014年1月27号");
		test2.setTitle("今日食谱");
		test2.setTime("2014年1月");
		test2.setContent("早餐:特伦苏牛奶加奥利奥\r\n" +
				"午餐:蛋炒饭加排骨汤\r\n" +
				"午点:苹果一个加泡芙三个\r\n" +
				"晚餐:稀饭加面包");

		TestVo test3 =new TestVo();
		test3.setTitleTime("2014年1月26号");
		test3.setTitle("今日食谱");
		test3.setTime("2014年1月");
		test3.setContent("早餐:蒙牛鲜奶加三明治一个\r\n" +
				"午餐:炒面加茶树菇老鸭汤\r\n" +
				"午点:水果拼盘一份\r\n" +
				"晚餐:三菜一汤");



		// Entries are added in this order, which is the order the list shows.
		testList.add(test1);
		testList.add(test2);
		testList.add(test3);


		// The adapter keeps a reference to testList rather than its own list.
		listAdapter = new MyAdapter(testList,FeedBackActivity.this);
		listView.setAdapter(listAdapter);

		baseInit();

	}
	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent(getResources().getString(R.string.home_interactive_week_recipe_tag));

	}
	@Override
	protected void baseInit() {
		super.baseInit();
	}
	class MyAdapter extends BaseAdapter{
		TextView  tex;
		LinearLayout linearLayout = null;
		/**
		 * ListView expects every getItemViewType result to lie between 0 and one less than
		 * getViewTypeCount, so the two types are 0 and 1 and the count is 2.
		 */
		final int VIEW_TYPE = 2;

		final int TYPE_1 = 0;

		final int TYPE_2 = 1;
		private List<TestVo> testList;

		Context mContext;

		LayoutInflater inflater;

		private FinalBitmap finalBitmap;
		public MyAdapter(List<TestVo> testList,Context context ){
			super();
			this.testList = testList;
			this.mContext = context;
			this.inflater = LayoutInflater.from(mContext);
			// Loads the images shown in TYPE_1 rows.
			this.finalBitmap = FinalFactory.createFinalAlbumBitmap(context);
		}

		@Override
		public int getCount() {
			return testList.size();
		}
		// items with an image url use the first layout
		@Override
		public int getItemViewType(int position) {
			return testList.get(position).getUrl() != null ? TYPE_1:TYPE_2;
		}

		@Override

		public int getViewTypeCount() {

			return VIEW_TYPE;

		}

		@Override
		public Object getItem(int position) {
			return testList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the ID, since entries carry no ID of their own.
			return position;
		}
		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			viewHolder1 holD1 = null;
			viewHolder2 holD2 = null;
			// The type is computed once and drives the inflate, the holder lookup and the binding,
			// so all three agree.
			int type = getItemViewType(position);
			final TestVo test = testList.get(position);



			if (converView == null) {
				switch (type) {

				case TYPE_1:
					converView = inflater.inflate(R.layout.home_interactive_new, parent, false);
					holD1 = new viewHolder1();


					holD1.titleTime = (TextView)converView.findViewById(R.id.home_interctive_title_time);
					holD1.title = (TextView)converView.findViewById(R.id.home_interctive_title);
					holD1.time = (TextView) converView.findViewById(R.id.home_interctive_time);
					holD1.decContent = (TextView) converView.findViewById(R.id.home_content);
					holD1.image = (ImageView)converView.findViewById(R.id.home_image);


					converView.setTag(holD1);

					break;
				case TYPE_2:


					converView = inflater.inflate(R.layout.home_interactive_new2, parent, false);
					holD2 = new viewHolder2();


					holD2.titleTime2 = (TextView)converView.findViewById(R.id.home_interctive_title_time2);
					holD2.title2 = (TextView)converView.findViewById(R.id.home_interctive_title2);
					holD2.time2 = (TextView) converView.findViewById(R.id.home_interctive_time2);
					holD2.decContent2 = (TextView) converView.findViewById(R.id.home_content2);



					converView.setTag(holD2);
					break;
				}


			}else{
				// ListView only passes back a recycled view built for the same type, so the tag
				// cast matches the holder class created for that type.
				switch (type) {

				case TYPE_1:
					holD1 = (viewHolder1) converView.getTag();
					break;
				case TYPE_2:
					holD2 = (viewHolder2) converView.getTag();
					break;
				}
			}

			switch (type) {

			case TYPE_1:
				holD1.titleTime.setText(test.getTitleTime());
				holD1.title.setText(test.getTitle());
				holD1.time.setText(test.getTime());
				// Loads the entry's image URL into the row's ImageView.
				finalBitmap.display(holD1.image, testList.get(position).getUrl());
				holD1.decContent.setText(test.getContent());

				break;
			// The second layout has no image view, so only the text fields are bound.
			case TYPE_2:
				holD2.titleTime2.setText(test.getTitleTime());
				holD2.title2.setText(test.getTitle());
				holD2.time2.setText(test.getTime());
				holD2.decContent2.setText(test.getContent());


				break;
			}
			return converView;
		}
	}
	/**
	 * Views of the layout that includes an image.
	 */
	static class viewHolder1{

		TextView  titleTime;
		TextView title;
		TextView time;
		TextView decContent;
		ImageView image;

	}
	/**
	 * Views of the text-only layout.
	 */
	static class viewHolder2{

		TextView  titleTime2;
		TextView title2;
		TextView time2;
		TextView decContent2;

	}
}
