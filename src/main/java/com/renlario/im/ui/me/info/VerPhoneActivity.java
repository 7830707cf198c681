/*
 * First step of changing the phone number: the user proves they own the current number by SMS. The
 * current number is shown masked. The get-code button sends a code to it behind a 60-second
 * countdown lock, and Next checks the entered code through PaintApi.checkSmsCode. A passing check
 * opens ModifyPhoneActivity with the code as "preCode". When that screen returns RESULT_OK, this
 * one passes RESULT_OK on and finishes too.
 */
package com.renlario.im.ui.me.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.UserInfoVo;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改手机号 - 手机号验证
 *
 */
@ContentView(R.layout.activity_ver_phone)
public class VerPhoneActivity extends BaseActivity {
    @ViewInject(R.id.tv_ver_desc)
    private TextView mTvDesc;
    @ViewInject(R.id.et_ver_code)
    private EditText mEtCode;
    @ViewInject(R.id.btn_next)
    private Button mBtnNext;
    @ViewInject(R.id.btn_get_ver_code)
    private Button mBtnGetVerCode;

    private static final long TOTAL_MILLIS = 60000;
    private CountDownTimer mTimer;
    private UserInfoVo mUserInfo;
    /**
     * Request code for ModifyPhoneActivity; onActivityResult matches on it.
     */
    public static final int REQUEST_MOD_SUCCESS = 0;

    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        initData();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        GradientDrawable drawable = (GradientDrawable) mBtnNext.getBackground();
        drawable.mutate();
        drawable.setCornerRadius(DensityUtil.dip2px(15));
        drawable.setColor(Color.parseColor("#80ce6b"));

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
        setTitleContent("修改手机号码");
    }

    private void initData() {
        mUserInfo = getUserInfoVo();
        String phone = mUserInfo.getPhone();
        // Masks only 11-character numbers by replacing indices 3 to 6, e.g. 13812345678 becomes
        // 138****5678; a number of any other length, or an empty one, is shown as is.
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            StringBuilder sb = new StringBuilder(phone);
            sb.replace(3, 7, "****");
            phone = sb.toString();
        }

        // The string resource is formatted with the number, masked or not, as its argument.
        mTvDesc.setText(getString(R.string.txt_ver_phone_desc, phone));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_ver_code: {
                getVerCode();
                break;
            }
            case R.id.btn_next: {
                String code = mEtCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码!");
                    return;
                }
                checkVerCode(code);
                break;
            }

        }
    }

    /**
     * No number is validated here, because the code goes to the phone stored in the user info. The
     * disabled button blocks a second request during a countdown, and the lock stays even if
     * sending fails.
     */
    private void getVerCode() {
        if (!mBtnGetVerCode.isEnabled()) {
            return;
        }
        mBtnGetVerCode.setEnabled(false);
        startTimer();
        new PaintApi().getCodeAction(mContext, mUserInfo.getPhone(), new PanLvApi.ClientAjaxCallback() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                String objectDesc = ErrorCode.getObjectDesc(t);
                if (!TextUtils.isEmpty(objectDesc)) {
                    showToast(objectDesc);
                } else {
                    showToast("短信已下发,请注意查收!");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showToast("短信发送失败,请稍候再试!");
            }

        });
    }

    private void startTimer() {
        mTimer = new CountDownTimer(TOTAL_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Only the label changes each tick; e.g. 59800 ms left shows "59".
                mBtnGetVerCode.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                // Re-enables the button, then clears the timer and restores the label.
                mBtnGetVerCode.setEnabled(true);
                mTimer.cancel();
                mTimer = null;
                mBtnGetVerCode.setText("获取验证码");
            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The button is reset on every stop, even when no countdown is running.
        mBtnGetVerCode.setEnabled(true);
        mBtnGetVerCode.setText("获取验证码");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * verCode is final so the success callback can forward exactly the code that was checked.
     */
    private void checkVerCode(final String verCode) {
        new PaintApi().checkSmsCode(mContext, mUserInfo.getPhone(), verCode, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("验证中...");
                getLoadingDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // A reply flagged by ErrorCode.isError keeps the user on this screen; otherwise
                // the checked code goes to the next screen as "preCode".
                getLoadingDialog().cancel();
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                Intent intent = new Intent(mContext, ModifyPhoneActivity.class);
                intent.putExtra("preCode", verCode);
                startActivityForResult(intent, REQUEST_MOD_SUCCESS);

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getLoadingDialog().cancel();
                showToast("验证失败,请稍候再试!");
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the modify screen ends this one, so leaving that screen any other
        // way returns the user here.
        if (resultCode == RESULT_OK && requestCode == REQUEST_MOD_SUCCESS) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
