/*
 * Builds the inspection management menu from the asset activity/PointManagerActivity.xml and opens
 * the screen a tapped entry names. init parses the asset into MenuVo objects, converts them into
 * InfomationInfoVo rows for the adapter and keeps the MenuVo list alongside, so a clicked position
 * can be mapped back to its menu entry. Entries without an action show a toast instead of starting
 * anything.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renlario.im.R;
import com.renlario.im.app.ui.adpater.InfomationInfoVoAdapter;
import com.renlario.im.app.vo.MenuVo;
import com.renlario.im.service.MenuVoParser;
import com.renlario.im.vo.InfomationInfoVo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 类说明  点检管理Activity
 */
public class PointManagerActivity extends BaseActivity {

	@ViewInject(id = R.id.lstvw_point)
	private ListView lstvw_point;
	
	private InfomationInfoVoAdapter informationAdapter;
	/**
	 * Kept next to the adapter's rows; the click handler looks up entries in it by the same
	 * position.
	 */
	private List<MenuVo> menuVos;

	@Override
	protected void initTitle() {
		setTitleContent(R.string.title_pointmanager);
		setTitleLeftBackgound(R.drawable.title_back);
	}
	
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pointmanager);
		baseInit();
		init();
	}
	
	private void init() {
		informationAdapter = new InfomationInfoVoAdapter(this);
		menuVos = new ArrayList<MenuVo>();
		// If reading or parsing fails, the error is printed and both the adapter and menuVos stay
		// empty, so the list shows no rows.
		try {
			InputStream in = this.getAssets().open("activity/PointManagerActivity.xml");
			List<MenuVo> localMenuVos = MenuVoParser.getMenus(in);
			in.close();
			List<InfomationInfoVo> infomationInfoVos = MenuVoParser.menusToInfos(this, localMenuVos);
			informationAdapter.addList(infomationInfoVos);
			menuVos.addAll(localMenuVos);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		lstvw_point.setAdapter(informationAdapter);
		lstvw_point.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuVo menuVo = MenuVoParser.getItemForList(position, menuVos);
				// An entry whose action is null or empty counts as not yet available.
				if (TextUtils.isEmpty(menuVo.getAction())) {
					showToast("此功能暂未开放");
				} else {
					Intent intent = MenuVoParser.getIntentForList(position, menuVo);
					startActivityForResult(intent, 10);
				}
			}
		});
	}

	@Override
	protected void titleBtnLeft() {
		super.titleBtnLeft();
		// The left title button behaves like the system back key.
		onBackPressed();
	}
}
