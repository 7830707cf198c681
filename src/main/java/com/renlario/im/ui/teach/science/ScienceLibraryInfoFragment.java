/*
 * Holds a library's introduction in one text view. setInfo passes the update through runOnResume
 * instead of touching the view at once, and the view field is assigned only in onInit.
 */
package com.renlario.im.ui.teach.science;

import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.ui.BaseFragment;

/**
 * 科技库简介
 */
public class ScienceLibraryInfoFragment extends BaseFragment {
    private TextView mTextViewInfo;
    private String mInfo;

    public static ScienceLibraryInfoFragment newInstance() {
        return new ScienceLibraryInfoFragment();
    }

    @Override
    protected void onInit() {
        mTextViewInfo = (TextView) findViewById(R.id.tv_info);
    }

    public void setInfo(final String info) {
        runOnResume(new Runnable() {
            @Override
            public void run() {
                mInfo = info;
                mTextViewInfo.setText(mInfo);
            }
        });
    }

    @Override
    protected int provideContentLayout() {
        return R.layout.fragment_library_info;
    }
}
