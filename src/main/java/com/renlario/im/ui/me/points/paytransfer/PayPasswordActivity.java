/*
 * Walks the user through changing or resetting the payment password as a chain of screens, each a
 * new instance of this activity chosen by the "tag" extra. Tag "1" checks the old password with
 * the server and then opens step "2" carrying it. Step "2" records a new password and opens step
 * "3", which makes the user type it again before calling changePayPwd with the old and new
 * passwords. Tags "4" and "5" do the same entry and confirmation with a "code" extra in place of
 * the old password, and finish with findPayPwd, which resets the password. Every hop starts the
 * next step and finishes the current one, so only one step is ever on the back stack; values move
 * between steps only through intent extras.
 */
package com.renlario.im.ui.me.points.paytransfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torvalio.widget.PwdEditText;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.UserInfoVo;

import java.util.Random;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.paypassword_layout)
public class PayPasswordActivity extends BaseActivity {
    @ViewInject(R.id.password_editText)
    private PwdEditText password_editText;
    @ViewInject(R.id.tip)
    private TextView tip;

    private MyApplication application;
    private UserInfoVo userInfoVo;

    private String tag;
    /**
     * Set from extras in initData; in step "1" it is empty and the verified password is instead
     * passed forward as the next step's extra.
     */
    private String oldpassword;
    /**
     * Holds the first entry once it arrives from step "2" or "4", and the confirmation step
     * compares the retyped password against it.
     */
    private String newpassword;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        initData();
        addListener();
    }

    protected void initTitle() {
        setBtnBack();
    }

    /**
     * The "forgot password" button opens PayPasswordFindActivity with tag "1" and closes this
     * step; the button is only labelled in mode "1".
     */
    protected void titleBtnRight() {
        super.titleBtnRight();
        Intent intent = new Intent(PayPasswordActivity.this, PayPasswordFindActivity.class);
        intent.putExtra("tag","1");
        startActivity(intent);
        finish();
    }

    private void initData() {
        application = (MyApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        Bundle b = getIntent().getExtras();
        // A missing tag falls back to mode "1" and missing passwords or code fall back to empty
        // strings; getExtras() must not be null, so callers must always pass at least one extra.
        tag = b.getString("tag", "1");
        oldpassword = b.getString("oldpassword","");
        newpassword = b.getString("newpassword","");
        code = b.getString("code","");
        // Only the title and prompt differ between modes; an unknown tag leaves both unset and
        // matches no branch in the input handler either.
        if (tag.equals("1")) {
            setTitleContent("修改支付密码");
            this.setTitleRight("忘记支付密码");
            tip.setText("请输入旧的支付密码，以验证身份");
        } else if (tag.equals("2")) {
            setTitleContent("设置支付密码");
            tip.setText("请设置支付密码");
        } else if (tag.equals("3")) {
            setTitleContent("设置支付密码");
            tip.setText("请再次确认支付密码");
        }
        else if (tag.equals("4")) {
            setTitleContent("设置支付密码");
            tip.setText("请设置支付密码");
        } else if (tag.equals("5")) {
            setTitleContent("设置支付密码");
            tip.setText("请再次确认支付密码");
        }

        password_editText.requestFocus();
        password_editText.setFocusable(true);
        password_editText.setFocusableInTouchMode(true);
        // The keyboard request is posted with a 200 ms delay instead of being made at once, so it
        // runs after this setup pass has finished.
        popupInputMethodWindow(password_editText);
    }

    //弹出输入法窗口
    private void popupInputMethodWindow(final EditText editText) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 200);

    }

    public void addListener() {
        password_editText.setOnInputFinishListener(new PwdEditText.OnInputFinishListener() {
            @Override
            public void onInputFinish(String result) {
                // Reads the finished entry from the widget itself; the result parameter of the
                // callback is not used.
                String password = password_editText.getText().toString();
                if (tag.equals("1")) {
                    validatePayPwd(password);
                }
                else if (tag.equals("2")) {
                    // Only this step's entry is captured here; the confirmation step gets it back
                    // through the "newpassword" extra, because this instance finishes.
                    newpassword = password_editText.getText().toString();
                    Intent intent = new Intent(PayPasswordActivity.this,PayPasswordActivity.class);
                    intent.putExtra("tag","3");
                    intent.putExtra("oldpassword",oldpassword);
                    intent.putExtra("newpassword",newpassword);
                    startActivity(intent);
                    finish();
                }
                else if (tag.equals("3")) {

                    // On a mismatch the box is cleared and the user stays on the confirmation step
                    // to retype; the first entry is kept.
                    if (!password.equals(newpassword)) {
                        password_editText.setText("");
                        showToast("您输入的两次密码不一致!");
                        return;
                    }

                    changePayPwd();
                }
                else if (tag.equals("4")) {
                    // Same as step "2", except that the reset code is carried forward in place of
                    // the old password.
                    newpassword = password_editText.getText().toString();
                    Intent intent = new Intent(PayPasswordActivity.this,PayPasswordActivity.class);
                    intent.putExtra("tag","5");
                    intent.putExtra("code",code);
                    intent.putExtra("newpassword",newpassword);
                    startActivity(intent);
                    finish();
                }
                else if (tag.equals("5")) {

                    if (!password.equals(newpassword)) {
                        password_editText.setText("");
                        showToast("您输入的两次密码不一致!");
                        return;
                    }

                    // Step "5" ends with a reset that uses the code, not a change that uses the
                    // old password.
                    findPayPwd();
                }
            }
        });
    }

    private void validatePayPwd(final String password) {

        // The box is cleared before the network check, so the typed digits do not stay on screen
        // even if the request is never sent.
        password_editText.setText("");
        if (!checkNetWork())
            return;

        Random random = new Random();
        // nextInt(900000) returns 0 to 899999, so reqNo is always a six-digit number from 100000
        // to 999999; for example, 23 gives 100023, which is sent as the string "100023".
        int reqNo = 100000 + random.nextInt(900000);
        PaintApi paintApi = new PaintApi();
        paintApi.validatePayPwd(this,
                userInfoVo.getUserId(), reqNo + "", password, new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingDialog().setMessage("验证中,请稍候...");
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            getLoadingDialog().dismiss();
                            // If the server rejects the password, the user stays on step "1" with
                            // an empty box.
                            if (ErrorCode.isError(PayPasswordActivity.this, t)) {
                                return;
                            }
                            Intent intent = new Intent(PayPasswordActivity.this, PayPasswordActivity.class);
                            intent.putExtra("tag","2");
                            // The password that was just verified becomes the oldpassword that
                            // step "3" sends to changePayPwd.
                            intent.putExtra("oldpassword",password);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            getLoadingDialog().dismiss();
                            showToast("服务器繁忙,请稍候再试!");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        getLoadingDialog().dismiss();
                        showToast("服务器繁忙,请稍候再试!");
                    }

                });
    }

    /**
     * Sends the old and new passwords with a fresh six-digit request number; it is reached only
     * from step "3" after both entries match.
     */
    private void changePayPwd() {

        password_editText.setText("");
        if (!checkNetWork())
            return;

        Random random = new Random();
        int reqNo = 100000 + random.nextInt(900000);
        PaintApi paintApi = new PaintApi();
        paintApi.changePayPwd(this,
                userInfoVo.getUserId(), reqNo + "", oldpassword, newpassword, new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingDialog().setMessage("修改中,请稍候...");
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            getLoadingDialog().dismiss();
                            if (ErrorCode.isError(PayPasswordActivity.this, t)) {
                                return;
                            }
                            // The server's description is preferred as the toast text; an empty
                            // one falls back to the default success message.
                            String desc = ErrorCode.getObjectDesc(t);
                            if (TextUtils.isEmpty(desc)) {
                                desc = "支付密码修改成功!";
                            }

                            showToast(desc);
                            // Earlier steps have already finished, so closing this screen returns
                            // to whatever screen launched the flow.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            getLoadingDialog().dismiss();
                            showToast("服务器繁忙,请稍候再试!");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        getLoadingDialog().dismiss();
                        showToast("服务器繁忙,请稍候再试!");
                    }

                });
    }

    /**
     * Unlike changePayPwd, this sends no request number and authorises the new password with the
     * reset code instead of the old password.
     */
    private void findPayPwd() {

        password_editText.setText("");
        if (!checkNetWork())
            return;

        PaintApi paintApi = new PaintApi();
        paintApi.resetPayPwd(this,
                userInfoVo.getUserId(), code, newpassword, new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getLoadingDialog().setMessage("设置中,请稍候...");
                        getLoadingDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            getLoadingDialog().dismiss();
                            if (ErrorCode.isError(PayPasswordActivity.this, t)) {
                                return;
                            }
                            // Same fallback as in changePayPwd: the server's text if present,
                            // otherwise a default reset-success message.
                            String desc = ErrorCode.getObjectDesc(t);
                            if (TextUtils.isEmpty(desc)) {
                                desc = "支付密码重置成功!";
                            }

                            showToast(desc);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            getLoadingDialog().dismiss();
                            showToast("服务器繁忙,请稍候再试!");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        getLoadingDialog().dismiss();
                        showToast("服务器繁忙,请稍候再试!");
                    }


                });
    }
}
