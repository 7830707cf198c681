/*
 * Shows a weekly meal plan as one list row per weekday, with header text built from a week code.
 * onResume rebuilds everything on each visit: it finishes pending type-21 notifications in the
 * local FinalDb, reads the week code from the newest one, then calls getWeekRecipe, either for an
 * id passed by go or for none. getWeekRecipe fetches the cook book, and initAdaperView folds its
 * flat entries into per-day BabyWeekRecipeVo rows that MyAdapter binds. The fields weekOfYear,
 * type, uid and sid are shared state: onResume and the fetch callback write them, and binding,
 * item clicks and sharing read them.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.widget.XListView;
import com.renlario.im.R;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.common.FormatUtil;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.BabyWeekRecipeVo;
import com.renlario.im.vo.NewWeekRecipeVo;
import com.renlario.im.vo.NotifiyVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class BabyWeekRecipe extends BaseActivity {

	/**
	 * Used as the log tag for getWeekRecipe; it holds the runtime class's simple name.
	 */
	private final String TAG = this.getClass().getSimpleName();
	private FinalDb finalDb;
	private MyApplication application;
	private UserInfoVo userInfoVo;
	private SchoolDialog dialog;
	private NewBusinessApi busA;
	/**
	 * Rows from the most recent initAdaperView call, one per weekday present.
	 */
	List<BabyWeekRecipeVo> listRecipeVo;
	private String sid;
	private String uid;
	private String type;
	private MyAdapter adapter;
	/**
	 * Week code shared by the list header, item clicks and sharing; set from the newest
	 * notification and overwritten by each successful fetch.
	 */
	private String weekOfYear;
	/**
	 * Read from the newest notification; getWeekRecipe's parameter of the same name hides it, so
	 * this field is never what gets sent.
	 */
	private String schoolId;
	@ViewInject(id = R.id.baby_week_list)
	private XListView listMsgView;
	@ViewInject(id = R.id.baby_week_time)
	private TextView weekTime;

	/**
	 * Starts from the default title; user types 3 and 11 switch to the company name, and type 11
	 * also gets an edit icon on the right button, whose action titleBtnRight sends to the publish
	 * screen. It reads type, so it must run after onResume sets that field.
	 */
	@Override
	protected void initTitle() {
		super.setTitleContent("宝宝食谱");
		if (type.equals("3") || type.equals("11")) {

			setTitleContent(userInfoVo.getCompName());
		}
		if (type.equals("11")) {
			setTitleRightBackgound(R.drawable.title_edit);
		}
		setBtnBack();
	}

	/**
	 * Only the layout is set here; all loading sits in onResume so the data and notification state
	 * are rebuilt each time the screen comes back.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_week_recipe);

	}

	@Override
	protected void onResume() {
		super.onResume();

		finalDb = getFinalDb();

		// After the loop sid holds the last student's id; with no students it keeps its earlier
		// value, which addGrowth then sends.
		List<StudentVo> students = finalDb.findAll(StudentVo.class);
		StudentVo s;
		for (int i = 0; i < students.size(); i++) {
			s = students.get(i);
			sid = s.getSid();

		}
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		// type decides the whole flow below: whether an id is sent to the server, what the title
		// shows and what the right title button does.
		type = userInfoVo.getType();
		Intent intent = getIntent();

		String id = intent.getStringExtra("id");
		String name = intent.getStringExtra("name");
		// A fresh dialog per resume; picking a different entry retitles the screen and refetches,
		// with the same type 3/11 split as the initial load below.
		dialog = new SchoolDialog(this);
		dialog.setResult(new SchoolDialog.IDialogResult() {

			@Override
			public void onResult(String id, String name, boolean isChange) {
				if (isChange) {

					setTitleContent(name);

					if (!type.equals("3") && !type.equals("11")) {
						getWeekRecipe(id);

					} else {
						getWeekRecipe(null);
					}
				}
			}
		});

		// Type 21 is matched both as a number and as text, so rows match whichever way the column
		// stores it; without an id the filter is only `type in(21,'21')`.
		String where = null;

		// Single quotes in the id are doubled so it stays one SQL string literal; for example O'K
		// becomes O''K.
		if (!TextUtils.isEmpty(id)) {

			where = String.format("type in(%s,'%s') and typeId='%s'",
					21, 21, id.replace("'", "''"));

			dialog.setSelId(id);
		} else {
			where = String.format("type in(%s,'%s')", 21, 21);
		}

		// Sorted by time, so the last element is the newest notification.
		List<NotifiyVo> notifiyVos = finalDb.findAllByWhere(NotifiyVo.class,
				where, "time");

		// The adapter must exist before the loop below, because modifyNotifiyItem invalidates it.
		adapter = new MyAdapter();

		// Pull to refresh and load more are both off; the list is filled only by getWeekRecipe.
		listMsgView.setPullLoadEnable(false);
		listMsgView.setPullRefreshEnable(false);
		listMsgView.setAdapter(adapter);
		listMsgView.setOnItemClickListener(new NotifiyOnClick());
		Logger.v("宝宝食谱", "size =" + notifiyVos.size());
		// Every matching notification is marked finished and saved, and all but the last are
		// deleted. With three rows, the first two are removed and only the newest stays, marked
		// finish.
		for (int i = 0; i < notifiyVos.size(); i++) {
			Logger.v("宝宝食谱", "time =" + notifiyVos.get(i).getTime());
			notifiyVos.get(i).setState("finish");
			modifyNotifiyItem(notifiyVos.get(i));
			if (i != notifiyVos.size() - 1) {
				finalDb.delete(notifiyVos.get(i));
			}
		}
		busA = new NewBusinessApi();
		if (notifiyVos.size() > 0) {
			Logger.v("宝宝食谱", "size1 =" + notifiyVos.size());
			// The newest notification's content is a JSON array; its first element supplies the
			// week code and school id used until a fetch replaces them.
			String content = notifiyVos.get(notifiyVos.size() - 1).getContent();

			List<NewWeekRecipeVo> weekRecipe = JSON.parseArray(content,
					NewWeekRecipeVo.class);

			weekOfYear = weekRecipe.get(0).getWeekOfYear();
			schoolId = weekRecipe.get(0).getSchoolId();
			Logger.v("宝宝食谱", "weekOfYear==" + weekOfYear);
			Logger.v("宝宝食谱", "schoolId==" + schoolId);

			// Without a network only a toast is shown; the fetch below is still attempted.
			if (!checkNetWork()) {
				showToast(getResources().getString(R.string.toast_network));
			}
		}

		baseInit();
		// A null or empty name leaves the title unchanged because of the override of
		// setTitleContent.
		setTitleContent(name);
		// The text "null" counts as no id. Without an id only types 3 and 11 fetch; other types
		// show an empty list.
		if (TextUtils.isEmpty(id) || "null".equals(id)) {

			if (type.equals("3") || type.equals("11")) {
				getWeekRecipe(null);
			}
		} else {

			// With an id, types other than 3 and 11 fetch by that id, while types 3 and 11 always
			// fetch with no id.
			dialog.updateTime();
			if (!type.equals("3") && !type.equals("11")) {

				getWeekRecipe(id);
			} else {
				getWeekRecipe(null);
			}

		}
	}

	/**
	 * Ignores null or empty text, so the title set earlier stays in place.
	 */
	@Override
	public void setTitleContent(String msg) {
		if (!TextUtils.isEmpty(msg))

			super.setTitleContent(msg);
	}

	/**
	 * A failed update is swallowed; the list is still redrawn and the refresh broadcast still goes
	 * out, once per call.
	 */
	void modifyNotifiyItem(NotifiyVo i) {

		try {
			finalDb.update(i);
		} catch (Exception e) {

		}

		notifiyIndexUpdateNotify();

	}

	/**
	 * Redraws the list and broadcasts a refresh action for other screens that show notifications.
	 */
	void notifiyIndexUpdateNotify() {
		adapter.notifyDataSetInvalidated();

		sendBroadcast(new Intent("intent.action.ACTION_REFRESH_NOTIFIY"));
	}

	/**
	 * Type 11 opens the publishing screen; every other type opens the selection dialog, whose
	 * result refetches.
	 */
	@Override
	protected void titleBtnRight() {

		super.titleBtnRight();

		if (type.equals("11")) {
			Intent intent = new Intent(this, PublishedRecipesActivity.class);
			startActivity(intent);
		} else {
			dialog.show();
		}

	}

	/**
	 * When an id is given, all notifications with that typeId are first marked finished in SQL,
	 * with quotes doubled as in onResume. Then the cook book is requested with "1" and "100" as
	 * fixed arguments and the id, which may be null.
	 */
	private void getWeekRecipe(final String schoolId) {

		Logger.i(TAG, schoolId + ":" + weekOfYear);
		if (!TextUtils.isEmpty(schoolId)) {
			String sql = String
					.format("update system1_notifiy set state='%s' where typeId='%s'",
							"finish", schoolId.replace("'", "''"));
			try {
				finalDb.execSql(sql);
			} catch (Exception e) {
			}

		}

		busA.getCookBook(uid, "1", "100", schoolId,
				new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						// A wait dialog covers the request; both onSuccess and onFailure cancel
						// it.
						getWaitDialog().setMessage("获取食谱中......");
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// ErrorCode.getData reduces the raw reply to its data part; only non-empty
						// data goes on to be decoded.
						String data = ErrorCode.getData(getBaseContext(), t);
						getWaitDialog().cancel();
						if (!TextUtils.isEmpty(data)) {
							try {
								Logger.v("宝宝食谱", URLDecoder.decode(data, "utf-8"));
								// The data is URL-encoded UTF-8; a body of "0" is treated as
								// nothing to show.
								String content = URLDecoder.decode(data, "utf-8");
								if (!TextUtils.isEmpty(content)
										&& !"0".equals(content)) {
									JSONObject item;

									JSONArray jsonArr = JSON
											.parseArray(content);

									int len = jsonArr.size();
									if (len > 0) {

										// The week code comes from the first element and the days
										// from the last. With three elements, weekOfYear comes
										// from index 0 and the rows from index 2.
										item = jsonArr.getJSONObject(0);
										weekOfYear = item.getString("weekOfYear");
										JSONObject j 
										= (JSONObject)jsonArr.get(len-1);
										initAdaperView(j.toJSONString());
									}

								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

						}

					}

					// On failure the wait dialog closes and the list keeps its current rows.
					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
					}
				});
	}

	/**
	 * Turns one element's "cooks" array into weekday rows. Each cook's week value 1 to 5 picks
	 * slot 0 to 4, and its cookType picks the meal field. For example week 3, cookType 2 fills
	 * lunch in slot 2 and sets that row's week to "3". Empty slots are skipped, so rows come out
	 * in weekday order with no gaps.
	 */
	private void initAdaperView(String content) {
		JSONObject jsonObj;
		JSONObject jsonJsonObj = JSON.parseObject(content);
		JSONArray jsonArray = jsonJsonObj.getJSONArray("cooks");
		int len = jsonArray.size();
		// Five slots, one per weekday value 1 to 5.
		BabyWeekRecipeVo[] babyWeekRecipeVos = new BabyWeekRecipeVo[5];
		int cookType;
		int week;
		String coverurl;
		String cookContent;
		String beginTime;
		String endTime;
		for (int i = 0; i < len; i++) {
			jsonObj = jsonArray.getJSONObject(i);
			cookType = jsonObj.getIntValue("cookType");
			week = jsonObj.getIntValue("week");
			week--;
			coverurl = jsonObj.getString("coverurl");
			cookContent = jsonObj.getString("cookContent");
			beginTime = jsonObj.getString("beginTime");
			endTime = jsonObj.getString("endTime");
			// A slot is created on the first cook for its day; later cooks for the same day fill
			// other meals in the same object.
			if (babyWeekRecipeVos[week] == null) {
				babyWeekRecipeVos[week] = new BabyWeekRecipeVo();

			}
			// The week and cookType fields keep whichever cook came last; the begin and end times
			// are also overwritten by each known meal type.
			babyWeekRecipeVos[week].setWeek(week + 1 + "");
			babyWeekRecipeVos[week].setCookType(cookType + "");
			// Type 1 fills breakfast, 5 the second breakfast, 2 lunch, 3 the second lunch and 4
			// dinner; any other type only sets week and cookType.
			switch (cookType) {
			case 1:
				babyWeekRecipeVos[week].setBreakFast(cookContent);
				babyWeekRecipeVos[week].setCoverurlBreakFast(coverurl);
				babyWeekRecipeVos[week].setBeginTime(beginTime);
				babyWeekRecipeVos[week].setEndTime(endTime);
				break;
			case 5:
				babyWeekRecipeVos[week].setBreadFast1(cookContent);
				babyWeekRecipeVos[week].setCoverurlBreakFast1(coverurl);
				babyWeekRecipeVos[week].setBeginTime(beginTime);
				babyWeekRecipeVos[week].setEndTime(endTime);
				break;
			case 2:
				babyWeekRecipeVos[week].setLunch(cookContent);
				babyWeekRecipeVos[week].setCoverurlLunch(coverurl);
				babyWeekRecipeVos[week].setBeginTime(beginTime);
				babyWeekRecipeVos[week].setEndTime(endTime);
				break;
			case 3:
				babyWeekRecipeVos[week].setLunch2(cookContent);
				babyWeekRecipeVos[week].setCoverurlLunch2(coverurl);
				babyWeekRecipeVos[week].setBeginTime(beginTime);
				babyWeekRecipeVos[week].setEndTime(endTime);
				break;
			case 4:
				babyWeekRecipeVos[week].setDinner(cookContent);
				babyWeekRecipeVos[week].setCoverurlDinner(coverurl);
				babyWeekRecipeVos[week].setBeginTime(beginTime);
				babyWeekRecipeVos[week].setEndTime(endTime);
				break;
			default:
				break;
			}
		}
		listRecipeVo = new ArrayList<BabyWeekRecipeVo>();
		for (BabyWeekRecipeVo babyWeekRecipeVo : babyWeekRecipeVos) {
			if (babyWeekRecipeVo != null) {
				listRecipeVo.add(babyWeekRecipeVo);

			}
		}
		// Clears the adapter first, so only the rows just built are shown.
		adapter.clear();
		adapter.addList(listRecipeVo);
	}

	/**
	 * Builds rows from a flat list by matching the week strings of entries, for meal types 1 to 4
	 * only. The list is serialized with toString and parsed again as BabyWeekRecipeVo, so its
	 * elements must print as JSON. Integer.parseInt on cookType throws if it is null or not a
	 * number.
	 */
	private void initAdaperView(List<Object> cookList) {
		Logger.v("宝宝食谱", "cookList=" + cookList.toString());
		listRecipeVo = new ArrayList<BabyWeekRecipeVo>();

		List<BabyWeekRecipeVo> weekRecipe = JSON.parseArray(
				cookList.toString(), BabyWeekRecipeVo.class);

		// Set when any existing row with the same week takes the entry. It is declared once
		// outside the loop, so once it turns true it stays true for all later entries.
		Boolean flag = false;
		for (int i = 0; i < weekRecipe.size(); i++) {
			String type = weekRecipe.get(i).getCookType();

			// The first entry always opens a new row. Later entries merge into every row with the
			// same week string, and they are appended as a new row only while flag is false.
			if (listRecipeVo.size() > 0) {
				for (int j = 0; j < listRecipeVo.size(); j++) {
					if (listRecipeVo.get(j).getWeek()
							.equals(weekRecipe.get(i).getWeek())) {
						switch (Integer.parseInt(type)) {
						case 1:
							listRecipeVo.get(j).setBreakFast(
									weekRecipe.get(i).getCookContent());
							listRecipeVo.get(j).setCoverurlBreakFast(
									weekRecipe.get(i).getCoverurl());
							listRecipeVo.get(j).setBeginTime(
									weekRecipe.get(i).getBeginTime());
							listRecipeVo.get(j).setEndTime(
									weekRecipe.get(i).getEndTime());
							flag = true;
							break;
						case 2:
							listRecipeVo.get(j).setLunch(
									weekRecipe.get(i).getCookContent());
							listRecipeVo.get(j).setCoverurlLunch(
									weekRecipe.get(i).getCoverurl());
							listRecipeVo.get(j).setBeginTime(
									weekRecipe.get(i).getBeginTime());
							listRecipeVo.get(j).setEndTime(
									weekRecipe.get(i).getEndTime());
							flag = true;
							break;
						case 3:
							listRecipeVo.get(j).setLunch2(
									weekRecipe.get(i).getCookContent());
							listRecipeVo.get(j).setCoverurlLunch2(
									weekRecipe.get(i).getCoverurl());
							listRecipeVo.get(j).setBeginTime(
									weekRecipe.get(i).getBeginTime());
							listRecipeVo.get(j).setEndTime(
									weekRecipe.get(i).getEndTime());
							flag = true;
							break;
						case 4:
							listRecipeVo.get(j).setDinner(
									weekRecipe.get(i).getCookContent());
							listRecipeVo.get(j).setCoverurlDinner(
									weekRecipe.get(i).getCoverurl());
							listRecipeVo.get(j).setBeginTime(
									weekRecipe.get(i).getBeginTime());
							listRecipeVo.get(j).setEndTime(
									weekRecipe.get(i).getEndTime());
							flag = true;
							break;
						default:
							break;
						}
					}
				}
				if (!flag) {
					BabyWeekRecipeVo b = new BabyWeekRecipeVo();
					b.setWeek(weekRecipe.get(i).getWeek());
					b.setCookType(weekRecipe.get(i).getCookType());
					b.setBeginTime(weekRecipe.get(i).getBeginTime());
					b.setEndTime(weekRecipe.get(i).getEndTime());
					switch (Integer.parseInt(type)) {
					case 1:
						b.setBreakFast(weekRecipe.get(i).getCookContent());
						b.setCoverurlBreakFast(weekRecipe.get(i).getCoverurl());
						b.setBeginTime(weekRecipe.get(i).getBeginTime());
						b.setEndTime(weekRecipe.get(i).getEndTime());
						break;
					case 2:
						b.setLunch(weekRecipe.get(i).getCookContent());
						b.setCoverurlLunch(weekRecipe.get(i).getCoverurl());
						b.setBeginTime(weekRecipe.get(i).getBeginTime());
						b.setEndTime(weekRecipe.get(i).getEndTime());
						break;
					case 3:
						b.setLunch2(weekRecipe.get(i).getCookContent());
						b.setCoverurlLunch2(weekRecipe.get(i).getCoverurl());
						b.setBeginTime(weekRecipe.get(i).getBeginTime());
						b.setEndTime(weekRecipe.get(i).getEndTime());
						break;
					case 4:
						b.setDinner(weekRecipe.get(i).getCookContent());
						b.setCoverurlDinner(weekRecipe.get(i).getCoverurl());
						b.setBeginTime(weekRecipe.get(i).getBeginTime());
						b.setEndTime(weekRecipe.get(i).getEndTime());
						break;
					default:
						break;
					}
					listRecipeVo.add(b);
				}
			} else {
				BabyWeekRecipeVo b = new BabyWeekRecipeVo();
				b.setWeek(weekRecipe.get(i).getWeek());
				b.setCookType(weekRecipe.get(i).getCookType());
				b.setBeginTime(weekRecipe.get(i).getBeginTime());
				b.setEndTime(weekRecipe.get(i).getEndTime());
				switch (Integer.parseInt(type)) {
				case 1:
					b.setBreakFast(weekRecipe.get(i).getCookContent());
					b.setCoverurlBreakFast(weekRecipe.get(i).getCoverurl());
					b.setBeginTime(weekRecipe.get(i).getBeginTime());
					b.setEndTime(weekRecipe.get(i).getEndTime());
					break;
				case 2:
					b.setLunch(weekRecipe.get(i).getCookContent());
					b.setCoverurlLunch(weekRecipe.get(i).getCoverurl());
					b.setBeginTime(weekRecipe.get(i).getBeginTime());
					b.setEndTime(weekRecipe.get(i).getEndTime());
					break;
				case 3:
					b.setLunch2(weekRecipe.get(i).getCookContent());
					b.setCoverurlLunch2(weekRecipe.get(i).getCoverurl());
					b.setBeginTime(weekRecipe.get(i).getBeginTime());
					b.setEndTime(weekRecipe.get(i).getEndTime());
					break;
				case 4:
					b.setDinner(weekRecipe.get(i).getCookContent());
					b.setCoverurlDinner(weekRecipe.get(i).getCoverurl());
					b.setBeginTime(weekRecipe.get(i).getBeginTime());
					b.setEndTime(weekRecipe.get(i).getEndTime());
					break;
				default:
					break;
				}
				listRecipeVo.add(b);
			}
		}
		Logger.v("食谱", "listRecipeVo.size()==" + listRecipeVo.size());
		adapter.clear();
		adapter.addList(listRecipeVo);
	}

	// 分享
	private View.OnClickListener addGrowthFile = new View.OnClickListener() {

		// The button's tag holds the row's recipe, set in bindView; the confirm prompt asks before
		// anything is posted.
		@Override
		public void onClick(View v) {
			final BabyWeekRecipeVo b = (BabyWeekRecipeVo) v.getTag();
			if (b != null) {
				getPromptDialog().addCannel();
				getPromptDialog().setMessage("确认加入成长档案？");
				getPromptDialog().setConfirmText("确定");
				getPromptDialog().addConfirm(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The day goes to the growth file as JSON, each field under its name, so
						// BabyWeekRecipeDetail reads it back whichever meals are missing.
						b.setWoy(weekOfYear);
						addGrowth(21, JSON.toJSONString(b));
						getPromptDialog().cancel();
					}
				});
				getPromptDialog().show();
			}

		}
	};

	/**
	 * Posts content to the growth file for the current uid and sid, with the given type sent as a
	 * string; the callers here pass 21. The local busA hides the NewBusinessApi field.
	 */
	private void addGrowth(int notifiyType, String content) {
		BusinessApi busA = new BusinessApi();
		busA.addGrowAction(uid, sid, notifiyType + "", "0", "0", "", null,
				null, content, null, new PanLvApi.ClientAjaxCallback() {
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("加入成长档案......");
						getWaitDialog().show();
					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						String data = ErrorCode.getData(getBaseContext(), t);
						getWaitDialog().cancel();
						if (data != null) {
							try {
								// Only a decoded reply of exactly "1" counts as success; any other
								// value shows the failure toast.
								if ("1".equals(URLDecoder.decode(data, "utf-8"))) {
									showToast("分享成功!");
								} else {
									showToast("分享失败!");
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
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
	 * Starts this screen with the id and name extras that onResume reads; a null id takes the
	 * no-id path there.
	 */
	public static void go(Context mCtx, String id, String name) {
		Intent intent = new Intent(mCtx, BabyWeekRecipe.class);

		intent.putExtra("id", id);
		intent.putExtra("name", name);
		mCtx.startActivity(intent);
	}

	/**
	 * Caches each row's views so a recycled row does not look them up again.
	 */
	static class ViewHolder {
		TextView txtWeek;
		TextView txtDate;
		TextView txtTime;
		TextView txtBreakfast;
		TextView txtBreakfast1;
		TextView txtLunch;
		TextView txtLunch2;
		TextView txtDinner;
		ImageView imgBreakfast;
		ImageView imgBreakfast1;
		ImageView imgLunch;
		ImageView imgLunch2;
		ImageView imgDinner;
		LinearLayout layout1;
		LinearLayout layout2;
		LinearLayout layout3;
		LinearLayout layout4;
		LinearLayout layout5;
		LinearLayout backGround;
		Button btnShare;

		public static ViewHolder getInstance(View view) {

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.txtWeek = (TextView) view.findViewById(R.id.week);
			viewHolder.txtDate = (TextView) view.findViewById(R.id.data);
			viewHolder.txtTime = (TextView) view.findViewById(R.id.time);
			viewHolder.txtBreakfast = (TextView) view
					.findViewById(R.id.breakfast);

			viewHolder.txtBreakfast1 = (TextView) view
					.findViewById(R.id.breakfast1);
			viewHolder.txtLunch = (TextView) view.findViewById(R.id.lunch);
			viewHolder.txtLunch2 = (TextView) view.findViewById(R.id.lunch2);
			viewHolder.txtDinner = (TextView) view.findViewById(R.id.dinner);
			viewHolder.btnShare = (Button) view
					.findViewById(R.id.add_recipe_to_growth);
			// The share button starts hidden for every row made here.
			viewHolder.btnShare.setVisibility(View.GONE);
			viewHolder.imgBreakfast = (ImageView) view
					.findViewById(R.id.img_breakfast);

			viewHolder.imgBreakfast1 = (ImageView) view
					.findViewById(R.id.img_breakfast1);
			viewHolder.imgLunch = (ImageView) view.findViewById(R.id.img_lunch);
			viewHolder.imgLunch2 = (ImageView) view
					.findViewById(R.id.img_lunch2);
			viewHolder.imgDinner = (ImageView) view
					.findViewById(R.id.img_dinner);
			viewHolder.backGround = (LinearLayout) view
					.findViewById(R.id.baby_week_recipe_back);
			// Alpha 100 of 255 makes the row background partly see-through.
			viewHolder.backGround.getBackground().setAlpha(100);
			viewHolder.layout1 = (LinearLayout) view
					.findViewById(R.id.recipe_layout1);
			viewHolder.layout2 = (LinearLayout) view
					.findViewById(R.id.recipe_layout2);
			viewHolder.layout3 = (LinearLayout) view
					.findViewById(R.id.recipe_layout3);
			viewHolder.layout4 = (LinearLayout) view
					.findViewById(R.id.recipe_layout4);
			viewHolder.layout5 = (LinearLayout) view
					.findViewById(R.id.recipe_layout5);
			return viewHolder;
		}

	}

	/**
	 * Backs the list with the inherited lists field; clear does not notify, so callers follow it
	 * with addList, which does.
	 */
	class MyAdapter extends ObjectBaseAdapter<BabyWeekRecipeVo> {

		private boolean isEdit = false;
		private FinalBitmap finalBitmap;

		/**
		 * edit and end set isEdit on or off and then redraw every row.
		 */
		public void edit() {
			isEdit = true;

			notifyDataSetInvalidated();
		}

		public void end() {
			isEdit = false;

			notifyDataSetInvalidated();
		}

		public void clear() {
			lists.clear();

		}

		@Override
		public void addList(List<BabyWeekRecipeVo> lists) {
			if (lists != null) {
				getLists().addAll(lists);
				notifyDataSetChanged();
			}

		}

		/**
		 * Adds the item without notifying, so the list updates only after the next notify call.
		 */
		@Override
		public void addObject(BabyWeekRecipeVo t) {
			lists.add(t);
		}

		@Override
		public BabyWeekRecipeVo getItem(int position) {
			return super.getItem(position);
		}

		public List<BabyWeekRecipeVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the holder stored in its tag; a new row is inflated and gets
			// one.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.baby_week_recipe_layout, null);
				viewHolder = ViewHolder.getInstance(convertView);
				convertView.setTag(viewHolder);
			}
			bindView(viewHolder, position);
			return convertView;
		}

		/**
		 * Fills one weekday row. Each meal block is hidden when both its text and picture URL are
		 * empty, and the picture is cleared when there is no URL so a recycled row shows no old
		 * image. The row's begin and end times also rewrite the header text above the list.
		 */
		private void bindView(ViewHolder viewHolder, int position) {
			BabyWeekRecipeVo recipe = getItem(position);
			// A bitmap loader is made for every bind call.
			finalBitmap = FinalFactory.createFinalAlbumBitmap(BabyWeekRecipe.this);

			viewHolder.btnShare.setOnClickListener(addGrowthFile);
			viewHolder.btnShare.setTag(recipe);
			// Every row shows the same screen-wide week code, not a value of its own.
			viewHolder.txtWeek.setText("第" + weekOfYear + "周");

			String begTime = "";
			String endTime = "";
			String date = recipe.getWeek();

			// For type 1 the share button is hidden again here.
			if (type.equals("1")) {
				viewHolder.btnShare.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(recipe.getCoverurlBreakFast())
					&& TextUtils.isEmpty(recipe.getBreakFast())) {
				viewHolder.layout2.setVisibility(View.GONE);
			} else {
				viewHolder.layout2.setVisibility(View.VISIBLE);
			}
			viewHolder.txtBreakfast.setText(recipe.getBreakFast());

			if (!TextUtils.isEmpty(recipe.getCoverurlBreakFast())) {
				finalBitmap.display(viewHolder.imgBreakfast, recipe.getCoverurlBreakFast());
			} else {
				viewHolder.imgBreakfast.setImageBitmap(null);
			}

			// layout1 holds the second breakfast, from cookType 5; layout2 holds the first
			// breakfast.
			if (TextUtils.isEmpty(recipe.getCoverurlBreakFast1())
					&& TextUtils.isEmpty(recipe.getBreadFast1())) {
				viewHolder.layout1.setVisibility(View.GONE);
			} else {
				viewHolder.layout1.setVisibility(View.VISIBLE);
			}
			viewHolder.txtBreakfast1.setText(recipe.getBreadFast1());
			if (!TextUtils.isEmpty(recipe.getCoverurlBreakFast1())) {
				finalBitmap.display(viewHolder.imgBreakfast1,
						recipe.getCoverurlBreakFast1());
			} else {
				viewHolder.imgBreakfast1.setImageBitmap(null);
			}

			if (TextUtils.isEmpty(recipe.getCoverurlLunch())
					&& TextUtils.isEmpty(recipe.getLunch())) {
				viewHolder.layout3.setVisibility(View.GONE);
			} else {
				viewHolder.layout3.setVisibility(View.VISIBLE);
			}
			viewHolder.txtLunch.setText(recipe.getLunch());

			if (TextUtils.isEmpty(recipe.getCoverurlLunch())) {
				viewHolder.imgLunch.setImageBitmap(null);
			} else {
				finalBitmap.display(viewHolder.imgLunch,
						recipe.getCoverurlLunch());
			}

			if (TextUtils.isEmpty(recipe.getCoverurlLunch2())
					&& TextUtils.isEmpty(recipe.getLunch2())) {
				viewHolder.layout4.setVisibility(View.GONE);
			} else {
				viewHolder.layout4.setVisibility(View.VISIBLE);
			}
			viewHolder.txtLunch2.setText(recipe.getLunch2());

			if (!TextUtils.isEmpty(recipe.getCoverurlLunch2())) {
				finalBitmap.display(viewHolder.imgLunch2,
						recipe.getCoverurlLunch2());
			} else {
				viewHolder.imgLunch2.setImageBitmap(null);
			}

			if (TextUtils.isEmpty(recipe.getCoverurlDinner())
					&& TextUtils.isEmpty(recipe.getDinner())) {
				viewHolder.layout5.setVisibility(View.GONE);
			} else {
				viewHolder.layout5.setVisibility(View.VISIBLE);
			}
			viewHolder.txtDinner.setText(recipe.getDinner());

			if (!TextUtils.isEmpty(recipe.getCoverurlDinner())) {
				finalBitmap.display(viewHolder.imgDinner,
						recipe.getCoverurlDinner());
			} else {
				viewHolder.imgDinner.setImageBitmap(null);
			}

			// Both times are JSON objects whose "time" field is formatted. An 8-character week
			// code gives "MM-dd"; anything else gives "yyyy-MM-dd".
			if (!TextUtils.isEmpty(recipe.getBeginTime())
					&& !TextUtils.isEmpty(recipe.getEndTime())) {
				if (weekOfYear != null && weekOfYear.length() == 8) {
					begTime = FormatUtil.longToDate((((JSONObject) JSON
							.parse(recipe.getBeginTime())).getString("time")),
							"MM-dd");
					endTime = FormatUtil.longToDate((((JSONObject) JSON
							.parse(recipe.getEndTime())).getString("time")),
							"MM-dd");
				} else {
					begTime = FormatUtil.longToDate((((JSONObject) JSON
							.parse(recipe.getBeginTime())).getString("time")),
							"yyyy-MM-dd");
					endTime = FormatUtil.longToDate((((JSONObject) JSON
							.parse(recipe.getEndTime())).getString("time")),
							"yyyy-MM-dd");
				}
			}
			if (!begTime.equals("") && !endTime.equals("")) {
				String time = begTime + "~" + endTime;
				viewHolder.txtTime.setText("(" + time + ")");
				if (!TextUtils.isEmpty(weekOfYear)) {
					// An 8-character code splits into year, term and week, in that order. For
					// example 12340207 gives year 1234, term 02 and week 07, so the header reads
					// 第07周1234年下学期 followed by the range. A term other than 01 or 02 leaves the
					// header unchanged.
					if (weekOfYear.length() == 8) {
						String year = weekOfYear.substring(0, 4);
						String week = weekOfYear.substring(6, 8);
						String strm = weekOfYear.substring(4, 6);
						if (!TextUtils.isEmpty(strm)) {
							if (strm.equals("01")) {
								String weekTitle = "第" + week + "周" + year + "年上学期"
										+ "(" + time + ")";
								weekTime.setText(weekTitle);
							} else if (strm.equals("02")) {
								String weekTitle = "第" + week + "周" + year + "年下学期"
										+ "(" + time + ")";

								weekTime.setText(weekTitle);
							}
						}
					} else {
						// A code of any other length is shown as it stands between 第 and 周.
						weekTime.setText("第" + weekOfYear + "周" + "(" + time
								+ ")");
					}
				} else {
					weekTime.setText("(" + time + ")");
				}
			}
			// Week values 1 to 5 become weekday labels; any other value leaves the label from the
			// recycled row. A week value that is not a number makes parseInt throw.
			switch (Integer.parseInt(date)) {
			case 1:
				viewHolder.txtDate.setText("星期一");
				break;
			case 2:
				viewHolder.txtDate.setText("星期二");
				break;
			case 3:
				viewHolder.txtDate.setText("星期三");
				break;
			case 4:
				viewHolder.txtDate.setText("星期四");
				break;
			case 5:
				viewHolder.txtDate.setText("星期五");
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Opens the detail screen for the tapped row, passing that day's recipe together with the
	 * current week code.
	 */
	class NotifiyOnClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Adapter items are indexed from the click position minus one, so a click at position
			// 1 opens item 0.
			BabyWeekRecipeVo b = adapter.getItem(position - 1);
			b.setWoy(weekOfYear);
			Intent i = new Intent(BabyWeekRecipe.this, BabyWeekRecipeDetail.class);

			// The recipe travels as an intent extra, which the compiler accepts only because
			// BabyWeekRecipeVo is Serializable or Parcelable.
			i.putExtra("data", b);
			startActivity(i);
		}

	}

}
