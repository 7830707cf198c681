/*
 * Shows the signed-in user's total, daily and monthly points and the user level, using the user id
 * and type read once from the application's user info in onCreate. When the user type is empty,
 * only a toast is shown and no request is sent. Otherwise three point requests go out, and each
 * success callback URL-decodes its payload and fills the text view for its own request type. The
 * total-points callback also starts getUserLevel, which sends that total to the level action and
 * shows the decoded level text. Both request methods check network, mount and SD card state first,
 * and show a toast instead of sending a request when a check fails.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.FileTool;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyPointsActivity extends BaseActivity {

	@ViewInject(id = R.id.my_points_item_points_mall)
	private View pointsMall; // 积分兑换
	@ViewInject(id = R.id.my_points_item_points_manager)
	private View pointManage; // 积分详细

	@ViewInject(id = R.id.individual_center_item_online_payment_txt2)
	private TextView textPoint; //我的积分
	@ViewInject(id = R.id.individual_center_txt_month_points1)
	private TextView textMonthPoint; //月积分
	@ViewInject(id = R.id.individual_center_txt_day_point1)
	private TextView textDayPoint; //日积分
	@ViewInject(id = R.id.individual_center_item_online_payment_txt3)
	private TextView textUserLevel; //用户等级

	private UserInfoVo userInfoVo;
	private MyApplication application;

	private View.OnClickListener individualAction;

	/**
	 * Set in onCreate before any request is sent, and read by both getPoint and getUserLevel.
	 */
	private String uid;
	private String type;

	@Override
	protected void initTitle() {
		setTitleContent("我的积分");
		setBtnBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_points_layout);

		application = (MyApplication) this.getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		type = userInfoVo.getType();

		// Runs before the requests so the two row click listeners are wired even when the type
		// check stops the loading.
		baseInit();
		if(TextUtils.isEmpty(type)){
			showToast("亲,您还未加入班级,暂时无法体验!");
		} else{
			// Each callback writes only the view for its own type, so the order in which the three
			// answers arrive does not change what is shown.
			getPoint(null);
			getPoint("1");
			getPoint("2");
		}

	}

	@Override
	protected void baseInit() {
		addLisener();
		super.baseInit();
	}

	/**
	 * The parameter shadows the type field, so each callback tests the request type here and not
	 * the user type.
	 */
	public void getPoint(final String type) {
		if (!NetworkUtils.isConnected(MyPointsActivity.this)) {
			showToast(getResources().getString(R.string.toast_network));
		}
		else if (!FileTool.isMounted()) {
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
		}
		else if (!FileTool.isSDCardAvailable()) {
			showToast(getResources()
					.getString(R.string.toast_sdcard_available));
		}
		else {

			NewBusinessApi busA = new NewBusinessApi();
			Logger.v("xdyLog.Send", "获取积分type:"+type);
			busA.pointInfoAction(uid, type,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Logger.v("xdyLog.Rev", "获取积分type["+type+"]结果:"+ t);

							String data = ErrorCode.getData(
									getBaseContext(), t);
							// An empty JSON array or "0" counts as no data, and the view keeps its
							// layout text.
							if (data != null && !data.equals("[]") && !data.equals("0")) {

								try {
									System.out.println("获取积分积分="+URLDecoder.decode(data, "utf-8"));
									//(null) 代表查询总积分  1表示获取当天的积分 2表示获取这个月的积分
									if(type == null){
										// The level lookup starts before the total is shown and is
										// given the same decoded total string.
										getUserLevel(URLDecoder.decode(data, "utf-8"));
										textPoint.setText(Integer.parseInt(URLDecoder.decode(data, "utf-8")) + "成长币");
									} else if (type.equals("1")) {
										// Day and month values go through a double and an int
										// cast, so "12.7" shows as 12.
										textDayPoint.setText((int)Double.parseDouble(URLDecoder.decode(data, "utf-8")) + "成长币");
									} else if (type.equals("2")) {
										textMonthPoint.setText((int)Double.parseDouble(URLDecoder.decode(data, "utf-8")) + "成长币");
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}

						}

						@Override
						public void onFailure(Throwable t,
								String strMsg) {
							super.onFailure(t, strMsg);
							Log.v(" 获取成长档案信息请求失败", strMsg);
						}
					});

		}
	}

	public void getUserLevel(String points) {
		if (!NetworkUtils.isConnected(MyPointsActivity.this)) {
			showToast(getResources().getString(R.string.toast_network));
		}
		else if (!FileTool.isMounted()) {
			showToast(getResources().getString(R.string.toast_sdcard_mounted));
		}
		else if (!FileTool.isSDCardAvailable()) {
			showToast(getResources()
					.getString(R.string.toast_sdcard_available));
		}
		else {

			NewBusinessApi busA = new NewBusinessApi();
			Log.v("用户等级", "uid="+uid);
			Log.v("用户等级", "points="+points);

			// The second argument is always the fixed "1", and points is the decoded total from
			// the caller.
			busA.userLevelAction(uid, "1", points,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);

							String data = ErrorCode.getData(
									getBaseContext(), t);
							// Same emptiness rule as the point callback; on no data only a log
							// line is written.
							if (data != null && !data.equals("[]") && !data.equals("0")) {

								try {
									Log.v("用户等级", "用户等级="+URLDecoder.decode(data, "utf-8"));
									textUserLevel.setText(URLDecoder.decode(data, "utf-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}else{
								Log.v("用户等级", "null");
							}

						}

						@Override
						public void onFailure(Throwable t,
											  String strMsg) {
							super.onFailure(t, strMsg);
							Log.v(" 获取成长档案信息请求失败", strMsg);
						}
					});

		}
	}

	/**
	 * One listener instance serves both rows and tells them apart by view id.
	 */
	private void addLisener() {
		individualAction = new IndividualCenterOnClick();
		pointManage.setOnClickListener(individualAction);
		pointsMall.setOnClickListener(individualAction);
	}

	class IndividualCenterOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Both known ids only show the same toast, and any other id does nothing.
			switch (id) {
			case R.id.my_points_item_points_mall:
				showToast("此功能暂未开放");
				break;
			case R.id.my_points_item_points_manager:
				showToast("此功能暂未开放");
				break;
			default:
				break;
			}

		}

	}

}
