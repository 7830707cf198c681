/*
 * Shows a list of ten identical hard-coded announcement rows: onCreate loads the layout, runs
 * baseInit, and then init builds the rows and binds them to the ListView.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.renlario.im.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AnnouncementNotifyActivity extends BaseActivity {

	private ListView listView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init looks up week_recipe_list in this layout; if the layout lacks that ID, findViewById
		// returns null and setAdapter throws.
		setContentView(R.layout.week_recipe);
		baseInit();
		init();
	}

	@Override
	protected void initTitle() {
		setTitleContent(getResources().getString(R.string.home_interactive_announcement_notify_tag));
		setBtnBack();
		setTitleRightBackgound(R.drawable.more);
	}

	
	private void init() {
		listView = (ListView)findViewById(R.id.week_recipe_list);
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Each pass adds a new map holding the same four entries.
		for (int i = 0; i < 10; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// These keys must match the SimpleAdapter key array, which binds them by position to
			// the four view IDs.
			map.put("ItemImage", R.drawable.head_systemnotifiy);// 图像资源的ID
			map.put("ItemTitle", "公告通知");
			map.put("ItemText", "明天学校去西湖参观");
			map.put("ItemTextDate", "2013-12-9 04:42");
			listItem.add(map);
		}
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,// 数据源
				R.layout.week_recipe_list,// ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemTitle", "ItemText", "ItemTextDate" },
				// ImageItem的XML文件里面的一个ImageView,三个TextView ID
				new int[] { R.id.systemnotify_img, R.id.ItemTitle, R.id.ItemText, R.id.ItemTextDate });
		// 添加并且显示
		listView.setAdapter(listItemAdapter);
	}

}
