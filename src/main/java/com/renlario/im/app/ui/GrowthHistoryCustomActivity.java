/*
 * Lets the user choose a begin day and an end day, then opens GrowthHistoryDetailsActivity for
 * that range. Each of the two layouts opens its own DatePickerLisenerImpl, and each picker writes
 * into its own TextView. The confirm button in the title reads both TextViews and turns them into
 * the "start" and "end" extras.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.control.DatePickerLisenerImpl;

import net.tsz.afinal.annotation.view.ViewInject;

public class GrowthHistoryCustomActivity extends BaseActivity{
	 @ViewInject(id = R.id.begin_time_tv)
	 private TextView textBeginTime;
	 @ViewInject(id = R.id.end_time_tv)
	 private TextView textEndTime;
	 @ViewInject(id = R.id.begin_time_lay)
	 private View viewBeginTime;
	 @ViewInject(id = R.id.end_time_lay)
	 private View viewEndTime;
	 
	 private View.OnClickListener individualAction;
	 
	 /**
	  * One picker per end of the range: the first is bound to textBeginTime and the second to
	  * textEndTime.
	  */
	 private DatePickerLisenerImpl datePickerLisenerImpl,datePickerLisenerImpl2;
	 
	 

	@Override
	protected void initTitle() {
		// set return btn.
		setBtnBack();
		setTitleContent(this.getResources().getString(R.string.growth_record_growth_history_tag));
		// set btn right.
		// 按钮的背景资源位于drawable目录下r.drawable.
		setTitleRightBackgound(R.drawable.confirm);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_time);
		baseInit();
		// Creates the pickers after the views are injected in baseInit, so each one gets a
		// non-null TextView to fill.
		initDialog();
	}
	 
	@Override
	protected void baseInit(){
		super.baseInit();
		addLisener();
	}
	
	 @Override
		protected void titleBtnRight() {
			super.titleBtnRight();
				// The picked days (yyyy-MM-dd) are passed on as "start" and "end" extras in the
				// yyyyMMddHHmmss form of the other ranges, from the first day's start to the last
				// day's end.
				Intent intent = new Intent(GrowthHistoryCustomActivity.this,
						GrowthHistoryDetailsActivity.class);
				// The text is used exactly as shown. No check is made that a day was picked or
				// that the begin day is not after the end day.
				intent.putExtra("start", textBeginTime.getText().toString().replace("-", "") + "000000");
				intent.putExtra("end", textEndTime.getText().toString().replace("-", "") + "235959");
				
				startActivity(intent);
				 
		}
	 
	 private void addLisener() {
			individualAction = new IndividualCenterOnClick();
			viewBeginTime.setOnClickListener(individualAction);
			viewEndTime.setOnClickListener(individualAction);
		}
		

		class IndividualCenterOnClick implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Any other id is ignored.
				switch (id) {
				case R.id.begin_time_lay:
					beginTimeAction();
					break;
				case R.id.end_time_lay:
					EndTimeAction();
					break;

				}
			}
		}
	 void beginTimeAction() {
		 datePickerLisenerImpl.show();
	  }
	 
	 void EndTimeAction() {
		 datePickerLisenerImpl2.show();
	 }
	 
	 private void initDialog(){
			datePickerLisenerImpl = new DatePickerLisenerImpl(this, textBeginTime);
			datePickerLisenerImpl2 = new DatePickerLisenerImpl(this,textEndTime);
		}
	 
	
		 
}
