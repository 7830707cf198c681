/*
 * Lets the user change a contact's phone number. onCreate reads a ContactVo from the intent extra
 * "data" and fills the form: a label built from the contact's names, the phone, and an avatar
 * taken from the contact's URL or chosen by sex. Confirm checks the network and the number's
 * length, then sends the current user's uid, the contact's ids and the new phone through
 * NewBusinessApi. A wait dialog is shown while the request runs. A response that decodes to "1"
 * closes the screen; any other response is shown in a toast.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.MyApplication;
import com.renlario.im.command.NetworkUtils;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.ContactVo;
import com.renlario.im.vo.UserInfoVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class EditContactActivity extends BaseActivity
{
	private ContactVo contactVo;
	private FinalBitmap finalBitmap;
	
	private MyApplication application;
	private UserInfoVo userInfoVo;
	
	@ViewInject(id = R.id.contact_parents)
	private EditText editName;
	@ViewInject(id = R.id.contact_phone_number)
	private EditText editPhone;
	@ViewInject(id = R.id.contact_avatar_iv)
	private ImageView contactAvatar;
	@ViewInject(id = R.id.edit_contact_cancel)
	private Button btnCancel;
	@ViewInject(id = R.id.edit_contact_confirm)
	private Button btnConfirm;
	
	private String speak,uid,sex,stuName,name,tempName,text;
	@Override
	protected void initTitle()
	{
		setTitleContent("编辑通讯录");
		setBtnBack();
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_contaxt_layout);
		// The extra must hold a ContactVo; the getters below dereference it without a null check.
		contactVo=(ContactVo)getIntent().getSerializableExtra("data");
		finalBitmap = FinalFactory.createFinalAlbumBitmap(this);
		application = (MyApplication) getApplication();
		userInfoVo = application.getUserInfoVo();
		uid = userInfoVo.getUid();
		stuName=contactVo.getStuName();
		speak=contactVo.getSpeakname();
		name =contactVo.getTrueName();
		sex  =contactVo.getSex();
		// The literal text "null" is treated the same as empty. For example, trueName "Li",
		// stuName "Ming" and an empty speakname give "Li(Ming的家长)".
		if (!TextUtils.isEmpty(speak) && !speak.equals("null")) 
		{
			tempName =stuName+"的"+speak;
			text=name+"("+stuName+"的"+speak+")";
		}else
		{
			tempName =stuName+"的家长";
			text=name+"("+stuName+"的家长)";
		}
		
		// Only URLs starting with "http:" are loaded; anything else falls back to a bundled head
		// image.
		if (!TextUtils.isEmpty(contactVo.getPicUrl()) && contactVo.getPicUrl().startsWith("http:"))
		{
			finalBitmap.display(contactAvatar, contactVo.getPicUrl());
		}else 
		{
			// Sex "1" selects the woman image; empty or any other value selects the man image.
			if (!TextUtils.isEmpty(sex)&&sex.equals("1"))
			{
				contactAvatar.setImageResource(R.drawable.head_woman);
			}else
			{
				contactAvatar.setImageResource(R.drawable.head_man);
			}
			
		}
		editName.setText(text);
		editPhone.setText(contactVo.getPhone());
		addListener();
		baseInit();
	}
	
	private void addListener(){
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The network is checked before the input, so offline taps only show the network
				// toast.
				if (!NetworkUtils.haveInternet(EditContactActivity.this))
				{
					Toast.makeText(EditContactActivity.this, getResources().getString(R.string.toast_network),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Accepts 6 to 13 characters inclusive, so an 11-digit number passes and 5
				// characters are rejected; the content is not checked for digits.
				if (editPhone.getText().length()>13||editPhone.getText().length()<6)
				{
					showToast("请输入正确的手机号码！");
					return;
				}
				NewBusinessApi busA=new NewBusinessApi();
				editPhone.getText().toString();
				// The request carries the logged-in uid, the contact's userId, the typed phone and
				// the contact's fcall value.
				busA.editAddressBookAction(uid, contactVo.getUserId(), editPhone.getText().toString(),contactVo.getFcall(), new PanLvApi.ClientAjaxCallback()
				{
					@Override
					public void onStart() {
						super.onStart();
						getWaitDialog().setMessage("正在提交修改......");
						getWaitDialog().show();
					}
					@SuppressLint("NewApi")
					@Override
	                public void onSuccess(String t) {
	                    super.onSuccess(t);
	                    // ErrorCode.getData turns the raw response into its data part; when that
	                    // is null the dialog is still cancelled, but no toast is shown and the
	                    // screen stays open.
	                    t = ErrorCode.getData(getBaseContext(),t);
	                    getWaitDialog().cancel();
	                    if(t !=null){
	                        try {
	                            // The data is URL-decoded first, so an encoded message in a
	                            // failure reply is shown readably after "修改失败，".
	                            String result = URLDecoder.decode(t, "utf-8");
	                            if(result.equals("1"))
	                            {
	                                showToast("修改成功！");
	                                finish();
	                            }else{
	                            	showToast("修改失败，"+result);
	                            }
	                        } catch (UnsupportedEncodingException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                }
					@Override
					public void onFailure(Throwable t, String strMsg)
					{
						super.onFailure(t, strMsg);
						getWaitDialog().cancel();
						showToast("获取班级通讯录失败,请稍候再试!");
						Logger.v("xdyLog.Error", "获取班级通讯录失败");
					}
				});
			}
		});
	}
}
