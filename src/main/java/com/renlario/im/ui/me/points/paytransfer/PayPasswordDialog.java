/*
 * Pops up over a host BaseActivity to collect the payment password that confirms a points
 * withdrawal to an Alipay account. The constructor stores the transfer details, builds the views
 * and wires the listeners. When the password widget reports that input is complete, transferAli
 * sends the details and the password to the server. On success the dialog closes and the host
 * activity gets RESULT_OK and finishes; on error or failure the dialog stays open for another
 * attempt. The host supplies the network check, loading dialog and toasts used throughout.
 */
package com.renlario.im.ui.me.points.paytransfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvalio.widget.PwdEditText;
import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.UserInfoVo;

public class PayPasswordDialog extends Dialog {

    /**
     * The host activity: it supplies the network check, loading dialog and toasts, and it is the
     * one finished with RESULT_OK after a successful transfer.
     */
    private BaseActivity baseActivity;

    private UserInfoVo userInfoVo;

    /**
     * The points amount, kept as text; it is displayed and sent to the server exactly as it was
     * passed in.
     */
    private String txpoints;
    private String codeString;
    private String accountString;
    private String trueNameString;
    private String phoneString;
    private PwdEditText password_editText;
    private ImageButton closeButton;

    public PayPasswordDialog(BaseActivity activity, UserInfoVo userInfoVo, String txpoints, String codeString,
                             String accountString, String trueNameString, String phoneString) {
        super(activity, R.style.MyDialog);
        // The layout is set before initWidget runs because findViewById in that method needs it.
        setContentView(R.layout.paypassword_dialog);
        // The dialog is not cancelable, so only the close button or a successful transfer can
        // dismiss it.
        setCancelable(false);
        baseActivity = activity;
        this.userInfoVo = userInfoVo;
        this.txpoints = txpoints;
        this.codeString = codeString;
        this.accountString = accountString;
        this.trueNameString = trueNameString;
        this.phoneString = phoneString;
        initWidget();
        initListener();
    }

    //弹出输入法窗口
    private void popupInputMethodWindow(final EditText editText) {
        // Posting with a 200 ms delay makes the keyboard request run after the constructor has
        // finished building the dialog.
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

    private void initWidget() {
        TextView title = (TextView) findViewById(R.id.title);
        TextView account = (TextView) findViewById(R.id.account);
        TextView tv_points = (TextView) findViewById(R.id.points);
        password_editText = (PwdEditText) findViewById(R.id.password_editText);
        closeButton = (ImageButton) findViewById(R.id.title_img_right);
        closeButton.setImageResource(R.drawable.title_white_close);
        closeButton.setVisibility(View.VISIBLE);

        String inputpassword = "输入支付密码";
        title.setText(inputpassword);
        // Only the account is shown; the true name, phone and code are sent with the request but
        // never displayed.
        String account_str = accountString ;
        account.setText(account_str);

        // An amount such as "100" is shown as "100积分" (100 points).
        tv_points.setText(txpoints + "积分");
        password_editText.requestFocus();
        password_editText.setFocusable(true);
        password_editText.setFocusableInTouchMode(true);
        popupInputMethodWindow(password_editText);
    }

    private void initListener() {
        password_editText.setOnInputFinishListener(new PwdEditText.OnInputFinishListener() {
            @Override
            public void onInputFinish(String result) {
                // The transfer is sent as soon as the password widget reports that input is
                // complete; there is no separate confirm button.
                transferAli();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    private void transferAli() {

        String password = password_editText.getText().toString();
        // The password is read first and the box is cleared before the network check, so the
        // digits are gone even if no request is sent.
        password_editText.setText("");
        if (!baseActivity.checkNetWork())
            return;

        PaintApi paintApi = new PaintApi();
        paintApi.transferAli(baseActivity,
                userInfoVo.getUserId(), txpoints, codeString,accountString,trueNameString,
                phoneString,password, new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        baseActivity.getLoadingDialog().setMessage("处理中,请稍候...");
                        baseActivity.getLoadingDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        try {
                            baseActivity.getLoadingDialog().dismiss();
                            // On an error response the dialog stays open with an empty box, so the
                            // user can enter the password again.
                            if (ErrorCode.isError(baseActivity, t)) {
                                return;
                            }
                            String desc = ErrorCode.getObjectDesc(t);
                            if (TextUtils.isEmpty(desc)) {
                                desc = "提现申请已提交";
                            }
                            // The dialog is cancelled before the host finishes; the toast is shown
                            // through the host, and RESULT_OK tells the host's caller that the
                            // withdrawal request went through.
                            PayPasswordDialog.this.cancel();
                            baseActivity.showToast(desc);
                            baseActivity.setResult(Activity.RESULT_OK);
                            baseActivity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            baseActivity.getLoadingDialog().dismiss();
                            baseActivity.showToast("服务器繁忙,请稍候再试!");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        baseActivity.getLoadingDialog().dismiss();
                        // A network or server failure leaves the dialog open and the host activity
                        // running.
                        baseActivity.showToast("服务器繁忙,请稍候再试!");
                    }

                });
    }
}
