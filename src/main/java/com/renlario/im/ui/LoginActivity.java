/*
 * Runs the login screen. It prefills the last used account from MyApplication's saved LoginUserVo
 * list, offers that list in a drop-down popup where entries can be picked or deleted, and sends
 * the entered credentials through AppUserLoginEngine. Setup runs onCreate, then baseInit, init and
 * addListener, and addListener needs the popup that init creates. Login proceeds only while the
 * agreement checkbox is ticked and both fields are filled. On success the parsed UserInfoVo and a
 * new last-used LoginUserVo go to MyApplication, a login-finished broadcast is sent, and the
 * screen closes; the intent extra tag "1" also opens IndexTabActivity on that path and on back.
 */
package com.renlario.im.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvalio.common.AdjustViewUtil;
import com.torvalio.db.XUtilsDbFactory;
import com.umeng.analytics.MobclickAgent;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.AppUserLoginEngine;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.adapter.ObjectBaseAdapter;
import com.renlario.im.vo.LoginUserVo;
import com.renlario.im.vo.UserInfoVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@SuppressLint({ "ShowToast", "InflateParams" })
@ContentView(R.layout.login_layout)
public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.login_historyusername)
	private CheckBox login_historyusername;

	@ViewInject(R.id.register)
	private TextView register;

	@ViewInject(R.id.login_findpassword)
	private TextView login_findpassword;

	@ViewInject(R.id.login_username)
	private EditText login_username;

	@ViewInject(R.id.login_password)
	private EditText login_password;

	@ViewInject(R.id.historyline)
	private TextView historyline;

	@ViewInject(R.id.login_remember_checkbox)
	private CheckBox login_remember_checkbox;

	@ViewInject(R.id.login_remember)
	private TextView login_remember;

	@ViewInject(R.id.login_checkbox)
	private CheckBox login_checkbox;

	@ViewInject(R.id.login_btn)
	private Button login_btn;

	@ViewInject(R.id.login_agreement1)
	private TextView login_agreement1;

	@ViewInject(R.id.login_agreement2)
	private TextView login_agreement2;

	@ViewInject(R.id.login_agreement3)
	private TextView login_agreement3;

	@ViewInject(R.id.login_agreement4)
	private TextView login_agreement4;

	private ListView listView;
	private MyAdapter listAdapter;
	private PopupWindow popupWindow;

	private MyApplication application;

	// loginAction fills username and password, and mLoginSuccess reuses them after the
	// asynchronous reply arrives. tag comes from the starting intent.
	private String username, password, tag;

	// init replaces this with the application's list. Deleting an entry removes it here as well as
	// from the adapter.
	private List<LoginUserVo> loginUserVos = new ArrayList<LoginUserVo>();

	// Created empty before a request if still null, and replaced by the parsed server object on
	// success.
	private UserInfoVo userInfoVo;

	/** Opens the login screen (the older screens' way in). */
	public static void go(android.content.Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.v("xdyLog.Show", "跳转到登录界面");

		baseInit();
	}

	@Override
	protected void baseInit() {
		super.baseInit();

		tag = getIntent().getStringExtra("tag");

		// init must run first because it creates popupWindow, and addListener attaches a dismiss
		// listener to it.
		init();
		addListener();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Opens IndexTabActivity when the screen was started with tag "1". The key is then still
		// passed to super, so the usual back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && "1".equals(tag)) {
			Intent intent = new Intent(this, IndexTabActivity.class);
			startActivity(intent);
		}

		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		application = (MyApplication) getApplication();
		loginUserVos = application.getLoginUserVos();

		// Prefills from the first entry marked islast "1". The password is filled in only when
		// that entry's isrememberpassword is "1".
		for (LoginUserVo vo : loginUserVos) {

			if (vo.getIslast().equals("1")) {
				login_username.setText(vo.getPhone());
				if (vo.getIsrememberpassword().equals("1"))
					login_password.setText(vo.getPassword());
				break;
			}
		}

		View contentView = getLayoutInflater()
				.inflate(R.layout.login_popup, null); // 设置PopupWindow显示的内容
		listView = (ListView) contentView.findViewById(R.id.list);
		// The popup is the screen width less 60dp, that is 30dp on each side. If dp2px turns 60dp
		// into 180px on a 1080px screen, the popup is 900px wide.
		int width = AdjustViewUtil.getScreenWidthPx(getActivity())
				- AdjustViewUtil.dp2px(getActivity(), 30 * 2);
		popupWindow = new PopupWindow(contentView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true); // 设置触摸

		popupWindow.setOutsideTouchable(true); // 点击外部消失
		// A non-null background drawable is set so the outside-touch setting can dismiss the
		// popup; the bitmap inside it is null.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));

		listAdapter = new MyAdapter();
		listView.setAdapter(listAdapter);
		// Copies the saved accounts into the adapter, which then refreshes the list.
		listAdapter.addList(loginUserVos);

	}

	private void addListener() {

		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				loginAction();
			}
		});

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				// onActivityResult matches request code 1 to fill in the newly registered account.
				startActivityForResult(intent, 1);
			}
		});

		login_findpassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The current token is appended to the page address as a query value.
				String url = "https://www.app.example/SchoolPage/module/findPwd.html#/?token="
						+ getToken();

				Intent intent = new Intent(LoginActivity.this, TXWebView.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "找回密码");
				startActivity(intent);

			}
		});

		login_historyusername
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Checking the arrow opens the account list below historyline. Unchecking
						// does nothing here, because closing is left to the popup itself.
						if (isChecked == true) {

							popupWindow.showAsDropDown(historyline, 0, 0);
						}
					}
				});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Resets the arrow whenever the popup closes, whether by an outside touch or by
				// picking an entry. The next tap then checks it again and reopens the list.
				login_historyusername.setChecked(false);

			}
		});

		login_remember_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked == true)

						{
							// The label turns green while password remembering is on and returns
							// to my_gray when it is off.
							login_remember.setTextColor(0xff72cf83);
						}

						else {
							login_remember.setTextColor(getResources().getColor(
									R.color.my_gray));
						}

					}
				});

		login_remember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Tapping the label toggles the checkbox, and the listener above then recolors the
				// label.
				login_remember_checkbox.setChecked(!login_remember_checkbox
						.isChecked());

			}
		});

		login_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent arg2) {
				// The keyboard's Done action on the password field submits the same way as the
				// button. Other actions return false and are left to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					loginAction();
					return true;
				}
				return false;
			}
		});

		login_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The login button is enabled only while the agreement checkbox is ticked.
				if (isChecked == true) {

					login_btn.setEnabled(true);

				} else {
					login_btn.setEnabled(false);
				}

			}
		});

		login_agreement1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping this text toggles the agreement checkbox, which in turn enables or
				// disables the login button.
				login_checkbox.setChecked(!login_checkbox.isChecked());
			}
		});

		login_agreement2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LoginActivity.this, TXWebView.class);
				intent.putExtra("url",
						"https://www.app.example/SchoolPage/module/useProtocol.html#/");
				intent.putExtra("title", "用户协议");
				startActivity(intent);
			}
		});

		login_agreement4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LoginActivity.this, TXWebView.class);
				intent.putExtra("url",
						"https://www.app.example/SchoolPage/module/secretProtocol.html#/");
				intent.putExtra("title", "隐私政策");
				startActivity(intent);
			}
		});
	}

	void loginAction() {
		// Only the account is trimmed; the password is used exactly as typed.
		username = login_username.getText().toString().trim();
		password = login_password.getText().toString();

		// Without the agreement this returns silently. That also covers the keyboard Done path,
		// which does not pass through the disabled button.
		if (!login_checkbox.isChecked()) {
			return;
		} else if (TextUtils.isEmpty(username)) {
			showToast("请输入帐号!");
			return;
		} else if (TextUtils.isEmpty(password)) {
			showToast("请输入密码!");
			return;
		}

		if (userInfoVo == null)
			userInfoVo = new UserInfoVo();

		LoginAction(username, password);

	}

	public void LoginAction(String name, final String pass) {

		// The callback controls a loading dialog: it is shown in onStart and dismissed on both
		// success and failure.
		AppUserLoginEngine.getInstance().userLogin(this, name, pass,
				new PanLvApi.ClientAjaxCallback() {

					@Override
					public void onStart() {
						super.onStart();
						getLoadingDialog().setMessage("登录中..");
						getLoadingDialog().show();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						getLoadingDialog().dismiss();
						// Error replies stop here after isError has handled them. An empty data
						// object also ends silently, so mLoginSuccess runs only with a parsed
						// UserInfoVo.
						if (ErrorCode.isError(LoginActivity.this, data)) {
							return;
						}
						String string = ErrorCode.getObjectData(data);

						if (!TextUtils.isEmpty(string)) {
							JSONObject object = JSON.parseObject(string);
							userInfoVo = JSON.toJavaObject(object,
									UserInfoVo.class);

							mLoginSuccess();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);

						getLoadingDialog().dismiss();
						showToast("登录失败,请稍候再试!");
					}

				});

	}

	private void mLoginSuccess() {
		// The new entry is flagged as the last used account, so init prefills it next time. Its
		// password is stored either way, and the remember flag set below decides whether it is
		// shown again.
		LoginUserVo loginUserVo = new LoginUserVo();
		loginUserVo.setIslast("1");
		loginUserVo.setPhone(username);
		loginUserVo.setPassword(password);
		userInfoVo.setPassword(password);

		// 记住密码
		if (login_remember_checkbox.isChecked() == true) {

			// Remembering the password also sets isauto to "1". Both flags are "0" when the box is
			// clear, on the saved entry and on userInfoVo alike.
			loginUserVo.setIsrememberpassword("1");

			loginUserVo.setIsauto("1");

			userInfoVo.setIsrememberpassword("1");
		} else {
			loginUserVo.setIsrememberpassword("0");

			loginUserVo.setIsauto("0");

			userInfoVo.setIsrememberpassword("0");
		}

		// Reports the sign-in with the account name to Umeng analytics.
		MobclickAgent.onProfileSignIn(username);

		// The saved list and the current user are both updated before the broadcast and finish().
		application.UpdateLoginUserVos(loginUserVo);

		application.setUserInfoVo(userInfoVo);

		if ("1".equals(tag)) {
			Intent intent = new Intent(this, IndexTabActivity.class);

			startActivity(intent);
		}

		// 广播登录完成
		Intent intent = new Intent("intent.action.ACTION_LOGIN_FINISH");
		sendBroadcast(intent);

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fills both fields from the register screen's result, but only for request code 1 with
		// RESULT_OK. A cancelled registration leaves the fields unchanged.
		if (resultCode == RESULT_OK && requestCode == 1) {
			String username = data.getStringExtra("username");
			String password = data.getStringExtra("password");
			login_username.setText(username);
			login_password.setText(password);
		}
	}

	// Holds the four row views, looked up once per inflated row and stored in the row's tag.
	static class ViewHolder {
		public View root;
		public TextView name;
		public View delete;
		public View line;

		public static ViewHolder getInstance(View contentView) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.root = contentView.findViewById(R.id.root);
			viewHolder.name = (TextView) contentView.findViewById(R.id.name);
			viewHolder.delete = contentView.findViewById(R.id.delete);
			viewHolder.line = contentView.findViewById(R.id.divider_line);
			return viewHolder;
		}
	}

	class MyAdapter extends ObjectBaseAdapter<LoginUserVo> {

		@Override
		public void addObject(LoginUserVo object) {
			// Adds without calling notifyDataSetChanged, unlike addList.
			lists.add(object);
		}

		@Override
		public void addList(List<LoginUserVo> list) {
			// A null list is ignored.
			if (list == null)
				return;
			else {
				getLists().addAll(list);
				notifyDataSetChanged();
			}
		}

		@Override
		public LoginUserVo getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public List<LoginUserVo> getLists() {
			return lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View contentView;
			// A recycled row brings its ViewHolder back from the tag; a new row is inflated and
			// given a fresh one.
			if (convertView != null) {
				contentView = convertView;
				viewHolder = (ViewHolder) contentView.getTag();
			} else {
				contentView = LayoutInflater.from(getBaseContext()).inflate(
						R.layout.login_list_item, null);
				viewHolder = ViewHolder.getInstance(contentView);
				contentView.setTag(viewHolder);
			}
			// A failure while binding is printed, and the row is still returned.
			try {

				bindView(viewHolder, position, contentView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return contentView;
		}

		private void bindView(final ViewHolder viewHolder, int position,
				View convertView) {
			final LoginUserVo baseInfoVo = getItem(position);
			// The divider is hidden only on the last row. With three entries, rows 0 and 1 show it
			// and row 2 does not.
			viewHolder.line.setVisibility(position == getCount() - 1 ? View.GONE
					: View.VISIBLE);
			viewHolder.name.setText(baseInfoVo.getPhone());

			viewHolder.root.setOnClickListener(new View.OnClickListener() { // be selected
				@Override
				public void onClick(View arg0) {
					login_username.setText(baseInfoVo.getPhone());
					// Picking an account fills in the password and ticks remember only if that
					// entry had remember on; otherwise the password field is cleared.
					if (baseInfoVo.getIsrememberpassword().equals("1")) {
						login_password.setText(baseInfoVo.getPassword());
						login_remember_checkbox.setChecked(true);
					} else {
						login_password.setText("");
						login_remember_checkbox.setChecked(false);
					}

					// Closing the popup also unchecks the arrow through the dismiss listener.
					popupWindow.dismiss();

				}
			});

			viewHolder.delete.setOnClickListener(new View.OnClickListener() { // delete
				@Override
				public void onClick(View arg0) {
					// A UserInfoVo with login name "888" is used only to obtain a DbManager from
					// XUtilsDbFactory. The entry is then deleted using its phone as the id.
					UserInfoVo userInfoVo = new UserInfoVo();
					userInfoVo.setLoginName("888");
					DbManager db = XUtilsDbFactory.createFinalDb(
							LoginActivity.this, userInfoVo);
					// A database error is only printed, and the entry is still removed from
					// loginUserVos and from the adapter.
					try {
						db.deleteById(LoginUserVo.class, baseInfoVo.getPhone());
					} catch (DbException e) {
						e.printStackTrace();
					}
					loginUserVos.remove(baseInfoVo);
					listAdapter.removeObject(baseInfoVo);
				}
			});
		}

	}
}
