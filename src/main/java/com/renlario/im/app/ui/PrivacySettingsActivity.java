/*
 * Runs the push-message settings screen: five switches, each bound to a push category id (1, 5, 6,
 * 7 and 8). onCreate looks up PushSwitchVo rows in the local FinalDb and shows a switch as off
 * when a row with its prid exists. baseInit then attaches one listener per switch. Each listener
 * turns the new state into a code ("2" for on, "1" for off) and calls SetPrivacy, which sends it
 * to the server. Only when the decoded reply is "1" does SetPrivacy add or remove the local row,
 * so the next load of this screen shows the confirmed state.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.torvalio.widget.SwitchView;
import com.torvalio.widget.SwitchView.OnSwitchChangeListener;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.vo.PushSwitchVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * 设置推送消息
 * 
 */
public class PrivacySettingsActivity extends BaseActivity {
	/**
	 * Both are read from the logged-in user's UserInfoVo in onCreate. uid is sent with every
	 * server call, and an empty type makes every listener show a toast instead of sending
	 * anything.
	 */
	private String uid;	private String type;
	private UserInfoVo userInfoVo;
	private MyApplication application;

	@ViewInject(id = R.id.switchview_cook_book)
	private SwitchView switchCookBook;

	@ViewInject(id = R.id.switchview_safe_shcool)
	private SwitchView switchSafeSchool;

	@ViewInject(id = R.id.switchview_notifiy)
	private SwitchView switchNotifiy;

	@ViewInject(id = R.id.switchview_teach_info)
	private SwitchView switchTeachInfo;
	// 审核开关start
	@ViewInject(id = R.id.switchview_check_notice)
	private SwitchView switchCheckNotice;
	/**
	 * Row holding the review-notice switch; onCreate hides it unless the user's type is "1".
	 */
	@ViewInject(id = R.id.push_message_item_check_notice)
	private View viewCheckNotice;
	// 审核开关end
	private FinalDb finalDb;

	private int cookStatus = 2;

	private int safeStatus = 2;

	private int notifiyStatus = 2;

	private int teachStatus = 2;
	private OnSwitchChangeListener teachIndividualAction;

	private OnSwitchChangeListener cookIndividualAction;
	private OnSwitchChangeListener safeIndividualAction;
	private OnSwitchChangeListener notifiyindividualAction;
	/**
	 * 审核通知
	 */
	private OnSwitchChangeListener checkIndiviaualAction;

	@Override
	protected void initTitle() {
		setTitleContent("推送消息设置");
		setBtnBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_message_setting);
		application = (MyApplication) getApplication();
		Log.v("application", "app1" + application);
		userInfoVo = application.getUserInfoVo();
		// type has to be set here because every listener checks it each time a switch is toggled.
		uid = userInfoVo.getUid();		type = userInfoVo.getType();
		application = (MyApplication) getApplicationContext();
		// The database must exist before the prid queries below and before any SetPrivacy reply
		// tries to save or delete rows.
		finalDb = FinalFactory.createFinalDb(getBaseContext(), userInfoVo);

		Log.v("application", "app2" + application);
		userInfoVo = application.getUserInfoVo();

		if (!"1".equals(type)) {
			viewCheckNotice.setVisibility(View.GONE);
		}
		
		
		// A stored row for a prid means that category is off and no row means on. For example,
		// after the notice switch is turned off and the server accepts it, one prid=1 row exists,
		// so listNotice.size() is 1 and the switch is drawn off.
		List<PushSwitchVo> listNotice = finalDb.findAllByWhere(PushSwitchVo.class, "prid =1");
		if (listNotice.size() > 0) {
			switchNotifiy.setSwitchStatus(false);
		} else {
			switchNotifiy.setSwitchStatus(true);
		}

		List<PushSwitchVo> listSafe = finalDb.findAllByWhere(PushSwitchVo.class, "prid =6");
		if (listSafe.size() > 0) {
			switchSafeSchool.setSwitchStatus(false);
		} else {
			switchSafeSchool.setSwitchStatus(true);
		}

		List<PushSwitchVo> listCook = finalDb.findAllByWhere(PushSwitchVo.class, "prid =7");
		if (listCook.size() > 0) {
			switchCookBook.setSwitchStatus(false);
		} else {
			switchCookBook.setSwitchStatus(true);
		}

		List<PushSwitchVo> listTeach = finalDb.findAllByWhere(PushSwitchVo.class, "prid =5");
		if (listTeach.size() > 0) {
			switchTeachInfo.setSwitchStatus(false);
		} else {
			switchTeachInfo.setSwitchStatus(true);
		}

		List<PushSwitchVo> listCheck = finalDb.findAllByWhere(PushSwitchVo.class, "prid =8");
		if (listCheck.size() > 0) {
			switchCheckNotice.setSwitchStatus(false);
		} else {
			switchCheckNotice.setSwitchStatus(true);
		}

		// Listeners are attached through baseInit only after all five initial states have been set
		// from the database.
		baseInit();

	}

	@Override
	protected void baseInit() {
		super.baseInit();
		addLisener();
	}

	private void addLisener() {
		// One listener instance per switch; the five differ only in the category id they pass to
		// SetPrivacy.
		teachIndividualAction = new IndividualCenterOnClick();
		cookIndividualAction = new IndividualCenterOnClickCook();
		safeIndividualAction = new IndividualCenterOnClickSafe();
		notifiyindividualAction = new IndividualCenterOnClickNotifiy();
		checkIndiviaualAction = new IndividualCenterOnclickCheck();

		switchNotifiy.setOnSwitchChangeListener(notifiyindividualAction);
		switchTeachInfo.setOnSwitchChangeListener(teachIndividualAction);
		switchSafeSchool.setOnSwitchChangeListener(safeIndividualAction);
		switchCookBook.setOnSwitchChangeListener(cookIndividualAction);
		switchCheckNotice.setOnSwitchChangeListener(checkIndiviaualAction);
	}

	/**
	 * typeid is the category id as text and must parse as an integer in the reply handler; open is
	 * "2" for on and "1" for off. Without a connection only a toast is shown: nothing is sent and
	 * the local rows stay as they were.
	 */
	private void SetPrivacy(final String typeid, final String open) {

		final String tempTypeid = typeid;
		final String tempOpen = open;
		if (!NetworkUtils.haveInternet(this)) {
			Toast.makeText(this, getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
		} else {
			NewBusinessApi busA = new NewBusinessApi();
			// The wait dialog opened in onStart is cancelled in both onSuccess and onFailure, so
			// it closes on either outcome.
			busA.privacySetAction(uid, "1", typeid, null, null, open,
					new PanLvApi.ClientAjaxCallback() {
						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("正在设置,请稍后......");
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// When no data is extracted from the reply, the dialog is closed and
							// nothing else happens: no toast and no database change.
							String data = ErrorCode.getData(getBaseContext(), t);
							ErrorCode.getError(t);
							getWaitDialog().cancel();
							if (data != null) {
								try {
									// The reply is URL-decoded as UTF-8 before being compared with
									// "1". Any other value shows the failure toast and leaves the
									// local rows untouched.
									data = URLDecoder.decode(data, "utf-8");
									Log.v("推送设置",data);
									if (data.equals("1")) {
										showToast("设置成功");
										// Only ids 1, 5, 6, 7 and 8 have a case here; any other id
										// gets the success toast but no local change.
										switch (Integer.parseInt(tempTypeid)) {
										case 1:

											List<PushSwitchVo> list = finalDb
													.findAllByWhere(
															PushSwitchVo.class,
															"prid=1");
											// open "1" means the user switched this category off.
											// A row is inserted only if none exists, so repeated
											// off toggles keep a single row instead of adding
											// duplicates.
											if (tempOpen.equals("1")) {
												if (list.size() <= 0) {
													PushSwitchVo p = new PushSwitchVo();
													p.setPrname("通知推送");
													p.setPrid(1);
													p.setStatus(1);
													finalDb.save(p);
												}
											} else {

												// Switching on deletes every row for the prid,
												// including duplicates, so the next onCreate finds
												// none and shows the switch as on.
												if (list.size() > 0) {
													for (int i = 0; i < list
															.size(); i++) {

														finalDb.delete(list
																.get(i));
													}
												}

											}
											break;
										// Same insert-or-delete step for prid 5, the switch read
										// into switchTeachInfo.
										case 5:
											List<PushSwitchVo> list1 = finalDb
													.findAllByWhere(
															PushSwitchVo.class,
															"prid=5");
											if (tempOpen.equals("1")) {
												if (list1.size() <= 0) {
													PushSwitchVo p = new PushSwitchVo();
													p.setPrname("教学信息");
													p.setPrid(5);
													p.setStatus(1);
													finalDb.save(p);
												}
											} else {

												if (list1.size() > 0) {
													for (int i = 0; i < list1
															.size(); i++) {

														finalDb.delete(list1
																.get(i));
													}
												}

											}
											break;
										// Same step for prid 6, the switch read into
										// switchSafeSchool.
										case 6:

											List<PushSwitchVo> list11 = finalDb
													.findAllByWhere(
															PushSwitchVo.class,
															"prid=6");
											if (tempOpen.equals("1")) {
												if (list11.size() <= 0) {
													PushSwitchVo p = new PushSwitchVo();
													p.setPrname("平安校园");
													p.setStatus(1);
													p.setPrid(6);
													finalDb.save(p);
												}
											} else {

												if (list11.size() > 0) {
													for (int i = 0; i < list11
															.size(); i++) {

														finalDb.delete(list11
																.get(i));
													}
												}

											}
											break;
										// Same step for prid 7, the switch read into
										// switchCookBook.
										case 7:
											List<PushSwitchVo> list111 = finalDb
													.findAllByWhere(
															PushSwitchVo.class,
															"prid =7");
											if (tempOpen.equals("1")) {
												if (list111.size() <= 0) {
													PushSwitchVo p = new PushSwitchVo();
													p.setPrname("食谱推送");
													p.setStatus(1);
													p.setPrid(7);
													finalDb.save(p);
												}
											} else {

												if (list111.size() > 0) {
													for (int i = 0; i < list111
															.size(); i++) {

														finalDb.delete(list111
																.get(i));
													}
												}

											}
											break;
										// Same step for prid 8, the review-notice switch that is
										// visible only to users of type "1".
										case 8:

											List<PushSwitchVo> list1111 = finalDb
													.findAllByWhere(
															PushSwitchVo.class,
															"prid = 8");
											if (tempOpen.equals("1")) {
												if (list1111.size() <= 0) {
													PushSwitchVo p = new PushSwitchVo();
													p.setPrname("审核推送");
													p.setPrid(8);
													p.setStatus(1);
													finalDb.save(p);
												}
											} else {

												if (list1111.size() > 0) {
													for (int i = 0; i < list1111
															.size(); i++) {

														finalDb.delete(list1111
																.get(i));
													}
												}

											}

											break;
										}
										
									} else {
										showToast("设置失败，请重新尝试！");
									}
								}catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}

						// On a request failure the dialog is closed and nothing else happens; the
						// switch keeps its new position while the database keeps the old state, so
						// the screen will show the old state the next time it is opened.
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							getWaitDialog().cancel();
						}

					});

		}

	}

	/**
	 * 个人中心教学信息监听
	 * 
	 * 
	 */
	class IndividualCenterOnClick implements OnSwitchChangeListener {

		@Override
		public void onSwitchChanged(boolean open) {
			// Starts as the off code; it is replaced below only when type is non-empty.
			String teachSwitch = "1";
			if (TextUtils.isEmpty(type)) {
				showToast("亲,您还未加入班级,暂时无法体验!");
			} else {
				// A switch turned on sends "2" and a switch turned off sends "1"; SetPrivacy
				// relies on this when it decides whether to insert or delete the row.
				if (open) {
					teachSwitch = "2";
				} else {
					teachSwitch = "1";
				}
				SetPrivacy("5", teachSwitch);
			}
		}
	}

	/**
	 * 食谱推送
	 * 
	 * 
	 */
	class IndividualCenterOnClickCook implements OnSwitchChangeListener {

		@Override
		public void onSwitchChanged(boolean open) {
			// Recipe switch: same mapping as above, sent with category 7.
			String teachSwitch = "1";
			if (TextUtils.isEmpty(type)) {
				showToast("亲,您还未加入班级,暂时无法体验!");
			} else {
				if (open) {
					teachSwitch = "2";
				} else {
					teachSwitch = "1";
				}
				SetPrivacy("7", teachSwitch);
			}
		}
	}

	/**
	 * 通知推送
	 */
	class IndividualCenterOnClickNotifiy implements OnSwitchChangeListener {

		@Override
		public void onSwitchChanged(boolean open) {
			// Notice switch: same mapping, sent with category 1.
			String teachSwitch = "1";
			if (TextUtils.isEmpty(type)) {
				showToast("亲,您还未加入班级,暂时无法体验!");
			} else {
				if (open) {
					teachSwitch = "2";
				} else {
					teachSwitch = "1";
				}
				SetPrivacy("1", teachSwitch);
			}
		}
	}

	/**
	 * 平安校园
	 */
	class IndividualCenterOnClickSafe implements OnSwitchChangeListener {

		@Override
		public void onSwitchChanged(boolean open) {
			// Switch read into switchSafeSchool: same mapping, sent with category 6.
			String teachSwitch = "1";
			if (TextUtils.isEmpty(type)) {
				showToast("亲,您还未加入班级,暂时无法体验!");
			} else {
				if (open) {
					teachSwitch = "2";
				} else {
					teachSwitch = "1";
				}
				SetPrivacy("6", teachSwitch);
			}
		}
	}

	/**
	 * Listener for the review-notice switch. Like the others it refuses to act when type is empty,
	 * and otherwise sends category 8.
	 */
	class IndividualCenterOnclickCheck implements OnSwitchChangeListener {

		@Override
		public void onSwitchChanged(boolean open) {
			String teachSwitch = "1";
			if (TextUtils.isEmpty(type)) {
				showToast("亲,您还未加入班级,暂时无法体验!");
			} else {
				if (open) {
					teachSwitch = "2";
				} else {
					teachSwitch = "1";
				}
				SetPrivacy("8", teachSwitch);
			}
		}
	}
}
