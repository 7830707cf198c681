/*
 * Second step of changing the phone number: the user enters a new number, requests an SMS code for
 * it, and submits both. startTimer disables the get-code button and turns it into a 60-second
 * countdown, and the button is reset when the timer ends or the screen stops. Submitting sends the
 * user id, the earlier code passed in as the "preCode" extra, the new code and the new number to
 * PaintApi.modifyPhone. On success it stores the new number in the cached user info, returns
 * RESULT_OK and finishes.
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
 * 修改手机号
 *
 */
@ContentView(R.layout.activity_modify_phone)
public class ModifyPhoneActivity extends BaseActivity {
    @ViewInject(R.id.et_phone)
    private EditText mEtPhone;
    @ViewInject(R.id.ll_sel_country)
    private View mLlSelCountry;
    @ViewInject(R.id.et_ver_code)
    private EditText mEtVerCode;
    @ViewInject(R.id.btn_get_ver_code)
    private Button mBtnGetVerCode;
    @ViewInject(R.id.btn_confirm)
    private Button mBtnConfirm;

    /**
     * Length of the resend lockout in milliseconds, ticked every 1000 ms by startTimer.
     */
    private static final long TOTAL_MILLIS = 60000;
    /**
     * Non-null only while a countdown runs; onFinish and onStop both cancel and clear it.
     */
    private CountDownTimer mTimer;
    private Context mContext = this;
    private UserInfoVo mUserInfo;
    /**
     * Code verified on the previous screen, read from the "preCode" extra and sent alongside the
     * new code in modifyPhone; null if the extra is absent.
     */
    private String mPreVerCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        initData();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
        // The cast requires the confirm button's background to be a GradientDrawable; mutate()
        // gives this view its own drawable state, so the radius and color change don't reach other
        // views sharing that drawable.
        GradientDrawable drawable = (GradientDrawable) mBtnConfirm.getBackground();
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
        Intent intent = getIntent();
        mPreVerCode = intent.getStringExtra("preCode");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_ver_code: {
                String phone = mEtPhone.getText().toString();
                getVerCode(phone);
                break;
            }
            case R.id.btn_confirm: {
                modifyPhone();
                break;
            }
        }
    }

    private void modifyPhone() {
        if (!checkNetWork()) {
            return;
        }
        String newPhone = mEtPhone.getText().toString();
        String verCode = mEtVerCode.getText().toString();
        if (!isPhoneAndVerCodeValid(newPhone, verCode)) {
            return;
        }
        // newPhone is captured by the callback, so the number stored on success is the one that
        // was sent, even if the field is edited meanwhile.
        new PaintApi().modifyPhone(mContext, mUserInfo.getUserId(), mPreVerCode, verCode, newPhone, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("修改中...");
            }

            @Override
            public void onFailure(Throwable t, String errorMessage) {
                super.onFailure(t, errorMessage);
                getLoadingDialog().dismiss();
                showToast("修改失败，请稍后重试");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                getLoadingDialog().dismiss();
                // Only a reply that passes ErrorCode.isError updates the phone and closes the
                // screen; the server's own description, when present, replaces the default toast.
                if (ErrorCode.isError(mContext, t)) {
                    return;
                }
                String objectDesc = ErrorCode.getObjectDesc(t);
                if (!TextUtils.isEmpty(objectDesc)) {
                    showToast(objectDesc);
                } else {
                    showToast("修改成功");
                }
                mUserInfo.setPhone(newPhone);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Shows at most one toast: a phone problem takes priority, and the missing-code toast appears
     * only once the phone passes. The phone must only have at least 11 characters, so any
     * 11-or-more-character string passes.
     */
    private boolean isPhoneAndVerCodeValid(String phone, String verCode) {
        boolean phoneValid = false;
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
        } else if (phone.length() < 11) {
            showToast("请输入11位手机号");
        } else {
            phoneValid = true;
        }
        boolean verCodeValid = !TextUtils.isEmpty(verCode);
        if (TextUtils.isEmpty(verCode) && phoneValid) {
            showToast("请输入验证码");
        }
        return phoneValid && verCodeValid;
    }

    /**
     * Validates the number like isPhoneAndVerCodeValid, then relies on the button's disabled state
     * so that a second tap during a countdown sends no second request.
     */
    private void getVerCode(String newPhone) {
        if (TextUtils.isEmpty(newPhone)) {
            showToast("请输入新手机号");
            return;
        } else if (newPhone.length() < 11) {
            showToast("请输入11位手机号");
            return;
        }
        if (!mBtnGetVerCode.isEnabled()) {
            return;
        }
        // The button is locked and the countdown started before the request, so even a failed send
        // keeps the button locked for the full 60 seconds.
        mBtnGetVerCode.setEnabled(false);
        startTimer();
        new PaintApi().getCodeAction(mContext, newPhone, new PanLvApi.ClientAjaxCallback() {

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
                // Integer division gives whole seconds left, e.g. 42350 ms shows "42"; the
                // disabled look is reapplied on every tick.
                mBtnGetVerCode.setText(millisUntilFinished / 1000 + "");
                mBtnGetVerCode.setBackgroundResource(R.drawable.shape_get_ver_code_btn_disable);
                mBtnGetVerCode.setTextColor(getResources().getColor(R.color.my_gray));
            }

            @Override
            public void onFinish() {
                // Drops the timer, then restores the enabled look and label so a new code can be
                // requested.
                mTimer.cancel();
                mTimer = null;
                mBtnGetVerCode.setBackgroundResource(R.drawable.shape_get_ver_code_btn);
                mBtnGetVerCode.setTextColor(getResources().getColor(R.color.my_green));
                mBtnGetVerCode.setText("获取验证码");
                mBtnGetVerCode.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops a running countdown and re-enables the button, so on return a
        // code can be requested at once.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mBtnGetVerCode.setText("获取验证码");
            mBtnGetVerCode.setEnabled(true);
        }
    }
}
