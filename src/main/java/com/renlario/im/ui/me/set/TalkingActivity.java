/*
 * Feedback form. It has a text box limited to num characters, a live counter label, and a
 * title-bar submit button that checks the text and posts it through PaintApi.backSave. A
 * successful submit shows a dialog that cannot be dismissed, and its OK button closes the screen.
 * Failures leave the screen open and show a toast.
 */
package com.renlario.im.ui.me.set;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 反馈意见界面
 */
@ContentView(R.layout.talking)
public class TalkingActivity extends BaseActivity {

    @ViewInject(R.id.edit_talk_content)
    private EditText editTextContent;

    @ViewInject(R.id.limit_number)
    private TextView limitNuber;

    //限制的字数
    private int num = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        // Counter text before any typing.
        limitNuber.setText("0/" + num);
        editTextContent.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The latest text is kept so afterTextChanged can compare its length to the limit.
                temp = s;

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label shows the remaining count over the limit. Example: 30 typed characters
                // give "70/100".
                int number = num - s.length();
                limitNuber.setText(number + "/" + num);
                selectionStart = editTextContent.getSelectionStart();
                selectionEnd = editTextContent.getSelectionEnd();
                // Over the limit, the text from one before the cursor to the selection end is
                // deleted, then the text is set back and the cursor restored. Example: typing a
                // 101st character at the end deletes index 100 to 101, leaving 100.
                if (temp.length() > num) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editTextContent.setText(s);
                    editTextContent.setSelection(tempSelection);
                }

            }
        });


    }

    @Override
    protected void baseInit() {
        super.baseInit();
    }

    @Override
    protected void initTitle() {
        setBtnBack();
        setTitleContent("反馈意见");
        setTitleRight("提交");
    }

    @Override
    protected void titleBtnRight() {
        super.titleBtnRight();
        // The checks use the trimmed text, but the untrimmed text is what gets sent.
        String text = editTextContent.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            showToast("内容不能为空!");
            return;
        }
        // Needs at least six characters after trimming, with inner spaces counted. Example: "  abc
        // " trims to 3 and is rejected.
        if (text.trim().length() < 6) {
            showToast("至少输入六位有效字符!");
            return;
        }
        hideSoftKeyboard();
        PaintApi api = new PaintApi();
        // The request sends both the user id and the uid from the stored user info.
        String user = getUserInfoVo().getUserId();
        String code = getUserInfoVo().getUid();

        api.backSave(this, user, code, text, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                getLoadingDialog().setMessage("提交中,请稍候...");
                getLoadingDialog().show();

            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The loading dialog closes before the error check, so error replies also dismiss
                // it.
                getLoadingDialog().cancel();
                if (ErrorCode.isError(TalkingActivity.this, t)) {
                    return;
                }
                String obj = ErrorCode.getObjectDesc(t);

                // A fixed success message is used when the server gives no description.
                if (TextUtils.isEmpty(obj)) {
                    obj = "反馈成功!";
                }
                new AlertDialog.Builder(TalkingActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setMessage(obj)
                        .setCancelable(false)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog cannot be cancelled, so this button is the only way
                                // out, and it closes the screen.
                                finish();
                            }
                        })
                        .show();
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                getLoadingDialog().cancel();
                // The screen stays open with the typed text kept, so the user can submit again.
                showToast(strMsg);
            }
        });

    }
}
