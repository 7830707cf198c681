/*
 * Binds a registration code to a user account. The right title button reads the code from the text
 * field and posts it with a user id to the server, and the callback shows a success or failure
 * prompt. The user id comes from the "uid" extra when the "tag" extra is 1, and otherwise from the
 * logged-in user held by the application. On success, the confirm button closes this screen and
 * opens RegisterWebVwActivity.
 */
package com.renlario.im.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renlario.im.R;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.vo.UserInfoVo;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BindRegsterCode extends BaseActivity
{

	@ViewInject(id = R.id.bind_regster_code)
	private EditText editRegesterCode;
	private String RegesterCode = null;
	private int tag;
	private UserInfoVo userInfoCokie;
	private String userid;
	private MyApplication application;

	@Override
	protected void initTitle()
	{
		setBtnBack();
		setTitleContent(getResources().getString(R.string.bind_regster_code_tag));
		setTitleRightBackgound(R.drawable.confirm);
		application = (MyApplication) getApplication();
		userInfoCokie = application.getUserInfoVo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_regster_code);
		// The intent must carry an Integer "tag" extra, because unboxing a missing value throws.
		tag = (Integer) getIntent().getSerializableExtra("tag");
		userid=(String) getIntent().getSerializableExtra("uid");
		baseInit();
	}

	@Override
	protected void titleBtnRight()
	{
		super.titleBtnRight();
		if (!NetworkUtils.isConnected(getBaseContext()))
		{
			Toast.makeText(getBaseContext(),getResources().getString(R.string.toast_network), Toast.LENGTH_SHORT).show();
		}
		else
		{
			RegesterCode = editRegesterCode.getText().toString();
			if (tag == 1)
			{
				submitRegesterCodeAction(userid, RegesterCode);
			}
			else
			{
				// Uses userInfoCokie, which initTitle reads from the application.
				submitRegesterCodeAction(userInfoCokie.getUid(),RegesterCode);
			}
		}
	}

	void submitRegesterCodeAction(String uid,final String ecode)
	{
		if (!NetworkUtils.isnetWorkAvilable(getBaseContext()))
		{
			NetworkUtils.notWorkToast(getBaseContext());
		}
		else
		{
			// The request sends platform, action, uid and the entered code as form parameters, and
			// the server reply goes to BindRegsterCodeCallBack.
			AjaxParams params = new AjaxParams();
			params.put("platform", "YEY");
			params.put("action", "bindEcode");
			params.put("uid", uid);
			params.put("ecode", ecode);
			getFinalHttp().post("http://server.example:6091/chatting/index.php/business/Index/action", params, new BindRegsterCodeCallBack());// http请求

		}
	}

	class BindRegsterCodeCallBack extends AjaxCallBack<String>
	{

		@Override
		public void onStart()
		{
			super.onStart();
			getWaitDialog().setMessage("绑定中...");
			getWaitDialog().show();
		}

		@Override
		public void onSuccess(String t)
		{
			super.onSuccess(t);
			getWaitDialog().cancel();
			// ErrorCode.getData extracts the payload from the reply. When it returns null, no
			// prompt is shown, and the wait dialog is already closed.
			String data = ErrorCode.getData(getBaseContext(), t);

			if (data != null)
			{
				// Only a payload of "1", with surrounding whitespace ignored, counts as bound; any
				// other value shows the retry prompt.
				if ("1".equals(data.trim()))
				{
					getPromptDialog().setMessage("绑定成功!");
					getPromptDialog().removeCannel();
					getPromptDialog().addConfirm(new View.OnClickListener(){

						@Override
						public void onClick(View v)
						{
						   getPromptDialog().cancel();
						   finish();
						   Intent intent=new Intent(BindRegsterCode.this,RegisterWebVwActivity.class);
						   startActivity(intent);
						}});
				}
				else{
					System.out.print("绑定失败");
					getPromptDialog().setMessage("绑定失败，请重新输入注册码！");
					getPromptDialog().removeConfirm();
					getPromptDialog().addCannel();
				}
				getPromptDialog().show();
			}
		}

		@Override
		public void onFailure(Throwable t, String strMsg)
		{
			super.onFailure(t, strMsg);
			// On a network failure only the wait dialog closes, and no message is shown here.
			getWaitDialog().cancel();
		}
	}
	
}
