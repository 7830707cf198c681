/*
 * Hosts the questionnaire list screen: after a login check it runs the base setup and places a
 * list fragment, built with the current user's id, into the container view.
 */
package com.renlario.im.ui.home.questionnaire;

import android.os.Bundle;

import com.torvalio.common.FragmentUtil;
import com.renlario.im.R;
import com.renlario.im.ui.BaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * 问卷调查
 */
@ContentView(R.layout.activity_questionnaire_list)
public class QuestionnaireListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login there is no user id to pass to the fragment, so the screen closes before
        // any setup runs.
        if (!isLogin()) {
            finish();
            return;
        }
        baseInit();
        FragmentUtil.show(this, R.id.fl_container_list, QuestionnaireListFragment.newInstance(getUserInfoVo().getUserId()));

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("问卷调查");
        setBtnBack();
    }
}
