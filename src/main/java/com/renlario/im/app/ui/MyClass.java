/*
 * Builds the class home screen: a HomeAD header goes into the root layout first, and a
 * role-specific menu panel is added below it once the root has been laid out. The panel is created
 * that late because its height is the measured root height minus the header height. After that,
 * badge counts on the panel are refreshed on every resume and whenever one of the refresh
 * broadcasts arrives. Two receivers are registered in onResume and removed in onPause, while
 * classShowReceiver lives from baseInit to onDestroy. Tapping the title opens the school portal
 * page, either directly or through a school picker dialog.
 */
package com.renlario.im.app.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.torvalio.widget.HomeAD;
import com.torvalio.widget.SameClassDialog;
import com.torvalio.widget.SameSchoolDialog;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.LocationShared;
import com.renlario.im.app.MainBroadcastReceiver;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CompVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * @类描述 ：我的班级
 */
public class MyClass extends BaseActivity {

	public static final String ACTION_REFRESH_NOTIFIY = "intent.action.ACTION_REFRESH_NOTIFIY";
	public static final String ACTION_REFRESH_TEACH_INFO = "intent.action.ACTION_REFRESH_TEACH_INFO";

	private static final String TAG = "MyClass";
	/**
	 * Loads the selected school's logo into the title icon and has its memory cache cleared in
	 * onDestroy.
	 */
	private FinalBitmap finalBitmap;
	@ViewInject(id = R.id.root)
	private LinearLayout root;

	private HomeAD homeAD;

	/**
	 * Main-looper handler passed to MainBroadcastReceiver.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private MainBroadcastReceiver receiver;
	private String type;
	/**
	 * Stays null until loadSchoolPart runs after the first layout pass, so updateStub checks it
	 * before use.
	 */
	private BaseSchool baseSchool;// 校讯通
	private UserInfoVo userInfoVo;
	/** 多个班级和多个幼儿园对话框管理类 */
	private SameSchoolDialog sameSchoolDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_class_layout);
		// Created before baseInit, but only registered in onResume through registerRecevier.
		receiver = new MainBroadcastReceiver(getBaseContext(), handler);
		baseInit();
	}

	/**
	 * Chooses the panel class from the user. The login-name check comes first, so that account
	 * gets SchoolGov whatever its type, and any type other than 1, 3 or 11 falls through to
	 * SchoolParent.
	 */
	private void loadSchoolPart() {
		type = userInfoVo.getType();

		// For example, a 1800 px root with a 400 px header gives the panel 1400 px.
		int height = root.getHeight() - homeAD.getHeight();
		Logger.i(TAG, "菜单所占高度:"+height);
		if (userInfoVo.getLoginname().equals("13800000000")) {
			baseSchool = new SchoolGov(this, height);
		} else if (type.equals("1")) {
			// 教师
			baseSchool = new SchoolTeacher(this, height);
		} else if (type.equals("3")) {
			// 领导
			baseSchool = new SchoolLeader(this, height);
		} else if (type.equals("11")) {
			// 校医室
			baseSchool = new SchoolOther(this, height);
		} else {
			// 家长
			baseSchool = new SchoolParent(this, height);
		}
		// Added after the header view, so the panel sits below it in the root layout.
		root.addView(baseSchool.getView());
		// The onResume call to updateStub ran while baseSchool was still null, so the badges are
		// filled here for the first time.
		updateStub();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		getTxtTitle().setVisibility(View.VISIBLE);
		finalBitmap = FinalFactory.createFinalBitmap(this);

		userInfoVo = getUserInfoVo();
		// 多个班级和多个幼儿园对话框管理类
		sameSchoolDialog = new SameSchoolDialog(this);
		// On a school choice, opens that school's portal page, switches the header to the school
		// and shows its logo, or the default title image when it has none.
		sameSchoolDialog.setResult(new SameClassDialog.IDialogResult() {

			@Override
			public void onResult(String schoolId, String clsId, String name,
								 boolean isChange) {

				// An empty name falls back to the placeholder kindergarten name.
				name = TextUtils.isEmpty(name) ? "示例幼儿园" : name;
				WebViewActivity.goWebView(MyClass.this,
						"http://portal.example/KMS/toMenhuPage_menhu.jhtml?schoolId="
								+ schoolId, name, null, 1);

				CompVo compVo = homeAD.switchSchool(schoolId);
				if (!TextUtils.isEmpty(compVo.getCompLogo())) {
					finalBitmap.display(getTitleIcon(), compVo.getCompLogo());
				} else {
					getTitleIcon().setImageResource(R.drawable.home_title);
				}
			}
		});

		// The header must be in the layout before the first layout pass, because loadSchoolPart
		// reads its height.
		homeAD = new HomeAD(this);
		root.addView(homeAD.getView());

		// 延迟加载
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener is removed first because global layout fires again on later
						// layouts, and each call would add another panel.
						root.getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
						loadSchoolPart();
					}
				});

		// Registered for the whole lifetime of the activity and unregistered in onDestroy.
		IntentFilter intentFilter=new IntentFilter("intent.action.ACTION_REFRESH_CLASS_SHOW");
		registerReceiver(classShowReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateStub();
		homeAD.onResume();
		registerRecevier();
	}

	/**
	 * Refreshes the panel's badge stubs for each role. The government account gets only its two
	 * counters, and every other account gets the notice and teacher counters plus extras that
	 * depend on type or panel class.
	 */
	private void updateStub(){
		if (baseSchool != null) {
			if (userInfoVo.getLoginname().equals("13800000000")) {
				if (baseSchool instanceof SchoolGov) {
					((SchoolGov) baseSchool).govmessageSub();
					((SchoolGov) baseSchool).govnoticeSub();
				}
			} else {
				baseSchool.noticeStub();
				baseSchool.techStub();
				// The cook counter depends on type 2, not on which panel class is in use.
				if ("2".equals(getUserInfoVo().getType())) {
					baseSchool.cookStub();
				}
				if (baseSchool instanceof SchoolParent) {
					((SchoolParent) baseSchool).safeSub();
					((SchoolParent) baseSchool).payStub();
				} else if (baseSchool instanceof SchoolLeader) {
					((SchoolLeader) baseSchool).safeStub();
					((SchoolLeader) baseSchool).govStub();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		homeAD.onPause();
		// Undoes registerRecevier, so the two receivers are active only while the activity is
		// resumed.
		unregisterRecevier();
	}

	@Override
	public void onBackPressed() {
		// Super is not called, so Back does not finish this activity and only sends the exit
		// broadcast.
		sendBroadcast(new Intent("intent.action.ACTION_EXIT_PEIBAN"));
	}

	@Override
	public void onFirstLoad() {
		// Picks the guide images with the same role checks as loadSchoolPart. Type 2 is matched
		// explicitly here, so an unknown type leaves the list empty.
		userInfoVo = getUserInfoVo();
		type = userInfoVo.getType();
		List<Integer> resList = new ArrayList<>();
		if (userInfoVo.getLoginname().equals("13800000000")) {
			resList.add(R.drawable.first_myclass_gov);
		} else if (type.equals("1")) {
			resList.add(R.drawable.first_myclass_teacher_1);
			resList.add(R.drawable.first_myclass_teacher_2);
		} else if (type.equals("3")) {
			resList.add(R.drawable.first_myclass_leader_1);
			resList.add(R.drawable.first_myclass_leader_2);
		} else if (type.equals("11")) {
			resList.add(R.drawable.first_myclass_doctor_1);
			resList.add(R.drawable.first_myclass_doctor_2);
		} else if (type.equals("2")) {
			resList.add(R.drawable.first_myclass_parent_1);
			resList.add(R.drawable.first_myclass_parent_2);
		}
		loadDialog.setBackgroud(resList);
		super.onFirstLoad();
	}

	/** 注册广播事件，接受系统消息并显示通知 */
	private void registerRecevier() {
		// 添加接受的广播类型
		IntentFilter intentFilter = new IntentFilter(
				"com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE");
		// Chat and system notifications both go to MainBroadcastReceiver.
		intentFilter.addAction("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE");
		// 注册广播
		registerReceiver(receiver, intentFilter);
		// 刷新通知
		IntentFilter filter = new IntentFilter();
		// Each of these actions triggers one badge refresh in refreshUiReceiver.
		filter.addAction("intent.action.ACTION_REFRESH_NOTICE");
		filter.addAction("intent.action.ACTION_PARENT_WARN");
		filter.addAction("intent.action.ACTION_REFRESH_SAFE");
		filter.addAction("intent.action.ACTION_REFRESH_COOK");
		filter.addAction("intent.action.ACTION_PAY_MONEY");
		filter.addAction("intent.action.ACTION_GOV");
		registerReceiver(refreshUiReceiver, filter);
	}

	/** 取消广播注册 */
	private void unregisterRecevier() {
		unregisterReceiver(receiver);
		unregisterReceiver(refreshUiReceiver);
	}

	/**
	 * 刷新UI的监听器
	 */
	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on the action. Role-specific refreshes use instanceof, so a panel without
			// that counter ignores the broadcast.
			String action = intent.getAction();
			if ("intent.action.ACTION_REFRESH_NOTICE".equals(action)) {
				baseSchool.noticeStub();
			} else if ("intent.action.ACTION_PARENT_WARN".equals(action)) {
				baseSchool.techStub();
			} else if ("intent.action.ACTION_REFRESH_SAFE".equals(action)) {
				if (baseSchool instanceof SchoolParent) {
					((SchoolParent) baseSchool).safeSub();
				} else if (baseSchool instanceof SchoolLeader) {
					((SchoolLeader) baseSchool).safeStub();
				}
			} else if ("intent.action.ACTION_REFRESH_COOK".equals(action)) {
				// 家长菜识别
				if ("2".equals(getUserInfoVo().getType())) {
					baseSchool.cookStub();
				}
			} else if ("intent.action.ACTION_PAY_MONEY".equals(action)) {
				if (baseSchool instanceof SchoolParent) {
					((SchoolParent) baseSchool).payStub();
					// The class refresh is re-broadcast only after a parent panel has updated its
					// payment badge.
					sendBroadcast(new Intent("intent.action.ACTION_REFRESH_CLASS"));
				}
			} else if ("intent.action.ACTION_GOV".equals(action)) {
				// Splits the government case the same way updateStub does.
				if (userInfoVo.getLoginname().equals("13800000000")) {
					if (baseSchool instanceof SchoolGov) {
						((SchoolGov) baseSchool).govmessageSub();
						((SchoolGov) baseSchool).govnoticeSub();
					}
				} else {
					if (baseSchool instanceof SchoolLeader) {
						((SchoolLeader) baseSchool).govStub();
					}
				}
			}
		}
	};

	/******************************************** 界面部分 标题部分 ******************************************/

	@Override
	protected void initTitle() {
		setTitleContent("");
		getTitleIcon().setVisibility(View.VISIBLE);
		// Shows the default image until a school switch loads a logo.
		getTitleIcon().setImageResource(R.drawable.home_title);
		getViewTitle().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing for the government account or while the header has no school id.
				if (userInfoVo.getLoginname().equals("13800000000")
						|| TextUtils.isEmpty(homeAD.getSchoolId())) {
					return;
				}
				// Type 3 opens the portal for the header's current school without the picker.
				if ("3".equals(getUserInfoVo().getType())) {
					String name = homeAD.getSchoolName();
					name = TextUtils.isEmpty(name) ? "示例幼儿园" : name;
					WebViewActivity.goWebView(MyClass.this,
							"http://portal.example/KMS/toMenhuPage_menhu.jhtml?schoolId="
									+ homeAD.getSchoolId(), name, null, 1);
				} else {
					// With more than one school key the picker is shown and its result handler
					// opens the page. Otherwise the name comes from the picker's selection, then
					// from the header, then from the placeholder.
					if (sameSchoolDialog.getKeysNum() > 1) {
						sameSchoolDialog.show();
					} else {
						String name = sameSchoolDialog.getSelName();
						name = TextUtils.isEmpty(name) ? homeAD.getSchoolName() : name;
						name = TextUtils.isEmpty(name) ? "示例幼儿园" : name;
						WebViewActivity.goWebView(MyClass.this,
								"http://portal.example/KMS/toMenhuPage_menhu.jhtml?schoolId="
										+ homeAD.getSchoolId(), name, null, 1);
					}
				}
			}
		});
	}


	private BroadcastReceiver classShowReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as false.
			boolean data = intent.getBooleanExtra("data",false);
			baseSchool.classShowStub(data);
		}
	};

	@Override
	protected void onDestroy() {
		// Removes all of the app's notifications, and any exception is swallowed so the rest of
		// the teardown still runs.
		try {// 从系统面板中清除消息
			NotificationManager nf = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nf.cancelAll();
		} catch (Exception e) {
		}
		// Pairs with the registration in baseInit.
		unregisterReceiver(classShowReceiver);
		super.onDestroy();
		FinalFactory.createFinalBitmap(getBaseContext()).clearMemoryCache();// 清空缓存

		//清空界面缓存的位置信息
		LocationShared locationShared = LocationShared.getInstance(this);
		// Blanks the cached location fields, and commitLoc stores them.
		locationShared.setLocationaddr("");
		locationShared.setLocationlat("");
		locationShared.setLocationlon("");
		locationShared.commitLoc();
	}

}
