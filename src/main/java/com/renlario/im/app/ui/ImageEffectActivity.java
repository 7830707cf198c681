/*
 * Builds the effect screen's menu as a grid of four icon-and-label entries, using a
 * `SimpleAdapter` over a list of maps. `onCreate` sets the layout and then calls `baseInit`, which
 * fills the list and binds it to the grid. Taps on menu entries reach `onItemClick`.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.torvalio.widget.MarkAddViewGroup;
import com.renlario.im.R;
import com.renlario.im.command.AdapterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Class : ImageEffectActivity 效果图界面
 * 
 */
public class ImageEffectActivity extends BaseImageActivity implements AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.grdvw_effect_menu)
	private GridView grdvw_effect_menu;//编辑列表
	@ViewInject(id = R.id.imgvw_backgroud)
    private MarkAddViewGroup imgvw_backgroud;//切割界面
    	
	private SimpleAdapter adapter_index;//主菜单等列表适配器
	
	private List<Map<String, Object>> data_index;//主菜单选项集合
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_effect);
		// `baseInit` runs after `setContentView`, so the views it touches exist by then.
		baseInit();
	}
	@Override
	protected void baseInit() {
		super.baseInit();
		imgvw_backgroud.setMoveSign(false);
		// Each `putData` call appends one map, and the list order here becomes the grid position
		// order passed to `onItemClick`.
		data_index = new ArrayList<>();
		AdapterUtil.putData(R.drawable.mark_icon, "原图", data_index);
		AdapterUtil.putData(R.drawable.effect_icon, "效果", data_index);
		AdapterUtil.putData(R.drawable.direction_icon, "方向", data_index);
		AdapterUtil.putData(R.drawable.cut_icon, "黑白", data_index);
		// The adapter reads each map's "MSG" and "ICON" keys into the `name` and `icon` views, so
		// the entries must be stored under those keys.
		adapter_index = new SimpleAdapter(this, data_index,
				R.layout.adapter_image_edit, new String[] {"MSG", "ICON" },
				new int[] { R.id.name, R.id.icon });
		grdvw_effect_menu.setAdapter(adapter_index);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// menu entries have no action yet
		switch (position) {
		default:
			return;
		}
	}
	
}
