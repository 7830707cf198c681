/*
 * Builds the contacts hub screen, which has four entry rows: followed campus, groups, friends and
 * class contacts. After the layout is set, baseInit attaches one shared click listener to all four
 * rows. That listener dispatches on the clicked view's id to a small action method, and most of
 * these open another screen through an explicit Intent.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class ContactActivity extends BaseActivity {
	private View.OnClickListener individualAction; // 个人中心
	
	@ViewInject(id=R.id.contact_item_about)
	private View viewItemAbout;
	@ViewInject(id=R.id.contact_item_groups)
	private View viewItemGroups;
	@ViewInject(id=R.id.contact_item_fridend)
	private View viewItemFriends;
	@ViewInject(id=R.id.contact_item_class)
	private View viewItemClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.contact_layout);
		// baseInit runs after setContentView because addLisener calls setOnClickListener on the
		// four @ViewInject fields; if those fields were still null at that point, the call would
		// throw a NullPointerException.
		baseInit();
	}

	@Override
	protected void initTitle() {
		setTitleContent(R.string.contact_title);
		
	}
	@Override
	protected void baseInit() {
		super.baseInit();
		addLisener();
	}
	/**
	 * 添加事件
	 */
	private void addLisener() {
		individualAction = new  IndividualCenterOnClick();
		viewItemAbout.setOnClickListener(individualAction);
		viewItemGroups.setOnClickListener(individualAction);
		viewItemFriends.setOnClickListener(individualAction);
		viewItemClass.setOnClickListener(individualAction);
	}
	/**
	 * 关注校区Action
	 */
	void aboutAction() {
		Intent intent = new Intent(this, LocationActivity.class);
		startActivity(intent);
	}

	void groupsAction() {
		
	}
	/**
	 * 好友
	 */
	void friendsAction() {
		Intent intent = new Intent(this, ContactsActivity.class);
		startActivity(intent);
	}
	/**
	 * 班级通讯录
	 */
	void ClassAction() {
		Intent intent = new Intent(this, ClassContactActivity.class);
		startActivity(intent);
	}
	class IndividualCenterOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Ids not listed in the switch are ignored, so a row added to the layout needs its own
			// case here as well as a listener.
			int id = v.getId();
			switch(id) {
			case R.id.contact_item_about: 			//关注校区
				aboutAction();
				break;
			case R.id.contact_item_groups: 			//群组
				groupsAction();
				break;
			case R.id.contact_item_fridend:			//好友
				friendsAction();
				break;
			case R.id.contact_item_class:			//班级通讯录
				ClassAction();
				break;
			}
		}
		
	}
}
