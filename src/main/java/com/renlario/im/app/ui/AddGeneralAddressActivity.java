/*
 * Collects a receiver, phone, address and postal code, plus a default-address switch, and submits
 * them as a new address. The right title button calls titleBtnRight, which reads the fields
 * through getData, checks them in order, and calls commit only when none is empty. commit checks
 * the network, sends setUseAddr, and on a decoded reply of exactly "1" sets RESULT_OK and closes
 * the screen. OnClickSwitch keeps isDefault in step with the switch, and getData reads the switch
 * again before each submit.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.torvalio.widget.SwitchView;
import com.renlario.im.R;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.command.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.tsz.afinal.annotation.view.ViewInject;

public class AddGeneralAddressActivity extends BaseActivity {

	@ViewInject(id = R.id.add_receiver)
	protected EditText addReceive;
	@ViewInject(id = R.id.add_phone)
	protected EditText addPhone;
	@ViewInject(id = R.id.add_address)
	protected EditText addAddress;
	@ViewInject(id = R.id.add_code)
	protected EditText addCode;
	@ViewInject(id = R.id.btn_defaul_address)
	protected SwitchView btnDefaul;
	@ViewInject(id = R.id.btn_delete)
	protected Button btnDelete;
	/**
	 * Values read by getData; commit sends these, not the live field text.
	 */
	protected String receive;
	protected String phone;
	protected String address;
	protected String code;
	protected String isDefault;
	protected SwitchView.OnSwitchChangeListener onClickSwitch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_genal_address);
		baseInit();
		onClickSwitch = new OnClickSwitch();
		btnDefaul.setOnSwitchChangeListener(onClickSwitch);

	}

	@Override
	protected void baseInit() {
		super.baseInit();

	}

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitleContent(R.string.add_general_address);
		setTitleRight(R.string.finish_tag);
		setBtnBack();
	}

	protected void getData() {
		receive = addReceive.getText().toString();
		phone = addPhone.getText().toString();
		address = addAddress.getText().toString();
		code = addCode.getText().toString();
		// The switch state is sent as the string "1" or "0", the same mapping OnClickSwitch uses.
		if (btnDefaul.getSwitchStatus()) {
			isDefault = "1";
		} else {
			isDefault = "0";
		}
	}

	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		getData();
		// Only the first empty field is reported; later fields are not checked until it is filled.
		if (TextUtils.isEmpty(receive)) {
			showToast("收件人不能为空");
		} else if (TextUtils.isEmpty(phone)) {
			showToast("联系电话不能为空");
		} else if (TextUtils.isEmpty(address)) {
			showToast("详细地址不能为空");
		} else if (TextUtils.isEmpty(code)) {
			showToast("邮政编码不能为空");
		} else {
			commit();
		}
	}

	private void commit() {
		// Without a connection only a toast is shown and the form stays open.
		if (!NetworkUtils.isConnected(AddGeneralAddressActivity.this)) {
			showToast(getResources().getString(R.string.toast_network));
		} else {
			BusinessApi busA = new BusinessApi();
			busA.setUseAddr(getUserInfoVo().getUid(), address, phone, code,
					null, receive, isDefault, "1", new PanLvApi.ClientAjaxCallback() {

						@Override
						public void onStart() {
							super.onStart();
							getWaitDialog().setMessage("正在提交，请稍后。。。");
							getWaitDialog().show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							getWaitDialog().cancel();
							String data = ErrorCode.getData(
									getBaseContext(), t);
							// A null, "[]", "0" or empty reply ends quietly; the wait dialog is
							// already closed.
							if (data != null && !data.equals("[]")
									&& !data.equals("0") && !data.equals("")) {
								try {
									// The reply is URL-decoded as UTF-8, and only a decoded value
									// of exactly "1" counts as success; any other non-empty value
									// shows the retry toast and keeps the form.
									data = URLDecoder.decode(data, "utf-8");
									if (data != null && !data.equals("[]")
											&& !data.equals("")) {
										if (data.equals("1")) {
											showToast("添加成功");
											setResult(RESULT_OK);
											finish();
										} else {
											showToast("添加失败，请重试");
										}
									}
								} catch (UnsupportedEncodingException e) {
									// UTF-8 is a charset every Java platform must support, so this
									// branch is not expected to run.
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							// A failed request only closes the wait dialog and shows no message.
							super.onFailure(t, strMsg);
							getWaitDialog().cancel();
						}

					});
		}
	}

	/**
	 * Updates isDefault as soon as the switch changes.
	 */
	class OnClickSwitch implements SwitchView.OnSwitchChangeListener{

		@Override
		public void onSwitchChanged(boolean open) {
			if (open) {
				isDefault = "1";
			} else {
				isDefault = "0";
			}
		}
		
	}
}
