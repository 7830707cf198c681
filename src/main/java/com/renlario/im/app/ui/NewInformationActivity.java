/*
 * Menu screen of information entries, each a view bound by id. baseInit attaches one shared click
 * listener to all three entries. The listener dispatches by view id: public service and friends
 * circle each start their own activity.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 信息
 * 
 */
public class NewInformationActivity extends BaseActivity {

	/**
	 * Bound by id through ViewInject; addLisener needs all three fields set.
	 */
	@ViewInject(id = R.id.information_item_baby)
	private View viewItemBaby;
	@ViewInject(id = R.id.information_item_public_service)
	private View viewItemPublicService;
	@ViewInject(id = R.id.information_item_circle_of_friends)
	private View viewItemCircleOfFriends;

	private View.OnClickListener individualAction;

	@Override
	protected void initTitle() {
		setTitleContent(R.string.information_title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_information);
		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		addLisener();
	}

	private void addLisener() {
		// A single listener instance serves all three entries and tells them apart by id.
		individualAction = new IndividualCenterOnClick();
		viewItemBaby.setOnClickListener(individualAction);
		viewItemPublicService.setOnClickListener(individualAction);
		viewItemCircleOfFriends.setOnClickListener(individualAction);
	}

	void publicServiceAction() {
		Intent intent = new Intent(this, PublicServiceActivity.class);
		startActivity(intent);
	}

	void circleOfFriendsAction() {
        Intent intent = new Intent(this,FriendsCircle.class);
        startActivity(intent);
	}

	/**
	 * 信息项点击事件
	 * 
	 */
	class IndividualCenterOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The baby entry has no case, so its clicks reach default and do nothing.
			switch (id) {
			case R.id.information_item_public_service:
				publicServiceAction();
				break;
			case R.id.information_item_circle_of_friends:
				circleOfFriendsAction();
				break;
			default:
				break;
			}
		}
	}
}
