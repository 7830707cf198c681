/*
 * Opens a registration avatar screen that, when its left title button is pressed, moves on to SMS
 * verification. It passes along the student info and phone number it was launched with under the
 * CHILDINFO and PHONE keys.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;

import com.renlario.im.vo.StudentVo;

public class RegisterHeadToSmsActivity extends RegisterHeadActivity{

    @Override
    protected void titleBtnLeft() {
        // Reads back the same extras that go() stored, so this screen must be started through go()
        // for SMS verification to receive them.
        Intent intent = getIntent();
        StudentVo studentVo = (StudentVo) intent.getSerializableExtra("CHILDINFO");
        String phone = intent.getStringExtra("PHONE");
        SmsVerificationActivity.go(this, studentVo, phone);
    }

    /**
     *
     * @param context 应用程序上下文
     * @param studentVo 学生信息
     * @param phone 手机号码
     */
    public static void go(Context context,StudentVo studentVo,String phone) {
        Intent intent = new Intent(context,RegisterHeadToSmsActivity.class);

        intent.putExtra("CHILDINFO",studentVo);
        intent.putExtra("PHONE",phone);

        context.startActivity(intent);
    }
}
