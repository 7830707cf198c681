/*
 * Shows a fixed weekly menu as a five-column table in a ListView. onCreate sets the layout, runs
 * the base setup and title, builds the rows with getData, and attaches MyAdapter, which reads the
 * shared mData list. Each row is a map keyed one to five, one key per column TextView; the first
 * row holds the column headings and the rest hold the Monday to Friday meals.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 一周食谱详情
 * 
 */

public class WeekRecipeDetails extends BaseActivity {

	/**
	 * Binds mData rows to the week_recipe_details_list row layout; it reads the outer mData field
	 * directly, so mData must be set before the adapter is attached.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Row count is the list size, six for the data from getData.
		 */
		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a fresh row view on each call, then copies the five map values into tv1 to tv5;
		 * a row missing any key would fail at toString. Position 0 shows a blank first cell and
		 * the four meal headings, and position 3 shows the Wednesday row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View convertViews;

			convertViews = mInflater.inflate(R.layout.week_recipe_details_list,
					null);

			TextView textView1 = (TextView) convertViews.findViewById(R.id.tv1);
			textView1.setText(mData.get(position).get("one").toString());
			TextView textView2 = (TextView) convertViews.findViewById(R.id.tv2);
			textView2.setText(mData.get(position).get("two").toString());
			TextView textView3 = (TextView) convertViews.findViewById(R.id.tv3);
			textView3.setText(mData.get(position).get("three").toString());
			TextView textView4 = (TextView) convertViews.findViewById(R.id.tv4);
			textView4.setText(mData.get(position).get("four").toString());
			TextView textView5 = (TextView) convertViews.findViewById(R.id.tv5);
			textView5.setText(mData.get(position).get("five").toString());

			return convertViews;
		}
	}

	/**
	 * Rows shown by the list, assigned once in onCreate from getData.
	 */
	List<HashMap<String, Object>> mData;
	String name;
	/**
	 * Filled through the annotation rather than findViewById; onCreate uses it only after
	 * setContentView and baseInit.
	 */
	@ViewInject(id = R.id.week_recipe_details_list)
	private ListView listview;

	/**
	 * Builds the rows in display order: the heading map is added first, and map1 to map5 are added
	 * only after all five are filled, so the list reads heading, Monday, Tuesday, Wednesday,
	 * Thursday, Friday.
	 */
	private List<HashMap<String, Object>> getData() {
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map = new HashMap<String, Object>();

		// The empty first cell sits above the weekday column, leaving the heading row's first
		// column blank.
		map.put("one", "");
		map.put("two", "早餐");
		map.put("three", "午餐");
		map.put("four", "午点");
		map.put("five", "晚餐");
		items.add(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("one", "星期一");
		map1.put("two", "豆浆、酱豆腐");
		map1.put("three", "卤面");
		map1.put("four", "奥利奥加牛奶");
		map1.put("five", "肉片炒熏干");

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("one", "星期二");
		map2.put("two", "牛奶");
		map2.put("three", "肉末豆腐");
		map2.put("four", "奥利奥加牛奶");
		map2.put("five", "猪肉茴香包子");

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("one", "星期三");
		map3.put("two", "大米绿豆粥");
		map3.put("three", "韭菜水饺");
		map3.put("four", "奥利奥加牛奶");
		map3.put("five", "肉片炒扁豆");

		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("one", "星期四");
		map4.put("two", "牛奶、豆沙包");
		map4.put("three", "肉末茄子丁");
		map4.put("four", "奥利奥加牛奶");
		map4.put("five", "骨头汤馄饨");

		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("one", "星期五");
		map5.put("two", "小米粥 、馒头");
		map5.put("three", "牛肉土豆块");
		map5.put("four", "奥利奥加牛奶");
		map5.put("five", "木须肉");
		items.add(map1);
		items.add(map2);
		items.add(map3);
		items.add(map4);
		items.add(map5);
		return items;
	}

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent(this.getResources().getString(R.string.home_interactive_week_recipe_tag));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.week_recipe_details);

		// The layout is set before baseInit and initTitle run, and mData is filled before the
		// adapter is created, because getCount reads it as soon as the list asks.
		baseInit();
		initTitle();
		mData = getData();
		MyAdapter adpter = new MyAdapter(this);
		listview.setAdapter(adpter);

	}

}
