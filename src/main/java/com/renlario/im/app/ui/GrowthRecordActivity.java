/*
 * Shows the growth record menu of four items and turns a tap on each into navigation. addLisener
 * runs from baseInit after onCreate sets the layout, and gives all four views one shared
 * IndividualCenterOnClick. That listener switches on the view id: history, works and photo each
 * start their own activity, while the video item shows a long toast.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class GrowthRecordActivity extends BaseActivity{
	/**
	 * Injected by id from growth_record_layout, so these views exist only after setContentView;
	 * that is why onCreate sets the layout before baseInit wires the listeners.
	 */
	@ViewInject(id = R.id.growth_record_item_growth_history)
	private View viewGrowthHistory;
	@ViewInject(id = R.id.growth_record_item_works)
	private View viewWorks;
	@ViewInject(id = R.id.growth_record_item_growth_photo)
	private View viewGrowthPhoto;
	@ViewInject(id = R.id.growth_record_item_growth_video)
	private View viewGrowthVideo;

	/**
	 * One listener instance serves all four items and tells them apart by view id.
	 */
	private View.OnClickListener individualAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.growth_record_layout);
		baseInit();
	}

	@Override
	protected void initTitle(){
		setTitleContent(getResources().getString(
				R.string.person_business_growth_record_tag));
		setBtnBack();
	}

	@Override
	protected void baseInit(){
		super.baseInit();
		addLisener();
	}

	/**
	 * 监听器
	 */
	private void addLisener(){
		individualAction = new IndividualCenterOnClick();
		viewGrowthHistory.setOnClickListener(individualAction);
		viewWorks.setOnClickListener(individualAction);
		viewGrowthPhoto.setOnClickListener(individualAction);
		viewGrowthVideo.setOnClickListener(individualAction);
	}

	/**
	 * 实现个人中心监听接口
	 */
	class IndividualCenterOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v){
			// Ids with no case here are ignored, so a new item added to the layout needs its own
			// case.
			int id = v.getId();
			switch (id) {
				// 成长纪事
				case R.id.growth_record_item_growth_history:
					growthHistoryAction();
					break;
				// 作品
				case R.id.growth_record_item_works:
					worksAction();
					break;
				// 成长相册
				case R.id.growth_record_item_growth_photo:
					growthPhotoAction();
					break;
				// 成长视频
				case R.id.growth_record_item_growth_video:
					showMessage();
					break;
			}
		}
	}

	/**
	 * 转换作业件
	 * 成长纪事
	 */
	void growthHistoryAction(){
		// Each action starts a new activity on top of this one without finishing it, so Back
		// returns to this menu.
		Intent intent = new Intent(this,GrowthHistoryActivity.class);
		startActivity(intent);
	}

	/**
	 * 转换作业件
	 * 作品
	 */
	void worksAction(){
		Intent intent = new Intent(this,WorksSelectActivity.class);
		startActivity(intent);
	}

	/**
	 * 转换作业件
	 * 成长相册
	 */
	void growthPhotoAction(){
		Intent intent = new Intent(this,GrowthPhotoActivity.class);
		startActivity(intent);
	}

	/**
	 * 转换作业件
	 * 成长视频
	 */
	void growthVideoAction(){
		Intent intent = new Intent(this,VideoCheckActivity.class);
		startActivity(intent);
	}

	private void showMessage(){
		Toast.makeText(this,"此功能尚未开放",Toast.LENGTH_LONG).show();
	}
}
