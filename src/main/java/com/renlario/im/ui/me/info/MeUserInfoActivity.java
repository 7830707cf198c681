/*
 * Shows the logged-in user's profile from MyApplication and reloads it on each resume. It also
 * starts editing (EditDataActivity), password change, shipping addresses, avatar change and
 * sign-out. An avatar change runs as a chain: action sheet, permission check, then ImageInfoAction
 * camera or gallery, getToBitmap, selectPhoto, upLoadHead to FileServerApi, and finally EditInfo
 * to PaintApi. Only then are the local and application profiles updated. Sign-out runs in an
 * AsyncTask that rewrites the saved login entry, clears the user, stops SnsService, cancels
 * notifications, broadcasts the account and finishes. A successful password change also triggers
 * sign-out.
 */
package com.renlario.im.ui.me.info;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.LocalAuth;
import com.torvalio.common.PermissionUtils;
import com.torvalio.common.ToastUtil;
import com.torvalio.image.BitmapUtils;
import com.torvalio.image.ImageInfoAction;
import com.torvalio.image.XUtilsBitmapFactory;
import com.torvalio.widget.ActionSheetDialog;
import com.umeng.analytics.MobclickAgent;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.FileServerApi;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.ui.me.info.addr.MgAddrListActivity;
import com.renlario.im.vo.LoginUserVo;
import com.renlario.im.vo.UserInfoVo;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.userinfo_layout)
public class MeUserInfoActivity extends BaseActivity{

	/**
	 * A RESULT_OK for this code reloads the displayed fields.
	 */
	public static final int REQUEST_CODE=10;//修改个人信息
	/**
	 * A RESULT_OK for this code signs the user out.
	 */
	public static final int EDITPASSWORDREQUEST_CODE=11;//修改密码
    @ViewInject(R.id.btn_exit)
	private Button  btn_exit;
	
	@ViewInject(R.id.headimg)
	private ImageView headimg;
	@ViewInject(R.id.nickname)
	private TextView nickname;
	@ViewInject(R.id.sex)
	private TextView sex;
	@ViewInject(R.id.ddid)
	private TextView ddid;
	@ViewInject(R.id.truename)
	private TextView truename;
	@ViewInject(R.id.birthday)
	private TextView birthday;
	@ViewInject(R.id.phone)
	private TextView phone;
	@ViewInject(R.id.email)
	private TextView email;
	@ViewInject(R.id.change_password)
    private TextView change_password;
	@ViewInject(R.id.tv_shipping_addr)
	private TextView mTvShippingAddr;
	
	private MyApplication application;
	private UserInfoVo userInfoVo;	
	/**
	 * Cached in initData, only for the ID label.
	 */
	private String  useId;
	
    /**
     * Built at field initialisation and reused for every avatar display.
     */
    private ImageOptions options=XUtilsBitmapFactory.getImageOptions(this);
	private ImageInfoAction imageInfoAction;
	private ImageInfoAction.OnBitmapListener imageBitmapListener;

	/**
	 * selectBitmap is the picked image that upLoadHead sends. tempBitmap is a 150x150 resize of
	 * it. Both are recycled when the next pick replaces them.
	 */
	private Bitmap selectBitmap,tempBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application=(MyApplication) getApplication();
				
		baseInit();
		initParam();
		addListener();
	}
	
	private void initData()
	{		
		// Re-read from the application on every call, so changes saved by EditDataActivity or
		// EditInfo show up. The avatar placeholder follows sex: empty gives default_avatar, "1"
		// the female drawable, and any other value the male one.
		userInfoVo=application.getUserInfoVo();
		useId=userInfoVo.getUserId();
		
		String sexString = userInfoVo.getSex();
		if (TextUtils.isEmpty(sexString)) {
			sex.setText("");
			XUtilsBitmapFactory.display(headimg, userInfoVo.getPicAddr(),R.drawable.default_avatar,options);
		} else if (sexString.equals("1")) {
			sex.setText("女");
			XUtilsBitmapFactory.display(headimg, userInfoVo.getPicAddr(),R.drawable.default_user_female,options);
		} else 
        {
        	sex.setText("男");
        	XUtilsBitmapFactory.display(headimg, userInfoVo.getPicAddr(),R.drawable.default_user_male,options);
        }
		nickname.setText(userInfoVo.getNickName());
		// For example, user id 42 shows as "ID号：DDid_42".
		ddid.setText("ID号：DDid_"+useId);
		truename.setText(userInfoVo.getTrueName());
		birthday.setText(userInfoVo.getBirthday());
		phone.setText(userInfoVo.getPhone());
		email.setText(userInfoVo.getEmail());
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the fields on every return to this screen, so they are refreshed even when no
		// result arrives.
		initData();
	}
	
	private void initParam() {

        // ImageInfoAction reports each picked or captured image through this listener, which sends
        // it on to the upload.
        imageBitmapListener = new ImageInfoAction.OnBitmapListener() {
            @Override
            public void getToBitmap(int imageId, Bitmap bitmap) {
                selectPhoto(bitmap);
            }
        };

        imageInfoAction = new ImageInfoAction(this);

        imageInfoAction.setOnBitmapListener(imageBitmapListener);
        // Asks ImageInfoAction for 320x320 output.
        imageInfoAction.setOutHeight(320);
        imageInfoAction.setOutWidth(320);
    }
	
	void selectPhoto(Bitmap bitmap) {

        // A null bitmap is ignored, so nothing is uploaded.
        if (bitmap != null) {

            if (tempBitmap != null) {
                tempBitmap.recycle();
            }
            tempBitmap = BitmapUtils.resizeImage(bitmap, 150, 150);

            // The previous bitmap is recycled before it is replaced. The new one is kept until the
            // next pick.
            if (selectBitmap != null) {
                selectBitmap.recycle();
            }
            selectBitmap = bitmap;
            upLoadHead();
        }

    }
	
	private void addListener()
	{
		btn_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			    loginoutAction();
			}
		});
		change_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MeUserInfoActivity.this,ModifyPasswordActivity.class);
				// The result is handled in onActivityResult.
				startActivityForResult(intent,EDITPASSWORDREQUEST_CODE);
				
			}
		});
		headimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setHead();
			}
		});

		mTvShippingAddr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MeUserInfoActivity.this, MgAddrListActivity.class);
				startActivity(intent);
			}
		});

	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		setBtnBack();
		// The right title button opens EditDataActivity through titleBtnRight.
		setTitleRightBackground(R.drawable.title_edit);
		setTitleContent("个人资料");
	}
	
    @Override
	protected void titleBtnRight() {
        super.titleBtnRight();
		Intent intent=new Intent(MeUserInfoActivity.this,EditDataActivity.class);
		startActivityForResult(intent,REQUEST_CODE);
    }
	
	private void loginoutAction(){
	    new AsyncTask<Void, Void, String>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                
                showLoadingDialog("正在注销...");
            }

            @Override
            protected String doInBackground(Void... params) {
                // Stays empty if no saved entry has islast "1". The new entry and the broadcast
                // then carry "".
                String phone = "";
                String password = "";
                
                // Only the first entry flagged islast "1" is used.
                for(LoginUserVo userVo : application.getLoginUserVos()){
                    if(userVo.getIslast().equals("1")){
                        phone = userVo.getPhone();
                        password = userVo.getPassword();
                        break;
                    }
                }
                // The login entry is written back with the same phone, password and remember flag,
                // with islast "1" and isauto "0".
                LoginUserVo userVo = new LoginUserVo();
                userVo.setPhone(phone);
                userVo.setPassword(password);
                userVo.setIsrememberpassword(userInfoVo.getIsrememberpassword());
                userVo.setIslast("1");
                userVo.setIsauto("0");
                
                application.UpdateLoginUserVos(userVo);
                application.setUserInfoVo(null);
                MobclickAgent.onProfileSignOff();
                
                // These calls run on the background thread inside doInBackground.
                SnsService.actionStopService(MeUserInfoActivity.this);
                
                new LocalAuth(MeUserInfoActivity.this).logined();
                
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancelAll();
                
                // Receivers get the signed-out phone number under the "account" extra.
                Intent broadIntent = new Intent("intent.action.ACTION_LOGIN_OUT_FINISH");
                broadIntent.putExtra("account", phone);
                
                sendBroadcast(broadIntent);
                
                try {
                    // Keeps the loading dialog up for at least 1500 ms more before onPostExecute
                    // runs. An interrupt only cuts the wait short.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                return phone;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                
                hideLoadingDialog();
                
                // Closes this screen once the dialog is hidden.
                finish();
            }
	    }.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK for REQUEST_CODE reloads the fields, and a RESULT_OK for
		// EDITPASSWORDREQUEST_CODE signs out. Every other code, and every non-OK result including
		// those two codes, goes to imageInfoAction, which handles camera and gallery returns.
		if(resultCode==RESULT_OK){
			if(requestCode==REQUEST_CODE){
				initData();
			}else if (requestCode==EDITPASSWORDREQUEST_CODE) {
				loginoutAction();			
			}else{
				imageInfoAction.onActivityResult(requestCode, resultCode, data);
			}
		}else imageInfoAction.onActivityResult(requestCode, resultCode, data);
		
	}
	
	private void setHead()  {
		ActionSheetDialog dialog = new ActionSheetDialog(this).builder().setTitle("请选择操作")
				.setCancelable(true).setCanceledOnTouchOutside(true);
		dialog.setTitle("修改头像");
		// The camera needs both CAMERA and WRITE_EXTERNAL_STORAGE, while the gallery needs only
		// storage. A denied permission shows the returned tip as a toast.
		dialog.addSheetItem("使用相机", "1", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

			@Override
			public void onClick(int which) {
				PermissionUtils.checkPermission(getActivity(), new String[]{
						Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, new PermissionUtils.CheckResult() {
					@Override
					public void success() {
						imageInfoAction.getCameraPhoto();
					}

					@Override
					public void fail(String errorTip) {
						ToastUtil.showShortTime(getActivity(), errorTip);
					}
				});
			}
		});

		dialog.addSheetItem("从手机相册选择", "2", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				PermissionUtils.checkPermission(getActivity(), new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, new PermissionUtils.CheckResult() {
					@Override
					public void success() {
						imageInfoAction.getLocolPhoto();
					}

					@Override
					public void fail(String errorTip) {
						ToastUtil.showShortTime(getActivity(), errorTip);
					}
				});
			}
		});

		dialog.show();
	}
	
	private void upLoadHead()  {
		FileServerApi api = new FileServerApi();
		// The profile is not changed here. Only the returned photoUrl is passed on to EditInfo.
		api.upload(userInfoVo.getUserId(), selectBitmap, new PanLvApi.ClientAjaxCallback() {

			@Override
			public void onStart() {
				super.onStart();
				getLoadingDialog().setMessage("上传头像...");
				getLoadingDialog().setCanceledOnTouchOutside(false);
				getLoadingDialog().show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				getLoadingDialog().dismiss();
				if (ErrorCode.isError(MeUserInfoActivity.this, t)) {
					return ;
				}else {
					// If the reply has no object data, the chain stops silently with the loading
					// dialog already dismissed.
					String  object=ErrorCode.getObjectData(t);
					if(object!=null){						
						String photoUrl=JSON.parseObject(object).getString("photoUrl");
						Logger.v("xdyLog.Rev", "photoUrl:"+photoUrl);
				        EditInfo(photoUrl);
					}
					
				}
				
			}

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);

                getLoadingDialog().dismiss();
                showToast("上传头像失败,请稍候再试");
            }
		});
	}
	
	private void EditInfo(final String imageurl)
	{
		// This second request saves the uploaded URL to the profile. The local profile changes
		// only after it succeeds.
		new PaintApi().editPicAddrAction(this, userInfoVo.getUserId(), imageurl, new PanLvApi.ClientAjaxCallback() {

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

				if (ErrorCode.isError(MeUserInfoActivity.this, t)) {
					return ;
				}else {
					userInfoVo.setPicAddr(imageurl);
					// Storing the profile back in the application means later initData calls read
					// the new picture address.
					application.setUserInfoVo(userInfoVo);
					// Uses default_avatar as the placeholder whatever the sex, unlike initData.
					XUtilsBitmapFactory.display(headimg, imageurl,R.drawable.default_avatar,options);
					showToast("修改成功");
				}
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
