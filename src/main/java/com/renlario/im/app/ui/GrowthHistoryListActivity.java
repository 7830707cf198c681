/*
 * Shows a fixed two-level list of work categories: four groups, each with three child items, where
 * child[i] holds the items of group[i].
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.renlario.im.R;
import com.renlario.im.adapter.GrowthHistoryExpandableListAdapter;

import net.tsz.afinal.annotation.view.ViewInject;

public class GrowthHistoryListActivity extends BaseActivity{


	@ViewInject(id = R.id.growth_history_list_expandableListView1)
	private ExpandableListView expandableLV;
	/**
	 * 组列表
	 */
	private String[] group = { "作品目录1", "作品目录2", "作品目录3", "作品目录4" };
	/**
	 * 子列表
	 */
	private String[][] child = {
			{"绘画","A02","A03"},
			{"毛笔","B02","B03"},
			{"C01","C02","C03"},
			{"D01","D02","D03"} };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growth_history_list);
		// baseInit runs after setContentView and before expandableLV is configured with the
		// adapter and the two row layouts.
		baseInit();
		//去掉默认向下箭头
		expandableLV.setGroupIndicator(null);
		//设置适配器
		expandableLV.setAdapter(new GrowthHistoryExpandableListAdapter(
				this, group, child, R.layout.group_layout,
				R.layout.growth_history_list_item));
	}

	@Override
	protected void initTitle() {
		setTitleContent("历史记录");
		setBtnBack();

	}

}
