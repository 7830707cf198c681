/*
 * Shows the user's point total, passed in as the "data" extra, and opens web pages for the lucky
 * draw, exchange records, point details and point rules. onCreate reads the user type from the
 * application's user info before any click, and pointAction puts that type in the draw page's
 * query. Every clickable view shares one listener that dispatches by view id.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.MyApplication;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyPointActicity extends BaseActivity{
	@ViewInject(id = R.id.my_point_item_record)
	private View pointRecord;
	@ViewInject(id = R.id.my_point_item_detail)
	private View pointDetail;
	@ViewInject(id = R.id.my_point_text_description)
	private TextView pointDes;
	@ViewInject(id = R.id.btn_point_mall)
	private Button btnMall;
	@ViewInject(id = R.id.my_point_all)
	private TextView tvAll;
	@ViewInject(id = R.id.btn_point)
	private Button btnPoint;
	@ViewInject(id = R.id.my_point_text_unavailable)
	private TextView tvUnpoint;
	private clickListener click;
	private String point;
	/**
	 * The user type parsed from the user info, or 0 when it is missing or empty.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_point_layout);
		baseInit();
		
		if (!TextUtils.isEmpty(((MyApplication)getApplication()).getUserInfoVo().getType())) {
			type = Integer.parseInt(((MyApplication)getApplication()).getUserInfoVo().getType());
		}else {
			type = 0;
		}
		// The extra is read as a Serializable and cast to String, then shown both as the account
		// total and as the exchangeable amount.
		point = (String) getIntent().getSerializableExtra("data");
		tvAll.setText("账户总积分："+point);
		btnPoint.setText(point+"\n可兑换积分");
	}

	void pointAction(){
		// Types 3 and 11 are sent as 1; the field itself is changed, so later draws also send 1.
		if (type == 3 || type == 11) {
			type = 1;
		}
		String url = "http://www.edu-portal.example:6091/xinochatting/index.php/luckyDraw/Index/luckWeek?uid=" +
				getUserInfoVo().getUid() + "&mobile=" + getUserInfoVo().getLoginname() + "&type="+type;
		Intent intent = new Intent(MyPointActicity.this, MyWebView.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "积分抽奖");
		startActivity(intent);
	}

	protected void baseInit() {
		super.baseInit();
		// The listener must exist before addListener attaches it to the views.
		click = new clickListener();
		addListener();


	}

	private void addListener() {
		tvAll.setOnClickListener(click);
		btnPoint.setOnClickListener(click);
		pointDes.setOnClickListener(click);
		btnMall.setOnClickListener(click);
		pointRecord.setOnClickListener(click);
		pointDetail.setOnClickListener(click);
	}

	@Override
	protected void initTitle() {
		setTitleContent(R.string.title_mypoint);
		setBtnBack();
	}
	private class clickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Each handled id opens its own page; any other id does nothing.
			switch (v.getId()) {
				case R.id.btn_point_mall:// 积分抽奖
					pointAction();
					break;
				case R.id.my_point_text_description:// 点击积分说明
					pointDes();
					break;
				case R.id.my_point_item_record:// 兑换记录
					pointRecord();
					break;
				case R.id.my_point_item_detail:// 积分明细
					pointDetail();
					break;
				default:
					break;
			}
		}
	}

	void pointRecord(){
		// The page is addressed by the user's uid; the third and fourth arguments give the page
		// title and the exit prompt.
		String url = "http://www.edu-portal.example/KMS/myPointsCost_phone.jhtml?uid=" + getUserInfoVo().getUid();
		WebViewActivity.goWebView(this, url, "兑换记录", "是否退出兑换记录？",
				2);
	}
	void pointDetail(){
		String url = "http://www.edu-portal.example/KMS/myPointsInfo_phone.jhtml?uid=" + getUserInfoVo().getUid();
		WebViewActivity.goWebView(this, url, "积分明细", "是否退出积分明细？",
				2);
	}
	void pointDes(){
		WebViewActivity.goWebView(this, "http://www.edu-portal.example/KMS/myPointsRule_phone.jhtml", "积分说明", "是否退出积分说明？",
				2);
	}
}
