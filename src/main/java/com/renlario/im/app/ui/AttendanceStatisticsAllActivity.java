/*
 * Two-tile version of the attendance inquiry screen that uses the same layout. Both tiles open KMS
 * pages in WebViewActivity with the current user's uid, titled as teacher and student statistics.
 * adjustView sets only the tile widths, so heights come from the layout.
 */
package com.renlario.im.app.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class AttendanceStatisticsAllActivity extends BaseActivity {

	@ViewInject(id = R.id.atten_img1)
	private ImageView btn1;
	@ViewInject(id = R.id.atten_img2)
	private ImageView btn2;

	private int teacherAttStub;
	private TextView viewTeacherAttSub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_inquiry_layout);
		viewTeacherAttSub = (TextView) findViewById(R.id.txtvw_check_sub);
		baseInit();
		adjustView();

		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String url = String.format(
						"%s/toAttTeacher_phone.jhtml?uid=%s",
						"http://www.kms-host.example/KMS", getUserInfoVo().getUid());
				System.out.println(url);
				WebViewActivity.goWebView(AttendanceStatisticsAllActivity.this,
						url, "教师考勤统计", null, 1);
			}

		});

		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = String.format(
						"%s/toAttHis_phone.jhtml?uid=%s",
						"http://www.kms-host.example/KMS", getUserInfoVo().getUid());
				System.out.println(url);
				WebViewActivity.goWebView(AttendanceStatisticsAllActivity.this,
						url, "学生考勤统计", null, 1);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void adjustView() {
		Resources r = this.getResources();
		int width = r.getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams params = btn1.getLayoutParams();
		// Each tile gets half the screen width minus 15 px; for 720 px that is (720-15)/2 = 352
		// after integer division.
		params.width = (width - 15) / 2;

		params = btn2.getLayoutParams();
		params.width = (width - 15) / 2;

	}

	@Override
	protected void initTitle() {
		setTitleContent("考勤统计");
		setBtnBack();
	}
}
