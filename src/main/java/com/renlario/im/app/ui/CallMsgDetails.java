/*
 * Shows a call-information list of ten identical rows, built in memory by init and bound with a
 * SimpleAdapter. onCreate sets the week_recipe layout before baseInit and init, so the list view
 * that init looks up already exists.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.renlario.im.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通话信息列表
 */
public class CallMsgDetails extends BaseActivity {
	private ListView listView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.week_recipe);
		baseInit();
		init();
	}

	@Override
	protected void initTitle() {

		setTitleContent(getResources().getString(R.string.safe_campus_call_msg_tag));
		setBtnBack();
		setTitleRightBackgound(R.drawable.confirm);

	}

	private void init() {
		listView = (ListView) findViewById(R.id.week_recipe_list);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Ten rows, each a map with the same fixed values.
		for (int i = 0; i < 10; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// SimpleAdapter treats an Integer bound to an ImageView as a drawable resource id.
			map.put("ItemImage", R.drawable.head_systemnotifiy);// 图像资源的ID
			map.put("ItemTitle", "通话信息");
			map.put("ItemText", "呼出电话时长00:42");
			map.put("ItemTextDate", "2013-12-9 04:42");
			listItem.add(map);
		}
		// The key array and the id array pair up by index: ItemImage with systemnotify_img,
		// ItemTitle with ItemTitle, ItemText with ItemText, and ItemTextDate with ItemTextDate.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,// 数据源
				R.layout.week_recipe_list,// ListItem的XML实现
																// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemTitle", "ItemText",
						"ItemTextDate" },
				// ImageItem的XML文件里面的一个ImageView,三个TextView ID
				new int[] { R.id.systemnotify_img, R.id.ItemTitle,R.id.ItemText,R.id.ItemTextDate });
		listView.setAdapter(listItemAdapter);
	}

}
