/*
 * Lets shared code show toasts, get a wait dialog, and read user info.
 */
package com.renlario.im;

import android.app.ProgressDialog;

import com.renlario.im.vo.UserInfoVo;

public interface IBaseActivity {
    void showToast(String content);
    ProgressDialog getWaitDialog();

    UserInfoVo getUserInfoVo();
}
