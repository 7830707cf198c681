/*
 * Menu screen with three image tiles. The first tile opens TeacherRegistrationActivity, and the
 * other two open pages on the KMS host in WebViewActivity with the current user's uid as a query
 * parameter. Tile sizes are set in adjustView after baseInit, and onResume refreshes a count shown
 * in txtvw_check_sub through PromptUtil.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.command.PromptUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class AttendanceInquiryActivity extends BaseActivity {
	@ViewInject(id = R.id.atten_img1)
	private ImageView btn1;
	@ViewInject(id = R.id.atten_img2)
	private ImageView btn2;
	@ViewInject(id = R.id.atten_img3)
	private ImageView btn3;

	/**
	 * Starts at 0 and is passed back into PromptUtil.SafeStub on each resume, so each call sees
	 * the previous count.
	 */
	private int teacherAttStub;
	private TextView viewTeacherAttSub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_inquiry_layout);
		viewTeacherAttSub = (TextView) findViewById(R.id.txtvw_check_sub);
		// btn1 to btn3 are used right after baseInit, so they must be bound by then.
		baseInit();
		adjustView();

		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AttendanceInquiryActivity.this,
						TeacherRegistrationActivity.class);
				startActivity(intent);
			}

		});

		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = String.format("%s/toAttTeacher_phone.jhtml?uid=%s","http://www.kms-host.example/KMS",
						getUserInfoVo().getUid());
				System.out.println(url);
				WebViewActivity.goWebView(AttendanceInquiryActivity.this, url,
						"教师考勤", null, 1);
			}

		});

		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = String.format("%s/toAttHis_phone.jhtml?uid=%s","http://www.kms-host.example/KMS",
						getUserInfoVo().getUid());
				System.out.println(url);
				WebViewActivity.goWebView(AttendanceInquiryActivity.this, url,
						"学生考勤", null, 1);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		safeStub();
	}
	public void adjustView() {
		Resources r = this.getResources();
		int width = r.getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams params = btn1.getLayoutParams();
		// Each tile takes half the screen minus 15 px and keeps a 290:199 ratio; for a 1080 px
		// width: (1080-15)/2 = 532, then 532*199/290 = 365 after integer division.
		params.width = (width - 15) / 2;
		params.height = params.width * 199 / 290;

		params = btn2.getLayoutParams();
		params.width = (width - 15) / 2;
		params.height = params.width * 199 / 290;

		params = btn3.getLayoutParams();
		params.width = (width - 15) / 2;
		params.height = params.width * 199 / 290;

	}

	@Override
	protected void initTitle() {
		setTitleContent("考勤查询");
		setBtnBack();
	}
	public void safeStub() {
		// The returned count is stored so the next resume starts from it, then it is drawn on the
		// prompt view.
		teacherAttStub = PromptUtil.SafeStub(getFinalDb(), teacherAttStub);
		PromptUtil.onPrompt(viewTeacherAttSub, teacherAttStub);
	}
}
