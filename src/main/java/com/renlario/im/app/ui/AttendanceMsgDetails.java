/*
 * Shows a list of ten identical fixed attendance rows in the week_recipe layout through a
 * SimpleAdapter. No network or database data is read.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.renlario.im.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendanceMsgDetails extends BaseActivity {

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
		setTitleContent(getResources().getString(
				R.string.safe_campus_attendance_msg_tag));
		setBtnBack();
		setTitleRightBackgound(R.drawable.more);
	}

	/**
	 * Runs after baseInit and looks up the list view directly rather than through injection.
	 */
	private void init() {
		listView = (ListView) findViewById(R.id.week_recipe_list);
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Every pass puts the same image, title, text and date, so the list shows ten equal rows.
		for (int i = 0; i < 10; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.head_systemnotifiy);// 图像资源的ID
			map.put("ItemTitle", "考勤信息");
			map.put("ItemText", "今天未有人迟到");
			map.put("ItemTextDate", "2013-12-9 04:42");
			listItem.add(map);
		}
		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.week_recipe_list,
				new String[] { "ItemImage", "ItemTitle", "ItemText",
						"ItemTextDate" }, new int[] { R.id.systemnotify_img,
						R.id.ItemTitle, R.id.ItemText, R.id.ItemTextDate });
		// The adapter pairs keys with view ids by position: ItemImage goes to systemnotify_img,
		// ItemTitle to ItemTitle, ItemText to ItemText and ItemTextDate to ItemTextDate.
		listView.setAdapter(listItemAdapter);
	}
}
