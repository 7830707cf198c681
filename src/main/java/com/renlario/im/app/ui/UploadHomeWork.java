/*
 * Shows the upload-homework layout under a title with a back button, a title text from a string
 * resource and a confirm image on the right.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;

import com.renlario.im.R;

/**
 * 上传作业界面
 */
public class UploadHomeWork extends BaseActivity {
    @Override
    protected void initTitle() {
        // Unlike the edit screens, this does not call super.initTitle() before setting up the
        // title.
        setBtnBack();
        setTitleContent(getResources().getString(
                R.string.home_interactive_upload_homework_tag));
        setTitleRightBackgound(R.drawable.confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_homework_layout);
        baseInit();
    }

    @Override
    protected void baseInit() {
        super.baseInit();
    }
}
