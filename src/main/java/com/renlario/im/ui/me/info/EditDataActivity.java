/*
 * Lets the user edit the nickname, sex, birthday and email of the profile returned by
 * getUserInfoVo(), then submits them with PaintApi.editMyUserInfoAction. The sex picker is a
 * single-choice dialog built once in initData. The index the user picks is kept as the sex view's
 * tag and read back at submit time. Fields are filled on the first onResume. A successful reply
 * writes the values into the same UserInfoVo and closes the screen with RESULT_OK, as does a
 * RESULT_OK from VerPhoneActivity after tapping the phone row.
 */
package com.renlario.im.ui.me.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalio.common.AppDatePicker;
import com.torvalio.common.RegexUtil;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.UserInfoVo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.editdata_layout)
public class EditDataActivity extends BaseActivity {

	/**
	 * Passed to startActivityForResult for VerPhoneActivity and matched in onActivityResult.
	 */
	public final static int REQUEST_MOD_PHONE = 0x01; // 修改手机
	@ViewInject(R.id.layout_sex)
	private LinearLayout layout_sex;
	
	@ViewInject(R.id.sex)
	private TextView sex;
	@ViewInject(R.id.nickname)
	private EditText nickname;
	@ViewInject(R.id.birthday)
	private TextView birthday;
	@ViewInject(R.id.layout_birthday)
	private LinearLayout layout_birthday;
	@ViewInject(R.id.phone)
	private TextView phone;
	@ViewInject(R.id.email)
	private EditText email;
	
	/**
	 * Created once with the stored sex preselected; every tap on the sex row shows this same
	 * instance, so it keeps the last choice.
	 */
	private AlertDialog mSexDialog;
	/**
	 * Set in initData and read by onResume and EditUserInfo; its setters are called only after the
	 * server accepts an edit.
	 */
	private UserInfoVo userInfoVo;
	private boolean mFieldsLoaded;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		baseInit();
		// initData sets userInfoVo, which onResume reads, so it has to run in onCreate.
		initData();
		addListener();
	}

	@Override
	protected void initTitle() {
		setTitleContent(R.string.editdata_title);
		setBtnBack();
		setTitleRight(R.string.finish);
	}
	
	private void initData()
	{
		userInfoVo = getUserInfoVo();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		String sexString = userInfoVo.getSex(); //0:male,1:female
		// -1 leaves every item unchecked. For example, stored "1" gives check 1, while null or "2"
		// gives -1.
		int check = -1;

		if ("0".equals(sexString)) {
			check = 0;
		} else if ("1".equals(sexString)) {
			check = 1;
		}
		
		builder.setTitle(R.string.editdata_sex)
			.setSingleChoiceItems(R.array.sex, check, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String[] sexArray = getResources().getStringArray(R.array.sex);
				sex.setText(sexArray[which]);
				// The tag is the array index, and EditUserInfo sends it as the sex code, so the
				// order of R.array.sex must match codes 0 and 1.
				sex.setTag(which);
				dialog.dismiss();
			}
		});
		
		mSexDialog = builder.create();
	}
	
	@Override
	protected void titleBtnBack() {
		// Every way out of this screen reports RESULT_OK. MeUserInfoActivity calls initData on
		// that result.
		setResult(RESULT_OK);
		super.titleBtnBack();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key reports RESULT_OK, the same as the title back button, whether or
		// not anything was saved.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Fills the fields from userInfoVo on the first resume only, so edits survive later
		// resumes such as the return from VerPhoneActivity. Any non-empty code other than "1" shows as male.
		if (mFieldsLoaded) {
			return;
		}
		mFieldsLoaded = true;
		String sexString = userInfoVo.getSex();
		if (TextUtils.isEmpty(sexString)) {
			sex.setText("");
		} else if (sexString.equals("1")) {
			sex.setText("女");
		} else 
        {
        	sex.setText("男");
        }
		
		nickname.setText(userInfoVo.getNickName());
		birthday.setText(userInfoVo.getBirthday());
		phone.setText(userInfoVo.getPhone());
		email.setText(userInfoVo.getEmail());
	}
	
	@Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        
        // Hides the keyboard before the request starts, so the loading dialog is not covered.
        hideSoftKeyboard();
        EditUserInfo();
    }
    
    private void addListener()
    {
    	layout_sex.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSexDialog.show();
				
			}
		});
        layout_birthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The birthday view is handed to the picker, and EditUserInfo submits whatever
				// text that view holds.
				AppDatePicker.pickDate(getActivity(), birthday, 2);
			}
		});
        phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(EditDataActivity.this,VerPhoneActivity.class);
				// A RESULT_OK from this request closes this screen in onActivityResult.
				startActivityForResult(intent, REQUEST_MOD_PHONE);
			}
		});
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the email keyboard submits the form, the same as the title's right
				// button. Other IME actions are left to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					EditUserInfo();
					return true;
				}
				return false;
			}
		});
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_MOD_PHONE){
				// titleBtnBack closes the screen and sets RESULT_OK, so the profile screen reloads
				// after a phone change.
				titleBtnBack();
			}
		}
	}

	private void EditUserInfo() {
        // Checks run in order and stop at the first failure: a blank nickname after trimming, then
        // any "$" in it, then a non-empty email that RegexUtil rejects. An empty email is
        // accepted.
        final String nicknameString = nickname.getText().toString().trim();
        if(TextUtils.isEmpty(nicknameString)){
            showToast(R.string.nickname_not_empty);
            return;
        }
        if(nicknameString.contains("$")){
            showToast(R.string.invalid_nickname);
            return;
        }
        
        final String birthdayString = birthday.getText().toString();
		// The tag stays null until the user picks an item in the dialog.
		Integer sexInt = (Integer) sex.getTag();
		// keep the stored sex when the user did not pick one in the dialog; it is sent as 0 or 1, so an unset one goes as 0
		final int sexNum = null == sexInt ? ("1".equals(userInfoVo.getSex()) ? 1 : 0) : sexInt;
        // Phone is trimmed, but email is sent as typed.
        final String phoneString = this.phone.getText().toString().trim();
        final String emailString = email.getText().toString();
        if (!TextUtils.isEmpty(emailString) && !RegexUtil.isEmail(emailString)) {
            showToast(R.string.invalid_email);
            return;
        }
        
        // The values are captured in final locals before the request, so onSuccess saves exactly
        // what was sent. sexNum is sent as a string, so 1 goes as "1".
        new PaintApi().editMyUserInfoAction(this, userInfoVo.getUserId(), nicknameString, sexNum+"", birthdayString, phoneString, emailString, new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onStart() {
                super.onStart();
                
                getLoadingDialog().setMessage("提交中...");
                getLoadingDialog().setCanceledOnTouchOutside(false);
                getLoadingDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                
                getLoadingDialog().dismiss();
                
                // On an error reply the profile object is left unchanged and the screen stays
                // open.
                if (ErrorCode.isError(EditDataActivity.this, t)) {
                    return ;
                }else {
                    String object = ErrorCode.getObjectDesc(t);
                    if (TextUtils.isEmpty(object)) {
                        // Fallback toast text, used when the reply carries no description.
                        object = "修改成功";
                    }
                    showToast(object);
                    userInfoVo.setNickName(nicknameString);
                	userInfoVo.setSex(sexNum+"");
                	userInfoVo.setBirthday(birthdayString);
                	userInfoVo.setPhone(phoneString);
                	userInfoVo.setEmail(emailString);
                    titleBtnBack();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                
                // On failure the typed values stay in place, so the user can retry.
                getLoadingDialog().dismiss();
                showToast("修改失败,请稍候再试");
            }
            
        });
    }
	
}
