/*
 * Builds the account screen: a header with name, avatar, level and role label, order and feedback
 * buttons, a support-call popup and a menu list whose rows depend on the role code and on whether
 * the login name is 13800000000. The role code in type and the row list moreList are shared state.
 * iniData fixes the row order, and the item-click switch, updateNum and getPoint all address rows
 * by positions that must match that order. onResume refreshes the header and the badges and
 * registers two receivers, which onPause unregisters. Rows and buttons open other screens, web
 * pages or popups, and one result from the profile screen logs the user out.
 */
package com.renlario.im.app.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.ui.me.NotifyActivity;
import com.renlario.im.ui.me.set.TalkingActivity;
import com.renlario.im.ui.me.info.ModifyPasswordActivity;
import com.renlario.im.ui.LoginActivity;
import com.torvalio.common.LocalAuth;
import com.renlario.im.app.MainBroadcastReceiver;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi.ClientAjaxCallback;
import com.renlario.im.app.ui.common.FinalOnloadBitmap;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.command.PromptUtil;
import com.renlario.im.service.ChatService;
import com.renlario.im.service.Logger;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.me.RelationVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfo2Vo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class MeActivity extends BaseActivity {

	private static final String TAG = "MeActivity";
	@ViewInject(id = R.id.all_order)
	private Button btnAll;
	@ViewInject(id = R.id.pending_payment)
	private Button btnPenPay;
	@ViewInject(id = R.id.completed_order)
	private Button btnCompelete;
	@ViewInject(id = R.id.un_evaluated)
	private Button btnUnEval;
	@ViewInject(id = R.id.title_click)
	private View title;
	@ViewInject(id = R.id.img_title)
	private ImageView imgHead;
	@ViewInject(id = R.id.title_name)
	private TextView nameTextView;
	@ViewInject(id = R.id.me_call)
	private TextView meCall;
	@ViewInject(id = R.id.title_level)
	private TextView levelName;
	@ViewInject(id = R.id.title_identity)
	private TextView titleIdentity;
	private ListView lvPopupList;
	/**
	 * One listener is shared by the header, the avatar, the order buttons and the call text, and
	 * it switches on the view id.
	 */
	private clickListener click;
	/**
	 * The order-button branches reuse this field, so it holds only the last intent built.
	 */
	private Intent intent;
	private String uid;
	/**
	 * Role code parsed from the user record, or 0 when that is empty. iniData, the click handlers,
	 * updateNum and getPoint all branch on it: 1, 2, 3, 11 or anything else.
	 */
	private int type;
	private CustomerVo customerVo;
	private UserInfoVo userInfoVo;
	/**
	 * Holds whichever popup was shown last. itemsOnClick and generalInfoOnClick both dismiss it,
	 * so each assumes it is the listener of that same popup.
	 */
	private CallMePopupWindow menuWindow;
	private SimpleAdapter lvPopupAdapter;
	/**
	 * Raw points string from the last successful getPoint response, passed on to the points
	 * screen. It stays null until a fetch succeeds.
	 */
	private String point;
	/**
	 * Request code for the profile screen. onActivityResult acts only when this code comes back
	 * with result 1.
	 */
	private int requestCode = 23;
	/**
	 * Menu rows, each a map with text (share_key), icon (img_key), unread count (unread_key) and
	 * point count (point_key). Other methods refer to rows by fixed positions.
	 */
	List<Map<String, Object>> moreList;
	/**
	 * Receives chat and system-message notifications while the screen is resumed, and is built
	 * with a main-thread handler.
	 */
	private MainBroadcastReceiver receiver;
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. type and uid must be set before baseInit, which reads type for the
		// role label. iniData must build moreList and the adapter before updateNum writes into a
		// row and notifies that adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_layout);
		receiver = new MainBroadcastReceiver(getBaseContext(), handler);
		userInfoVo = ((MyApplication) getApplication()).getUserInfoVo();
		// An empty type string yields role 0, which shows the visitor label and blocks most menu
		// actions.
		if (!TextUtils.isEmpty(userInfoVo.getType()))
			type = Integer.parseInt(userInfoVo.getType());
		else
			type = 0;
		uid = userInfoVo.getUid();
		baseInit();
		iniData();
		addListener();
		updateNum(6, "unread_key");
		String levelNameString = userInfoVo.getLevelName();
		// Falls back to a fixed default label when the user record has no level name.
		if (TextUtils.isEmpty(levelNameString)) {
			levelNameString = "普通会员";
		}
		levelName.setText(levelNameString);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the customer on every resume, so name and avatar changes made on other screens
		// appear here.
		customerVo=getMyCustomerVo();
		nameTextView.setText(customerVo.getName());
		FinalOnloadBitmap.finalDisplayWithUIL(getBaseContext(), customerVo,
				imgHead, getHeadBitmap());
		updateNum(6, "unread_key");
		// Paired with unregisterRecevier in onPause, so both receivers are live only while this
		// screen is in front.
		registerRecevier();
		// Points are fetched only for users with a role who are not the special login.
		if (type != 0 && !userInfoVo.getLoginname().equals("13800000000"))
			getPoint();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		click = new clickListener();
		lvPopupList = (ListView) findViewById(R.id.lv_me_list);
		customerVo=getMyCustomerVo();
		nameTextView.setText(customerVo.getName());
		// The special login takes precedence over the role code. Codes 1, 2, 3 and 11 have their
		// own labels, and anything else, including 0, gets the visitor label.
		if (userInfoVo.getLoginname().equals("13800000000"))
			titleIdentity.setText("政务");
		else if (type == 1)
			titleIdentity.setText("教师");
		else if (type == 2)
			titleIdentity.setText("家长");
		else if (type == 3)
			titleIdentity.setText("园长");
		else if (type == 11)
			titleIdentity.setText("行政老师");
		else
			titleIdentity.setText("游客");
		FinalOnloadBitmap.finalDisplayWithUIL(getBaseContext(), customerVo,
				imgHead, getHeadBitmap());
	}

	@Override
	protected void initTitle() {

	}

	private void iniData() {
		// Row order for a parent (type 2): growth record, child info, attendance photos, common
		// info, my points, points draw, favourites, system notice, push settings, about. Roles 1,
		// 3 and 11 drop the first three rows and add history classes and history notices at the
		// end. The special login gets system notice and about, plus the two history rows if its
		// type is 1, 3 or 11.
		moreList = new ArrayList<Map<String, Object>>();
		if (!userInfoVo.getLoginname().equals("13800000000")) {
			if (type == 2) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("share_key", "成长档案");
				map.put("img_key", R.drawable.title_czda);
				map.put("unread_key", 0);
				map.put("point_key", 0);
				moreList.add(map);
				map = new HashMap<String, Object>();
				map.put("share_key", "孩子信息");
				map.put("img_key", R.drawable.title_hzxx);
				map.put("unread_key", 0);
				map.put("point_key", 0);
				moreList.add(map);
				map = new HashMap<String, Object>();
				map.put("share_key", "考勤照片");
				map.put("img_key", R.drawable.title_phone);
				map.put("unread_key", 0);
				map.put("point_key", 0);
				moreList.add(map);
			}
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("share_key", "常用信息");
			map.put("img_key", R.drawable.title_cyxx);
			map.put("unread_key", 0);
			map.put("point_key", 0);// 红色角标
			moreList.add(map);
			map = new HashMap<String, Object>();
			map.put("share_key", "我的积分");
			map.put("img_key", R.drawable.title_wdjf);
			map.put("unread_key", 0);
			map.put("point_key", 0);// 红色角标
			moreList.add(map);
			// Only roles 1, 2, 3 and 11 get the draw row. Role 0 therefore lists common info, my
			// points, favourites, system notice, push settings and about.
			if (type == 1 || type == 2 || type == 3 || type == 11) {
				map = new HashMap<String, Object>();
				map.put("share_key", "积分抽奖");
				map.put("img_key", R.drawable.title_wdyhj);
				map.put("unread_key", 0);
				map.put("point_key", 0);// 红色角标
				moreList.add(map);
			}
			map = new HashMap<String, Object>();
			map.put("share_key", "我的收藏");
			map.put("img_key", R.drawable.title_wdsc_h);
			map.put("unread_key", 0);
			map.put("point_key", 0);// 红色角标
			moreList.add(map);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("share_key", "系统通知");
		map.put("img_key", R.drawable.title_xttz);
		map.put("unread_key", 0);
		map.put("point_key", 0);// 红色角标
		moreList.add(map);
		if (!userInfoVo.getLoginname().equals("13800000000")) {
			map = new HashMap<String, Object>();
			map.put("img_key", R.drawable.title_tssz);
			map.put("share_key", "推送设置");
			map.put("unread_key", 0);
			map.put("point_key", 0);// 红色角标
			moreList.add(map);
		}
		map = new HashMap<String, Object>();
		map.put("img_key", R.drawable.title_gydd);
		map.put("share_key", "关于");
		map.put("unread_key", 0);
		map.put("point_key", 0);// 红色角标
		moreList.add(map);
		if(type==1||type==3||type==11){
			map = new HashMap<String, Object>();
			map.put("img_key", R.drawable.his_class);
			map.put("share_key", "历史班级");
			map.put("unread_key", 0);
			map.put("point_key", 0);// 红色角标
			moreList.add(map);
			map = new HashMap<String, Object>();
			map.put("img_key", R.drawable.his_notice);
			map.put("share_key", "历史通知");
			map.put("unread_key", 0);
			map.put("point_key", 0);// 红色角标
			moreList.add(map);
		}
		// SimpleAdapter binds the unread and point counts as text, and the overridden getView then
		// decides whether each is visible.
		lvPopupAdapter = new SimpleAdapter(this, moreList,
				R.layout.list_item_me,
				new String[] { "share_key",
						"img_key", "unread_key" ,"point_key"},
				new int[] { R.id.tv_list_item_me, R.id.img_list_item_me,
						R.id.txtvw_unread_me,R.id.tv_point }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				@SuppressWarnings("unused")
				Map<String, Object> map = moreList.get(position);
				// Counts are read after super.getView has bound the row, so visibility follows the
				// current map values.
				View vw = super.getView(position, convertView, parent);
				Map<String, Object> map1 = (Map<String, Object>) moreList
						.get(position);
				TextView tvw = null;
				tvw = (TextView) vw.findViewById(R.id.txtvw_unread_me);
				TextView tv_point = (TextView) vw.findViewById(R.id.tv_point);
				int unread_count = (Integer) map1
						.get("unread_key");
				int point = (Integer) map1
						.get("point_key");
				Logger.i(TAG, map1.get("share_key") + ":"
						+ unread_count);
				// The point badge shows the number, and collapses with GONE when the count is 0 or
				// less.
				if (point > 0) {
					tv_point.setText(point + "");
					tv_point.setVisibility(View.VISIBLE);
				} else {
					tv_point.setVisibility(View.GONE);
				}
				
				// The unread marker uses INVISIBLE, so it keeps its space in the row when nothing
				// is unread.
				if (unread_count > 0) {
					tvw.setVisibility(View.VISIBLE);
				} else {
					tvw.setVisibility(View.INVISIBLE);
				}
				return vw;
			}
		};
		lvPopupList.setAdapter(lvPopupAdapter);

	}

	private void addListener() {
		btnAll.setOnClickListener(click);
		btnPenPay.setOnClickListener(click);
		btnCompelete.setOnClickListener(click);
		btnUnEval.setOnClickListener(click);
		title.setOnClickListener(click);
		imgHead.setOnClickListener(click);
		meCall.setOnClickListener(click);
		// Positions in each switch index moreList as iniData built it for this user. Adding or
		// reordering rows there needs the matching change here, in updateNum and in getPoint.
		lvPopupList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (userInfoVo.getLoginname().equals("13800000000")) {
					// For the special login, position 0 is system notice and 1 is about.
					switch (position) {
					case 0:
						goSystemNotice();
						break;
					case 1:
						moreAction();
						break;
					case 2:
						secretSecurityAction();
						break;
					}
				} else if (type == 2) {
					// Parent layout: 0 growth record, 1 child info, 2 attendance photos (through
					// getRelation), 3 common info, 5 points draw, and 6 favourites, which only
					// shows a not-open toast.
					switch (position) {
					case 0:
						growthRecordAction();
						break;
					case 1:
						// Re-reads the user record and shadows the type field with its string
						// form; only the string "2" continues.
						UserInfoVo userInfoVo = getUserInfoVo();
						String type = userInfoVo.getType();
						if (TextUtils.isEmpty(type)) {
							showToast("亲,您还未加入班级,暂时无法体验!");
						} else {
							if (type.equals("2")) {
								List<StudentVo> studentVos = userInfoVo
										.getStudentList();
								// Prefers the students on the user record and falls back to those
								// in the local database. If both are empty, nothing happens.
								if (studentVos != null && studentVos.size() > 0) {
									goChildDialog(studentVos);
								} else {
									studentVos = getFinalDb().findAll(
											StudentVo.class);
									if (studentVos != null
											&& !studentVos.isEmpty()) {
										goChildDialog(studentVos);
									}
								}
							} else {
								showToast("亲,此功能只有家长才能使用!");
							}
						}
						break;
					case 2:
						getRelation();
						break;
					case 3:
						generalInfoAction();
						break;
					case 4:
						goMyPoint();
						break;
					case 5:
						pointAction();
						break;
					case 6:
						showToast("此功能暂未开放");
						break;
					case 7:
						goSystemNotice();
						break;
					case 8:
						privaccyAction();
						break;
					case 9:
						moreAction();
						break;
					}
				} else if (type == 1 || type == 3 || type == 11) {
					// Roles 1, 3 and 11 share one layout: 0 common info, 1 my points, 3 favourites
					// (toast only), 7 history classes, 8 history notices.
					switch (position) {
					case 0:
						generalInfoAction();
						break;
					case 1:
						goMyPoint();
						break;
					case 2:
						pointAction();
						break;
					case 3:
						showToast("此功能暂未开放");
						break;
					case 4:
						goSystemNotice();
						break;
					case 5:
						privaccyAction();
						break;
					case 6:
						moreAction();
						break;
					case 7:
						goMyClass();
						break;
					case 8:
						goHisNotice();
						break;
					}
				} else if (type == 0) {
					// For role 0, every row answers with the not-joined-a-class toast.
					showToast("亲,您还未加入班级,暂时无法体验!");
				}
			}
		});
	}

	void goMyClass() {
		Intent intent = new Intent(this, MyHisClassListActivity.class);
		startActivity(intent);
	}

	void goHisNotice() {
		Intent intent = new Intent(this, MyHisNoticeActivity.class);
		startActivity(intent);
	}

	void goMyPoint() {
		Intent intent = new Intent(this, MyPointActicity.class);
		// Passes the last fetched points string, which is null if getPoint has not yet succeeded.
		intent.putExtra("data", point);
		startActivity(intent);
	}

	void generalInfoAction() {
		// Shows a bottom popup with address and invoice choices; generalInfoOnClick handles the
		// taps.
		menuWindow = new CallMePopupWindow(MeActivity.this, generalInfoOnClick,
				"常用地址", "常用发票管理", "取消");
		menuWindow.showAtLocation((View) findViewById(R.id.me_layout), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	void pointAction() {
		// Roles 3 and 11 are sent as 1 in the URL. The assignment changes the type field itself,
		// so later branches in this activity see role 1.
		if(type==3||type==11){
			type=1;
		}
		// The draw page URL carries uid, login name and role, and the page opens in an in-app web
		// view with a title.
		String url = "http://www.schoolapp.example:6091/xinochatting/index.php/luckyDraw/Index/luckWeek?uid="
				+ getUserInfoVo().getUid()
				+ "&mobile="
				+ getUserInfoVo().getLoginname()
				+"&type="+type;
		Intent intent = new Intent(this, MyWebView.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "积分抽奖");
		startActivity(intent);
	}

	void growthRecordAction() {
		Intent intent = new Intent(this, ChildrenListActivity.class);
		intent.putExtra("data", 1);
		startActivity(intent);
	}

	void infoAction() {
		CustomerVo customerVo=getMyCustomerVo();
		Intent intent = new Intent(this, MyChattingActivity.class);
		// Opens the profile screen for a result; if it returns result code 1, onActivityResult
		// starts logout.
		intent.putExtra("data", customerVo);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and result code 1 must match; any other result is ignored.
		if (requestCode == this.requestCode && resultCode == 1) {
			loginAction();
		}
	}

	void secretSecurityAction() {
		String url = "http://www.schoolapp.example/KMS/toKeyPage_phone.jhtml?uid="
				+ getUserInfoVo().getUid();
		// Opens the security page through WebViewActivity with a title, an exit-confirmation text
		// and mode 2.
		WebViewActivity.goWebView(MeActivity.this, url,
				"密保设置", "是否退出密保设置？",
				2);
	}

	void privaccyAction() {
		Intent intent = new Intent(MeActivity.this, PrivacySettingsActivity.class);
		startActivity(intent);
	}

	void modifyPasswordAction() {
		Intent intent = new Intent(MeActivity.this,
				ModifyPasswordActivity.class);
		// Result code 100 has no handling in onActivityResult here.
		startActivityForResult(intent, 100);
	}

	void moreAction() {
		Intent intent = new Intent(this, MoreActivity.class);
		startActivity(intent);
	}

	void loginAction() {
		// Logs out in three steps. onPreExecute broadcasts the logout action and shows a wait
		// dialog on the UI thread. doInBackground stops the chat and SNS services and updates
		// LocalAuth. onPostExecute clears notifications, opens the login screen and finishes this
		// activity.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				sendBroadcast(new Intent("intent.action.ACTION_LOGIN_OUT"));
				getWaitDialog().setMessage("注销");
				getWaitDialog().show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				ChatService.ActionStopService(MeActivity.this);
				SnsService.actionStopService(MeActivity.this);
				new LocalAuth(MeActivity.this).logined();
				try {
					// Pauses for 1500 ms before returning to the UI thread; an interrupt only ends
					// the wait early.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				getNotificationManager().cancelAll();
				getWaitDialog().cancel();
				Intent intent = new Intent(MeActivity.this, LoginActivity.class);
				startActivity(intent);
				MeActivity.this.finish();
			}
		}.execute();
	}

	private class clickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Avatar and header both open the profile screen. Each order button first checks for
			// the special login and for role 0, then passes "0", "1" or "2" as type to the order
			// list.
			int id = v.getId();
			switch (id) {
			case R.id.img_title:
				infoAction();
				break;
			case R.id.title_click:
				infoAction();
				break;
			case R.id.all_order:
				if (userInfoVo.getLoginname().equals("13800000000"))
					showToast("功能暂未开放");
				else {
					if (type == 0)
						showToast("亲,您还未加入班级,暂时无法体验!");
					else {
						intent = new Intent(MeActivity.this,
								MyOrderListActivity.class);
						intent.putExtra("type", "0");
						startActivity(intent);
					}
				}
				break;
			case R.id.pending_payment:
				if (userInfoVo.getLoginname().equals("13800000000"))
					showToast("功能暂未开放");
				else {
					if (type == 0)
						showToast("亲,您还未加入班级,暂时无法体验!");
					else {
						intent = new Intent(MeActivity.this,
								MyOrderListActivity.class);
						intent.putExtra("type", "1");
						startActivity(intent);
					}
				}
				break;
			case R.id.completed_order:
				if (userInfoVo.getLoginname().equals("13800000000"))
					showToast("功能暂未开放");
				else {
					if (type == 0)
						showToast("亲,您还未加入班级,暂时无法体验!");
					else {
						intent = new Intent(MeActivity.this,
								MyOrderListActivity.class);
						intent.putExtra("type", "2");
						startActivity(intent);
					}
				}
				break;
			case R.id.un_evaluated:
				// The un-evaluated button opens the feedback screen, with no role check.
				ticklingAction();
				break;
			case R.id.me_call:
				// Shows the support popup; itemsOnClick handles its buttons.
				menuWindow = new CallMePopupWindow(MeActivity.this,
						itemsOnClick, "示例客服电话", "400-000-0000", "取消");
				menuWindow.showAtLocation((View) findViewById(R.id.me_layout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;

			}

		}
	}

	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each popup tap dismisses the popup first, and only the save-to-phone id starts a
			// call.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_save_to_phone:
				// ACTION_CALL dials directly, without a confirmation screen, and needs the
				// CALL_PHONE permission.
				Intent telI = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + "4000000000"));
				startActivity(telI);
				break;
			default:
				break;
			}
		}
	};

	private OnClickListener generalInfoOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// This reuses the popup's button ids with other meanings: the growth id opens common
			// addresses and the save-to-phone id opens common invoices.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_add_to_growth:
				Intent intent = new Intent(MeActivity.this,
						GeneralAddressActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_save_to_phone:
				Intent telI = new Intent(MeActivity.this,
						GeneralInvoiceActivity.class);
				startActivity(telI);
				break;
			default:
				break;
			}
		}
	};
	private void goChildInfo(StudentVo studentVo) {
		Intent intent = new Intent(this, ChildInfoActivity.class);
		intent.putExtra("data", studentVo);
		startActivity(intent);
	}

	private void goSystemNotice() {
		Intent intent = new Intent(this, NotifyActivity.class);
		startActivity(intent);
	}
	private void goChildDialog(final List<StudentVo> studentVos) {
		// Needs a non-empty list. With two or more students, a picker of names appears and the
		// tapped index maps back into studentVos. With exactly one, that student opens directly.
		int len = studentVos.size();
		if (len > 1) {
			String[] arr = new String[studentVos.size()];
			for (int i = 0; i < len; i++) {
				StudentVo studentVo = studentVos.get(i);
				arr[i] = studentVo.getStuName();
			}
			new AlertDialog.Builder(this).setItems(arr,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goChildInfo(studentVos.get(which));
							dialog.dismiss();

						}
					}).show();
		} else
			goChildInfo(studentVos.get(0));
	}
	public void getPoint() {
		// Depends on moreList and lvPopupAdapter from iniData. Without a connection it only shows
		// a toast.
		if (!NetworkUtils.isConnected(this)) {
			showToast(getResources().getString(R.string.toast_network));

		} else {
			NewBusinessApi busA = new NewBusinessApi();
			busA.pointInfoAction(uid, null, new ClientAjaxCallback() {
				public void onStart() {
					super.onStart();
				};

				public void onSuccess(String t) {
					super.onSuccess(t);
					String data = ErrorCode.getData(getBaseContext(), t);
					// A null, empty or "[]" payload leaves both the badge and point unchanged.
					if (data == null || data.equals("[]") || data.equals(""))
						return;
					if (data == null || data.equals("[]") || data.equals(""))
						return;
					// Stores the raw string for goMyPoint, then parses it as an int for the badge,
					// so the payload is expected to be a plain integer.
					point=data;
					// the "my points" item sits after the three parent-only items
					if(type==2){
						moreList.get(4).put("point_key", Integer.parseInt(data));
					}else{
						// For other roles, my points is the second row, index 1.
						moreList.get(1).put("point_key", Integer.parseInt(data));
					}					
					// Invalidating the data set makes the list rebuild its rows with the new
					// badge.
					lvPopupAdapter.notifyDataSetInvalidated();
				};

				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					
				};
			});
		}
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, this sends the callback broadcast and returns false without reaching
		// super.onKeyDown. Other keys take the default path.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			try {
				sendBroadcast(new Intent(
						"intent.action.ACTION_CALLBACK"));
				return false;
			} catch (Exception e) {

			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private void registerRecevier() {
		// The first receiver listens for chat and system-message notifications, and
		// refreshUiReceiver listens for the refresh action.
		IntentFilter filter = new IntentFilter(
				"com.sns.notify.yixun.ACTION_NOTIFY_CHAT_MESSAGE");
		filter.addAction("com.sns.notify.yixun.ACTION_NOTIFY_SYSTEM_MESSAGE");
		registerReceiver(receiver, filter);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("intent.action.ACTION_REFRESH_SERVICE");
		registerReceiver(refreshUiReceiver, filter1);
	}

	private void unregisterRecevier() {
		// Must follow a matching registerRecevier, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
		unregisterReceiver(refreshUiReceiver);
	}

	private BroadcastReceiver refreshUiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On the refresh action, recounts the system-notice unread badge.
			if ("intent.action.ACTION_REFRESH_SERVICE".equals(action)) {
				updateNum(6, "unread_key");
			}
		}
	};
	private void updateNum(int position, String key) {
		// The unread count comes from PromptUtil over the local database.
		int num = PromptUtil.SystemStub(getFinalDb());
		// Maps position 6 onto the system-notice row of each layout. The special login uses 6-6=0,
		// a parent 6+1=7, roles 1, 3 and 11 use 6-2=4, and any other role 6-3=3. Every caller
		// passes 6.
		if (userInfoVo.getLoginname().equals("13800000000")) {
			moreList.get(position - 6).put(key, num);
		} else {
			if (type == 2)
				moreList.get(position + 1).put(key, num);
			else if (type == 1 || type == 3 || type == 11)
				moreList.get(position - 2).put(key, num);
			else
				moreList.get(position - 3).put(key, num);
		}
		lvPopupAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters on every pause, matching the registration done on every resume.
		unregisterRecevier();
	}
	/**
	 * 获取用户信息
	 */
	public void getUserInfo(){
		// Fetches the user record by uid and ecode and URL-decodes the payload as UTF-8. Unless it
		// is empty, "[]" or "0", it is parsed into UserInfo2Vo, and its level name replaces the
		// label when present.
		String uid=getUserInfoVo().getUid();
		String userid=getUserInfoVo().getEcode();
		BusinessApi busA=new BusinessApi();
		busA.userInfoAction(uid, userid, null, new ClientAjaxCallback(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				String data=ErrorCode.getData(getBaseContext(),t);
				String revString = "";
				if(TextUtils.isEmpty(data)){
					Logger.v("xdyLog.Rev", "data为空");
				}else {
					try {
						revString = URLDecoder.decode(data,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						Logger.v("xdyLog.Error", "获取用户信息异常");
						// A decode failure logs and returns without touching the label.
						return;
					}
					Logger.v("xdyLog.Rev", "用户信息："+revString);
					if(!TextUtils.isEmpty(revString)&&!revString.equals("[]")){
						if (revString.equals("0")) {
							Logger.v("xdyLog.Rev", "获取用户信息错误");
						}else {
							JSONObject jobWay = JSON.parseObject(revString);
							UserInfo2Vo userInfo2Vo = JSON.toJavaObject(jobWay, UserInfo2Vo.class);
							String level = userInfo2Vo.getLevelName();
							if(!TextUtils.isEmpty(level)){
								levelName.setText(level);
							}
						}
					}
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
			}	
		});
	}
	/**
	 * 吐槽
	 */
	private void ticklingAction() {
		Intent intent = new Intent(this, TalkingActivity.class);
		startActivity(intent);
	}
	private void getRelation() {
		PaintApi api = new PaintApi();
		// The wait dialog appears in onStart and is dismissed in both onSuccess and onFailure.
		api.getRelationAction(this, userInfoVo.getEcode(),
				new ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("获取家庭信息中,请稍候...");
						getWaitDialog().setCanceledOnTouchOutside(false);
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						getWaitDialog().dismiss();
						try {
							if (!ErrorCode.isError(MeActivity.this, t)) {
								// Once isError passes, the data is parsed into a RelationVo. A
								// null result, or one with no children and no parents, gives a
								// toast; otherwise the family photo screen opens with it.
								String data = ErrorCode.getData(null, t);
								if (!TextUtils.isEmpty(data)) {
									RelationVo relationVo = JSON
											.parseObject(
													data,
													RelationVo.class);
									if (relationVo == null
											|| (relationVo.getChildren()
													.size() == 0 && relationVo
													.getParents().size() == 0)) {
										showToast("无家庭信息");
										return;
									}
									Intent intent = new Intent(
											MeActivity.this,
											MePhotoActivity.class);
									intent.putExtra("relationVo", relationVo);
									startActivity(intent);
								}
							}
						} catch (Exception e) {
							// Parse and launch exceptions are only printed.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().dismiss();
						// A request failure shows a retry-later toast.
						showToast("获取失败,请稍候再试");
					}
				});
	}

}
