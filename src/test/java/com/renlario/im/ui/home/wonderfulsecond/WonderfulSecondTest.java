package com.renlario.im.ui.home.wonderfulsecond;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Wonderful seconds: a parent opens a video of the child's class from the list and comments on it. */
@RunWith(RobolectricTestRunner.class)
public class WonderfulSecondTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void parentCommentsOnAVideo() {
        Activity login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        Intent intent = new Intent(login, WdfSecListActivity.class)
                .putExtra("studentVo", ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getStudentList().get(0));
        WdfSecListActivity videos = Robolectric.buildActivity(WdfSecListActivity.class, intent).setup().get();
        assertEquals(View.GONE, videos.findViewById(R.id.iv_wdfsec_record).getVisibility()); // only teachers record
        ListView lv = videos.findViewById(R.id.xlv_wdfsec);
        waitFor(() -> lv.getAdapter().getCount() > 2);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("户外活动：老鹰捉小鸡", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();
        WonderfulSecondDetailActivity detail = Robolectric.buildActivity(WonderfulSecondDetailActivity.class, shadowOf(videos).getNextStartedActivity()).setup().get();
        TextView desc = detail.findViewById(R.id.tv_desc);
        waitFor(() -> desc.getText().length() > 0);
        assertEquals("大一班的孩子们在操场上做游戏", desc.getText().toString());
        ((EditText) detail.findViewById(R.id.album_comment_content_et)).setText("宝贝跑得真快");
        detail.findViewById(R.id.album_comment_send_btn).performClick();
        ListView comments = detail.findViewById(R.id.comment_list);
        waitFor(() -> comments.getAdapter().getCount() == 1);
        JSONObject kept = server.BackendServer.db().getJSONArray("wonders").getJSONObject(0).getJSONArray("comments").getJSONObject(0);
        assertEquals("宝贝跑得真快", kept.getString("content"));
        assertEquals("1001", kept.getString("userId"));
    }
}
