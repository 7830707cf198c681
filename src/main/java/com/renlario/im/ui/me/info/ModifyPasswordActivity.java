/*
 * Lets the signed-in user change their password: the right title button reads three fields, checks
 * them locally, then sends the old and new password with the user's id through PaintApi.editPwd. A
 * loading dialog covers the request. When the server accepts the change, a dialog that cannot be
 * cancelled opens, and its confirm button returns RESULT_OK to the caller and closes the screen.
 */
package com.renlario.im.ui.me.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.UserInfoVo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.modify_password)
public class ModifyPasswordActivity extends BaseActivity {
	
	@ViewInject(R.id.modify_password_edit_password)
	private EditText editPassword;//当前密码
	@ViewInject(R.id.modify_password_edit_newpassword)
	private EditText editNewpassword;//新密码
	@ViewInject(R.id.modify_password_edit_renewpassword)
	private EditText editRenewpassword;//再次输入新密码
	
	
	
	/**
	 * Fetched once in onCreate; the request below reads its user id, so it must be set before the
	 * title button is used.
	 */
	private UserInfoVo userInfoVo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit();
		userInfoVo = getUserInfoVo();
	}
	
	@Override
	protected void initTitle(){
		setBtnBack();
		setTitleRight(R.string.finish);
		setTitleContent(R.string.modify_password_title);
	}
	
	@Override
	protected void titleBtnRight(){
		super.titleBtnRight();
		
		if(!checkNetWork()){
			return;
		}
		
		// All three inputs are trimmed, so leading or trailing spaces neither count toward the
		// length check nor get sent.
		String password = editPassword.getText().toString().trim();
		String newpwd = editNewpassword.getText().toString().trim();
		String renewpwd = editRenewpassword.getText().toString().trim();
		
		if(TextUtils.isEmpty(password)){
			showToast("请输入旧密码!");
			return;
		}
		
		if(TextUtils.isEmpty(newpwd) ||  TextUtils.isEmpty(renewpwd)){
			showToast("新密码不能为空!");
			return;
		}else if(newpwd.length() < 6){
			showToast("密码长度不能小于6位!");
			return;
		}else if(!newpwd.equals(renewpwd)){
			showToast("两次新密码不一致!");
			return;
		}else if(password.equals(newpwd)){
			showToast("新密码不能和旧密码一致!");
			return;
		}
		
		//修改密码
		new PaintApi().editPwd(this, userInfoVo.getUserId(), password, newpwd, new PanLvApi.ClientAjaxCallback() {
			
			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("修改中...");
				getLoadingDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().dismiss();
				// A reply that ErrorCode.isError flags ends here, so the success dialog and
				// RESULT_OK are skipped.
				if(ErrorCode.isError(ModifyPasswordActivity.this, t)){
					return;
				}
				//服务器保存成功
				new AlertDialog.Builder(ModifyPasswordActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage(R.string.modify_password_success)
				.setCancelable(false)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK);
						finish();
					}
				}).show();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast("修改失败,请稍候再试");
			}
		});
		
	}
	
	
}
