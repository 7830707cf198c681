package com.renlario.im.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.renlario.im.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows a notice as text: the "title" extra in the title bar, the "content" extra below. Opened
 * for notices that carry no page url.
 */
@ContentView(R.layout.activity_content_detail)
public class ContentDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_content_detail)
    private TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInit();
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        setTitleContent(title == null ? "" : title);
        mTvContent.setText(content == null ? "" : content);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setBtnBack();
    }
}
