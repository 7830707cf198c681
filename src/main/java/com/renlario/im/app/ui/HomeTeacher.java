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

public class HomeTeacher extends BaseHome {
	private int height;
	private LinearLayout home_layout1;
	private LinearLayout home_layout2;
	private LinearLayout home_layout3;
	private LinearLayout home_layout4;
	private ImageView home12_image;
	private TextView home12_sub;
	private ImageView home11_image;
	private TextView home11_sub;

	private RelativeLayout home_11;
	private RelativeLayout home_12;
	private ImageView home13_image;
	private ImageView home21_image;
	private TextView home21_sub;
	private ImageView home22_image;//考勤统计
	private ImageView home14_image;
	private ImageView home31_image;
	private ImageView home41_image;
	private RelativeLayout home_13;
	private RelativeLayout home_21;
	private RelativeLayout home_14;
	private RelativeLayout home_22;

	private int noticeStubNum;
	private int teachSubNum;

	public HomeTeacher(BaseActivity activity, int height) {
		this.height = height;
		setContent(activity, R.layout.home_teacher);
		initView(activity);
		adjustView();
		initData();
		addListener();
	}

	private void initView(Activity activity) {
		home_layout1 = (LinearLayout) root.findViewById(R.id.home_layout1);
		home_layout2 = (LinearLayout) root.findViewById(R.id.home_layout2);
		home_layout3 = (LinearLayout) root.findViewById(R.id.home_layout3);
		home_layout4 = (LinearLayout) root.findViewById(R.id.home_layout4);

		home_11 = (RelativeLayout) root.findViewById(R.id.home_11);
		home_12 = (RelativeLayout) root.findViewById(R.id.home_12);
		home_13 = (RelativeLayout) root.findViewById(R.id.home_13);
		home_14 = (RelativeLayout) root.findViewById(R.id.home_14);
		home_21 = (RelativeLayout) root.findViewById(R.id.home_21);
		home_22 = (RelativeLayout) root.findViewById(R.id.home_22);

		home11_image = (ImageView) root.findViewById(R.id.home11_image);
		home12_image = (ImageView) root.findViewById(R.id.home12_image);
		home13_image = (ImageView) root.findViewById(R.id.home13_image);
		home14_image = (ImageView) root.findViewById(R.id.home14_image);
		home21_image = (ImageView) root.findViewById(R.id.home21_image);
		home22_image = (ImageView) root.findViewById(R.id.home22_image);
		home31_image = (ImageView) root.findViewById(R.id.home31_image);
		home41_image = (ImageView) root.findViewById(R.id.home41_image);

		home11_sub = (TextView) root.findViewById(R.id.home11_sub);
		home12_sub = (TextView) root.findViewById(R.id.home12_sub);
		home21_sub = (TextView) root.findViewById(R.id.home21_sub);

	}

	private void adjustView() {
		ViewGroup.LayoutParams params = home_layout1.getLayoutParams();
		params.height = calSize(activity, height, 22, 0.3125);
		params = home_layout2.getLayoutParams();
		params.height = calSize(activity, height, 22, 0.25);
		params = home_layout3.getLayoutParams();
		params.height = calSize(activity, height, 22, 0.25);
		params = home_layout4.getLayoutParams();
		params.height = calSize(activity, height, 22, 0.1875);


		int width = activity.getResources().getDisplayMetrics().widthPixels;
		params = home11_image.getLayoutParams();
		params.height = width / 7;
		params.width = width / 7;
		params = home12_image.getLayoutParams();
		params.height = width / 7;
		params.width = width / 7;
		params = home13_image.getLayoutParams();
		params.height = width / 7;
		params.width = width / 7;
		params = home14_image.getLayoutParams();
		params.height = width / 7;
		params.width = width / 7;

		params = home21_image.getLayoutParams();
		params.height = width / 6;
		params.width = width / 6;
		params = home22_image.getLayoutParams();
		params.height = width / 6;
		params.width = width / 6;
		params = home31_image.getLayoutParams();
		params.height = width / 6;
		params.width = width / 6;
		params = home41_image.getLayoutParams();
		params.height = width / 7;
		params.width = width / 7;

	}

	public void initData() {
		//查询家长督导未审核数量
		techStub();
		//查询消息中心未读数量
		noticeStub();
	}

	private void addListener() {
		home_11.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int noticeStub=0;
				NewClassMovingActivity.go(activity, noticeStub);
			}
		});

		home_12.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ClassListActivity.class);
				intent.putExtra("data", 9);
				activity.startActivity(intent);
			}
		});

		home_13.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ClassListActivity.class);
				intent.putExtra("data", 1);
				activity.startActivity(intent);
			}
		});

		home_14.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ClassListActivity.class);
				intent.putExtra("data", 5);
				activity.startActivity(intent);
			}
		});

		home_21.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ClassListActivity.class);
				intent.putExtra("data", 2);
				activity.startActivity(intent);
			}
		});


		home_22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String url = String.format("%s/toAttHis_phone.jhtml?uid=%s",
						"http://www.eduportal.example/KMS", activity.getUserInfoVo().getUid());
				System.out.println(url);
				WebViewActivity.goWebView(activity,
						url, "考勤统计",
						null, 1);
			}
		});

		home_layout3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ClassListActivity.class);
				intent.putExtra("data", 6);
				activity.startActivity(intent);
			}
		});

		home_layout4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ClassListActivity.class);
				intent.putExtra("data", 11);
				activity.startActivity(intent);
			}
		});
	}

	public void techStub() {
		teachSubNum = PromptUtil.parentWarnStub(activity.getFinalDb(),
				teachSubNum, null);
		PromptUtil.onPromptNum(home12_sub, teachSubNum);
	}

	public void noticeStub() {
		// counts unread notices of the listed notice types
		noticeStubNum = PromptUtil.NewNoticeStub(activity.getFinalDb(),
				noticeStubNum, 23, 24,
				27, 30,
				46, 26);
		PromptUtil.onPromptNum(home11_sub, noticeStubNum);
	}
}
