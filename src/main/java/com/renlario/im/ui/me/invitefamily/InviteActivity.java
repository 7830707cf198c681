/*
 * Lets the user invite a phone number as a family member under the relation name passed in the
 * "speakName" extra. The number can be typed, or filled from a contact chosen through the system
 * picker; getContactsPhoneNum keeps only that contact's mobile and work numbers. Sending strips
 * separators, checks the length, then calls inviteFamily behind a non-cancelable loading dialog.
 * On success it builds a FamilyListVo from the response, opens FamilyActivity with it and finishes
 * with RESULT_OK, which lets the calling SelRelshipActivity close and the family list reload.
 */
package com.renlario.im.ui.me.invitefamily;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.UserInfoVo;
import com.renlario.im.vo.me.invitefamily.FamilyListVo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_invite)
public class InviteActivity extends BaseActivity {
	
	public static final String TAG = "xdyLog.Show";
	public static final int REQUEST_READ_CONTACTS = 1;
	public static final int REQUEST_PERMISSION_READ_CONTACTS = 2;
	private Context mContext = this;
	@ViewInject(R.id.iv_contacts)
	private ImageView mIvContacts;
	@ViewInject(R.id.et_phone)
	private EditText mEtPhone;
	@ViewInject(R.id.tv_invite)
	private TextView mTvInvite;
	@ViewInject(R.id.btn_send)
	private Button mBtnSend;
	private String mSpeakName;
	private UserInfoVo mUserInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		baseInit();
	}
	
	private void initData() {
		// Without the extra, the layout's default invite text stays and mSpeakName is sent as
		// null.
		mSpeakName = getIntent().getStringExtra("speakName");
		if (!TextUtils.isEmpty(mSpeakName)) {
			mTvInvite.setText(getString(R.string.txt_invite, mSpeakName));
		}
		mUserInfo = getUserInfoVo();
	}
	
	@Override
	protected void baseInit() {
		super.baseInit();
		GradientDrawable drawable = (GradientDrawable) mBtnSend.getBackground();
		drawable.mutate();
		// A radius far larger than the view's half-height gives the button and the phone field
		// fully rounded ends. mutate keeps these changes from reaching other views that share the
		// drawable.
		drawable.setCornerRadius(DensityUtil.dip2px(200));
		drawable.setColor(Color.parseColor("#80ce6b"));
		
		drawable = (GradientDrawable) mEtPhone.getBackground();
		drawable.mutate();
		drawable.setCornerRadius(DensityUtil.dip2px(200));
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setBtnBack();
		setTitleContent("家庭成员");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_contacts:
			// ACTION_PICK on the contacts URI returns the chosen contact's URI, which
			// onActivityResult passes to getContactsPhoneNum.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, REQUEST_READ_CONTACTS);
			break;
		case R.id.btn_send:
			invite();
			break;

		default:
			break;
		}
	}
	
	private void invite() {
		// Spaces and hyphens are removed first, so "123 4567-8901" becomes "12345678901".
		String phone = mEtPhone.getText().toString().replace(" ", "").replace("-", "");
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
			return;
		}
		
		// The stripped number must be exactly 11 characters. A number with a country prefix, such
		// as "+8612345678901" (14 characters), is rejected.
		if (phone.length() != 11) {
			showToast("请输入正确的手机号");
			return;
		}
		
		new PaintApi().inviteFamily(mContext, mUserInfo.getUserId(), phone, mSpeakName, new PanLvApi.ClientAjaxCallback() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog cannot be dismissed by the user; onSuccess and onFailure both close
				// it.
				getLoadingDialog().setMessage("邀请中,请稍候...");
				getLoadingDialog().setCancelable(false);
				getLoadingDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().dismiss();
				if (ErrorCode.isError(mContext, t)) {
					return;
				}
				
				String result = ErrorCode.getObjectDesc(t);
				// When the server gives no description, a generic success toast is shown instead.
				if (TextUtils.isEmpty(result)) {
					showToast("邀请成功");
				} else {
					showToast(result);
				}
				
				handleData(ErrorCode.getObjectData(t));
			}
			
			// Builds the new member entry from the response's userId, shareUrl, loginName and
			// loginPassword fields. With an empty payload it returns before starting
			// FamilyActivity, so the screen stays open.
			private void handleData(String result) {
				FamilyListVo vo = new FamilyListVo();
				if (TextUtils.isEmpty(result)) {
					return;
				}
				
				vo.setUserId(ErrorCode.getObject(result, "userId"));
				vo.setShareUrl(ErrorCode.getObject(result, "shareUrl"));
				vo.setPhone(ErrorCode.getObject(result, "loginName"));
				vo.setLoginPassword(ErrorCode.getObject(result, "loginPassword"));
				// "0" is the invite status that FamilyListActivity shows as pending.
				vo.setInviteStatus("0");// 0邀请中
				vo.setSpeakName(mSpeakName);
				
				Intent intent = new Intent(mContext, FamilyActivity.class);
				intent.putExtra("familyListVo", vo);
				startActivity(intent);
				// RESULT_OK is what makes SelRelshipActivity finish with RESULT_OK too, which in
				// turn makes FamilyListActivity reload.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				getLoadingDialog().dismiss();
				showToast(strMsg);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
		case REQUEST_READ_CONTACTS:
			// The returned intent's data is the URI of the contact the user picked.
			getContactsPhoneNum(data.getData());
			break;

		default:
			break;
		}
	}
	
	/**
	 * Reads the picked contact's row to get its _ID, then queries the phone table for that
	 * contact's numbers and fills the field from the ones it keeps.
	 */
	private void getContactsPhoneNum(Uri contactsData) {
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(contactsData, null, null, null, null);
		final List<String> phoneNumList = new ArrayList<String>();
		
		if (cursor.moveToFirst()) {
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			// The selection limits the phone rows to the picked contact by its CONTACT_ID.
			Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
			while (phone.moveToNext()) {
				String phoneNum = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				int type = phone.getInt(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				// Only mobile, work and work-mobile numbers are kept; home and other types are
				// dropped.
				if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE 
						|| type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK 
						|| type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE) {
					phoneNumList.add(phoneNum);
				}
			}
			if (!phone.isClosed()) {
				phone.close();
			}
		} else {
			// When the contact query has no row, the user sees the read-failure prompt; the list
			// stays empty, so the field is left unchanged.
			new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			.setMessage(R.string.read_contacts_failed_prompt)
			.setPositiveButton(R.string.sure, null)
			.create()
			.show();
		}
		
		// With several numbers the user chooses one from a dialog, a single number fills the field
		// directly, and with none the field keeps its current text.
		if (phoneNumList.size() > 1) {
			new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			.setTitle("请选择一个号码")
			.setItems(phoneNumList.toArray(new String[phoneNumList.size()]), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mEtPhone.setText(phoneNumList.get(which));
				}
			})
			.create()
			.show();
		} else if (phoneNumList.size() == 1) {
			mEtPhone.setText(phoneNumList.get(0));
		}
	}

}
