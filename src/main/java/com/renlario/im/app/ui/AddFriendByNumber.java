/*
 * Lets the user look up other users by a typed search term or pick another way to add friends
 * (same school, same class, nearby). baseInit builds the method list from the current user's type
 * and school settings, then wires the search box. Each text change cancels any pending search and,
 * for non-empty text, posts a delayed message to the main-thread handler; the handler passes the
 * text to getClassMessage, which calls BusinessApi.userListAction and fills
 * AddFriendSearchAdapter. Same-class and same-school rows either open a selection dialog or go
 * straight to SameSchoolActivity, and DialogResult forwards the dialog's choice there.
 */
package com.renlario.im.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torvalio.widget.SameClassDialog;
import com.torvalio.widget.SameSchoolDialog;
import com.renlario.im.R;
import com.renlario.im.adapter.AddFriendSearchAdapter;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.receiver.ReceiverType;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.CustomerVo;
import com.renlario.im.vo.SchoolConfigVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class AddFriendByNumber extends BaseActivity implements TextWatcher {
	@ViewInject(id = R.id.search_input)
	private EditText searchInput;
	private ListView lstvw_add_method, lstvw_search_result;
	private SimpleAdapter adpater_add_method;
	private AddFriendSearchAdapter addFriendSearchAdapter;
	private View vw_divide;
	/**
	 * Keys of each row map in data_add_method; the SimpleAdapter binds ICON to imgvw_icon and MSG
	 * to txtvw_msg by their order in its from and to arrays.
	 */
	private final String ICON = "ICON", MSG = "MSG";
	private static final String SAME_SCHOOL_MSG = "同校的人";
	private static final String NEAR_MSG = "附近的人";
	public static final String SAME_CLASS_MSG = "同班的人";
	/**
	 * The what code of the delayed search message, so pending searches can be cancelled by code in
	 * afterTextChanged and onDestroy.
	 */
	private static final int search_flag = 0x00070001;
	private List<HashMap<String, Object>> data_add_method;
	private UserInfoVo userInfoVo;
	private String uid;
	@ViewInject(id = R.id.iv_delete_search)
	private ImageView iv_delete_search;
	private BusinessApi busA;
	private MyApplication application;
	private SameSchoolDialog sameSchoolDialog;
	private SameClassDialog sameClassDialog;

	@Override
	protected void initTitle() {
		setTitleContent(getResources().getString(R.string.add_friend_title));
		setBtnBack();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_by_search_number);
		baseInit();
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
	}

	@Override
	protected void baseInit() {
		super.baseInit();
		vw_divide = findViewById(R.id.vw_divide);
		lstvw_add_method = (ListView) findViewById(R.id.lstvw_add_method);
		data_add_method = new ArrayList<HashMap<String, Object>>();
		// Type "1" always gets same school and same class. Type "2" gets them only if one of the
		// user's students is at a school whose config has isAddFriend "1". Type "0", any other
		// value and an empty type get only the nearby entry.
		String type = getUserInfoVo().getType();
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("0")) {
			}
			else if (type.equals("1")) {
				putMethod(R.drawable.add_same_school, SAME_SCHOOL_MSG);
				putMethod(R.drawable.add_same_class, SAME_CLASS_MSG);
			}
			else if (type.equals("2")) {
				if (getUserInfoVo().getStudentList().size() > 0) {
					// Stops the outer loop after the first match, so the two entries are added
					// once even when several students qualify. Example: two students at the same
					// enabled school still add one pair.
					boolean isbreak = false;
					for (StudentVo studentVo : getUserInfoVo().getStudentList()) {
						for (SchoolConfigVo schoolConfigVo : getUserInfoVo()
								.getSchoolConfigList()) {
							if (studentVo.getSchoolId().equals(
									schoolConfigVo.getSchoolId())
									&& schoolConfigVo.getIsAddFriend().equals(
											"1")) {
								putMethod(R.drawable.add_same_school,
										SAME_SCHOOL_MSG);
								putMethod(R.drawable.add_same_class,
										SAME_CLASS_MSG);
								isbreak = true;
								break;
							}
						}
						if (isbreak) {
							break;
						}
					}
				}
			}
		}
		// Added after the type-dependent entries, so nearby is the last row for every user type.
		putMethod(R.drawable.add_near, NEAR_MSG);

		adpater_add_method = new SimpleAdapter(this, data_add_method,
				R.layout.adapter_menu, new String[] { ICON, MSG }, new int[] {
						R.id.imgvw_icon, R.id.txtvw_msg });
		lstvw_add_method.setAdapter(adpater_add_method);
		lstvw_add_method.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are matched by their label rather than by position, because the number and
				// order of rows change with the user type.
				String title = (String) data_add_method.get(position)
						.get(MSG);

				if(SAME_CLASS_MSG.equals(title)){
					// Built on the first click and then reused, so the dialog keeps its state
					// between clicks.
					if(sameClassDialog==null){
						sameClassDialog=new SameClassDialog(AddFriendByNumber.this);
						sameClassDialog.setResult(new DialogResult(title, 1));
						sameClassDialog.setTitle("请选择班级");
					}
					// When the dialog has at most one choice it is not shown, and the dialog's
					// current school and class ids go straight to SameSchoolActivity. The type
					// argument is 1 for the class search and 2 for the school search, the same
					// values DialogResult receives.
					if(sameClassDialog.getKeysNum()>1){
						sameClassDialog.show();
					}else{
						SameSchoolActivity.go(AddFriendByNumber.this, title, 1,
								sameClassDialog.getSelSchoolId(),sameClassDialog.getSelClsId());
					}
				}else if(SAME_SCHOOL_MSG.equals(title)){
					
					if(sameSchoolDialog==null){
						sameSchoolDialog=new SameSchoolDialog(AddFriendByNumber.this);
						sameSchoolDialog.setResult(new DialogResult(title, 2));
						sameSchoolDialog.setTitle("请选择学校");
					}
					
					if(sameSchoolDialog.getKeysNum()>1){
						sameSchoolDialog.show();
					}else{
						SameSchoolActivity.go(AddFriendByNumber.this, title, 2,
								sameSchoolDialog.getSelSchoolId(),sameSchoolDialog.getSelClsId());
					}
					
				} else if (NEAR_MSG.equals(title)) {// 附近的人
					Intent intent = new Intent(AddFriendByNumber.this,LocationActivity.class);
					startActivity(intent);
				}
			}
		});

		lstvw_search_result = (ListView) findViewById(R.id.lstvw_search_result);
		// Hidden until text is typed; afterTextChanged always shows one of this list and the
		// method list and hides the other.
		lstvw_search_result.setVisibility(View.GONE);
		addFriendSearchAdapter = new AddFriendSearchAdapter(this);
		lstvw_search_result.setAdapter(addFriendSearchAdapter);
		// The adapter handles taps on its own result rows.
		lstvw_search_result.setOnItemClickListener(addFriendSearchAdapter);
		searchInput.addTextChangedListener(this);
		iv_delete_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which restores the method list and
				// clears the results.
				searchInput.setText("");
			}
		});

	}

	@Override
	protected void titleBtnBack() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Both the title back button and the system back key return FLAG_ADD_FRIEND_RETURN_CODE to
		// the caller.
		setResult(ReceiverType.FLAG_ADD_FRIEND_RETURN_CODE, new Intent());
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Removes a queued search so the handler does not start a request after the activity is
		// destroyed.
		handler.removeMessages(search_flag);
		super.onDestroy();
	}

	/**
	 * Appends one row; the order of calls sets the order shown in the list.
	 */
	private void putMethod(int icon, String msg) {
		HashMap<String, Object> entry = new HashMap<String, Object>();
		entry.put(ICON, icon);
		entry.put(MSG, msg);
		data_add_method.add(entry);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Removed before the length check, so clearing the field also cancels a search that has
		// not run yet. Example: typing "ab" and deleting it within 500 ms sends no request.
		handler.removeMessages(search_flag);
		if (s.length() > 0) {
			iv_delete_search.setVisibility(View.VISIBLE);
			lstvw_search_result.setVisibility(View.VISIBLE);
			lstvw_add_method.setVisibility(View.GONE);
			vw_divide.setVisibility(View.GONE);
			// search is delayed so that fast typing only triggers one request
			Message msg = handler.obtainMessage(search_flag, s.toString());
			handler.sendMessageDelayed(msg, 500);
		} else {
			iv_delete_search.setVisibility(View.GONE);
			lstvw_add_method.setVisibility(View.VISIBLE);
			vw_divide.setVisibility(View.VISIBLE);
			lstvw_search_result.setVisibility(View.GONE);
			addFriendSearchAdapter.removeAll();
		}
	}

	/**
	 * Bound to the main looper, so the request and the adapter updates it causes start on the UI
	 * thread; the search text travels in msg.obj.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case search_flag:
				getClassMessage((String) msg.obj);
				break;
			default:
				break;
			}
		}

	};

	private void getClassMessage(String userName) {
		// A null or empty name sends no request.
		if (!TextUtils.isEmpty(userName)) {
			if (busA == null) {
				busA = new BusinessApi();
			}
			busA.userListAction(uid, userName, "0", "100",
					new PanLvApi.ClientAjaxCallback() {

						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("正在获取用户信息......");
							getWaitDialog().show();
						};

						@Override
						public void onSuccess(String t) {

							super.onSuccess(t);
							String data = ErrorCode
									.getData(getBaseContext(), t);
							getWaitDialog().cancel();
							// ErrorCode.getData returns null when the reply carries no usable
							// data; the list is then left unchanged.
							if (data != null) {
								JSONArray jarr = JSON
										.parseArray(data);
								// An empty array shows the not-found toast and keeps the previous
								// results on screen.
								if (jarr.size() == 0) {
									showToast("用户不存在！");
								} else {
									List<CustomerVo> customerVos = JSON
											.parseArray(data, CustomerVo.class);
									// drop entries without uid and the current user
									for (int i = 0; i < customerVos.size(); i++) {
										// After a removal, i-- makes the loop look at the element
										// that moved into slot i. Example: for [A without uid, B],
										// A is removed at 0, i goes to -1 and then 0, and B is
										// checked next.
										if(TextUtils.isEmpty(customerVos.get(i).getUid())||uid.equals(customerVos.get(i).getUid())){
											customerVos.remove(i);
											i--;
										}
									}
									// The whole result list is replaced, not merged with the
									// earlier search.
									addFriendSearchAdapter.removeAll();
									addFriendSearchAdapter.addList(customerVos);
								}
							}

						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							// A failure closes the wait dialog and shows a toast; earlier results
							// stay.
							super.onFailure(t, strMsg);
							Logger.v("获取用户信息失败失败", strMsg);
							getWaitDialog().cancel();
							showToast("获取用户信息失败");
						}
					});
		}

	}
	
	/**
	 * Starts the screen without waiting for a result.
	 */
	public static void go(Context mCtx){
		Intent intent = new Intent(mCtx, AddFriendByNumber.class);
		mCtx.startActivity(intent);
	}
	
	/**
	 * Starts the screen for a result, so the caller receives FLAG_ADD_FRIEND_RETURN_CODE from
	 * onBackPressed under the given request code.
	 */
	public static void go(Activity activity,int code){
		Intent intent = new Intent(activity, AddFriendByNumber.class);
		activity.startActivityForResult(intent, code);
	}
	
	/**
	 * Ignores the returned name and isChange and opens SameSchoolActivity with the chosen school
	 * and class ids and the title and type fixed at construction.
	 */
	private class DialogResult implements SameClassDialog.IDialogResult {
		private String title;
		private int type;
		public DialogResult(String title,int type) {
			this.title = title;
			this.type = type;
		}
		@Override
		public void onResult(String schoolId, String clsId, String name,
				boolean isChange) {
			SameSchoolActivity.go(AddFriendByNumber.this, title, type,
					schoolId,clsId);
		}

	}
}
