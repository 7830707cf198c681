/*
 * Builds a home panel from the home_doctor layout for a host activity. The constructor finds the
 * views, then sizes four rows as fractions of a given height and squares the icons to fractions of
 * the screen width. It then loads two badge counts from the local database and wires the tiles.
 * Most tiles open ClassListActivity with an integer "data" code. The badge counts are kept in
 * fields and fed back into PromptUtil on each refresh.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.command.PromptUtil;

public class HomeDoctor extends BaseHome{
	
	/**
	 * Row containers whose heights adjustView sets; the fourth row is also clickable as a whole.
	 */
	private LinearLayout home_layout1;
	private LinearLayout home_layout2;
	private LinearLayout home_layout3;
	private LinearLayout home_layout4;

	private RelativeLayout home_11;
	private RelativeLayout home_12;
	private RelativeLayout home_13;
	private RelativeLayout home_14;
	private RelativeLayout home_21;
	private RelativeLayout home_22;

	private ImageView home11_image;
	private ImageView home12_image;
	private ImageView home13_image;
	private ImageView home14_image;
	private ImageView home21_image;
	private ImageView home22_image;
	private ImageView home41_image;

	private TextView home11_sub;
	/**
	 * Last notice count, passed back into PromptUtil.NewNoticeStub and replaced by its result on
	 * each noticeStub call.
	 */
	private int noticeStubNum;

	private TextView home12_sub;
	/**
	 * Last teaching-warning count, handled the same way by techStub.
	 */
	private int teachSubNum;
	private int cookieStubNum;

	private TextView home21_sub;

	/**
	 * Height the row sizes are derived from; it is read only in adjustView.
	 */
	private int height;
	
	/**
	 * Order matters: height must be stored before adjustView reads it, and setContent must provide
	 * root before initView. initView must fill the fields before adjustView, initData and
	 * addListener dereference them.
	 */
	public HomeDoctor(BaseActivity activity ,  int height){
		this.height = height;
		setContent(activity ,R.layout.home_doctor );
		initView(activity);
		adjustView();
		initData();
		addListener();
	}
	/**
	 * Every lookup goes through the inherited root view, so it needs setContent to have run first.
	 */
	private void initView(Activity activity){
		home_layout1 = (LinearLayout)root.findViewById(R.id.home_layout1);
		home_layout2 = (LinearLayout)root.findViewById(R.id.home_layout2);
		home_layout3 = (LinearLayout)root.findViewById(R.id.home_layout3);
		home_layout4 = (LinearLayout)root.findViewById(R.id.home_layout4);

		home_11 = (RelativeLayout)root.findViewById(R.id.home_11);
		home_12 = (RelativeLayout)root.findViewById(R.id.home_12);
		home_13 = (RelativeLayout)root.findViewById(R.id.home_13);
		home_14 = (RelativeLayout)root.findViewById(R.id.home_14);
		home_21 = (RelativeLayout)root.findViewById(R.id.home_21);
		home_22 = (RelativeLayout)root.findViewById(R.id.home_22);

		home11_image = (ImageView)root.findViewById(R.id.home11_image);
		home12_image = (ImageView)root.findViewById(R.id.home12_image);
		home13_image = (ImageView)root.findViewById(R.id.home13_image);
		home14_image = (ImageView)root.findViewById(R.id.home14_image);
		home21_image = (ImageView)root.findViewById(R.id.home21_image);
		home22_image = (ImageView)root.findViewById(R.id.home22_image);
		home41_image = (ImageView)root.findViewById(R.id.home41_image);

		home11_sub = (TextView)root.findViewById(R.id.home11_sub);
		home12_sub = (TextView)root.findViewById(R.id.home12_sub);
		home21_sub = (TextView)root.findViewById(R.id.home21_sub);
	}
	/**
	 * Rows get 5, 4, 4 and 3 sixteenths of the height, which together cover 16/16. Each share goes
	 * to calSize along with the activity, the height and 22.
	 */
	private void adjustView(){
		ViewGroup.LayoutParams layoutParams = home_layout1.getLayoutParams();
		layoutParams.height = calSize(activity, height, 22, 5/16.0000);

		layoutParams = home_layout2.getLayoutParams();
		layoutParams.height = calSize(activity, height, 22, 4/16.0000);

		layoutParams = home_layout3.getLayoutParams();
		layoutParams.height = calSize(activity, height, 22, 4/16.0000);

		layoutParams = home_layout4.getLayoutParams();
		layoutParams.height = calSize(activity, height, 22, 3/16.0000);

		// Icons are square, with integer division. On a 1080 px wide screen, the first-row and
		// home41 icons are 1080/7 = 154 px and the home_21/home_22 icons are 1080/6 = 180 px.
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		layoutParams = home11_image.getLayoutParams();
		layoutParams.height = screenWidth/7;
		layoutParams.width = screenWidth/7;

		layoutParams = home12_image.getLayoutParams();
		layoutParams.height = screenWidth/7;
		layoutParams.width = screenWidth/7;

		layoutParams = home13_image.getLayoutParams();
		layoutParams.height = screenWidth/7;
		layoutParams.width = screenWidth/7;

		layoutParams = home14_image.getLayoutParams();
		layoutParams.height = screenWidth/7;
		layoutParams.width = screenWidth/7;

		layoutParams = home21_image.getLayoutParams();
		layoutParams.height = screenWidth/6;
		layoutParams.width = screenWidth/6;

		layoutParams = home22_image.getLayoutParams();
		layoutParams.height = screenWidth/6;
		layoutParams.width = screenWidth/6;

		layoutParams = home41_image.getLayoutParams();
		layoutParams.height = screenWidth/7;
		layoutParams.width = screenWidth/7;
	}
	/**
	 * Public, so a caller can rerun it to refresh both badges from the database.
	 */
	public void initData(){
		techStub();
		noticeStub();
	}
	private void addListener(){
		home_11.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int doctorType  =0;
				// Passes 0 as the doctor type to NewClassMovingActivity.go.
				NewClassMovingActivity.go(activity,doctorType);
			}
		});
		// The ClassListActivity tiles differ only in the "data" extra: 9 here, 10 for home_13, 6
		// for home_14, 2 for home_21 and 11 for the fourth row.
		home_12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity , ClassListActivity.class);
				intent.putExtra("data", 9);
				activity.startActivity(intent);
			}
		});
		home_13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity , ClassListActivity.class);
				intent.putExtra("data", 10);
				activity.startActivity(intent);
			}
		});
		home_14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity , ClassListActivity.class);
				intent.putExtra("data", 6);
				activity.startActivity(intent);
			}
		});
		home_21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity , ClassListActivity.class);
				intent.putExtra("data", 2);
				activity.startActivity(intent);
			}
		});
		home_22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Opens AttendanceInquiryActivity with no extras.
			    Intent intent = new Intent(activity,AttendanceInquiryActivity.class);
			    activity.startActivity(intent);
			}
		});
		// The listener sits on the whole fourth row container, so a tap anywhere in that row opens
		// the list.
		home_layout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity , ClassListActivity.class);
				intent.putExtra("data", 11);
				activity.startActivity(intent);
			}
		});
	}
	
	public void techStub(){
		// Passes the previous count and a null third argument, stores the returned count, then
		// shows it on home12_sub through onPromptNum.
		teachSubNum = PromptUtil.parentWarnStub(activity.getFinalDb(), teachSubNum, null);
		PromptUtil.onPromptNum(home12_sub, teachSubNum);
	}
	
	public void noticeStub() {
		// Passes the previous count and six type ids, stores the result, and shows it on
		// home11_sub.
		noticeStubNum = PromptUtil.NewNoticeStub(activity.getFinalDb(), noticeStubNum, 23,24, 27, 30, 46,
				26);
		PromptUtil.onPromptNum(home11_sub, noticeStubNum);
	}
}
