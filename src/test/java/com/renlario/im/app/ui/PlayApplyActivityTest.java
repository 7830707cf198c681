package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.vo.TogetherPlayVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A parent signs up for a free activity (the "activityVo" its detail screen passes): kept, screen done. */
@RunWith(RobolectricTestRunner.class)
public class PlayApplyActivityTest {

    @Test
    public void signUpIsKept() {
        OldScreens.login("13800000001", "parent123");
        TogetherPlayVo vo = new TogetherPlayVo();
        vo.setActivityId("51");
        vo.setActivityName("亲子春游");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayApplyActivity.class).putExtra("activityVo", vo);
        PlayApplyActivity a = OldScreens.open(PlayApplyActivity.class, intent);
        a.findViewById(R.id.title_right).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.userName)).setText("王丽");
        ((EditText) a.findViewById(R.id.counts)).setText("2");
        ((EditText) a.findViewById(R.id.phone)).setText("13800000001");
        a.findViewById(R.id.title_right).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONObject kept = server.BackendServer.db().getJSONArray("oldApplies").getJSONObject(0);
        assertEquals("51", kept.getString("activityId"));
        assertEquals("2", kept.getString("vcount"));
    }
}
