/*
 * Signs in as a headmaster and opens the writing screen with GovType "3". The title button is
 * clicked twice. The first click, with an empty body, must only show a toast. The second, with
 * text, must finish the screen, leaving the text as topic and 3 as infoType in the last entry of
 * oldNotices.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A headmaster writes a government notice (GovCatActivity's "3"): sent, kept by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GovWriteActivityTest {

    @Test
    public void headmasterSendsTheNotice() {
        OldScreens.login("13800000003", "head123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GovWriteActivity.class).putExtra("GovType", "3");
        GovWriteActivity a = OldScreens.open(GovWriteActivity.class, intent);
        // First send, with nothing typed.
        a.findViewById(R.id.title_right).performClick();
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edit_talk_content)).setText("明天停电一天");
        a.findViewById(R.id.title_right).performClick();
        waitFor(a::isFinishing);
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        // Takes the last entry, since the array may already hold earlier notices.
        JSONObject kept = (JSONObject) server.BackendServer.db().getJSONArray("oldNotices").get(server.BackendServer.db().getJSONArray("oldNotices").size() - 1);
        assertEquals("明天停电一天", kept.getString("topic"));
        // The string extra "3" comes back as the integer infoType 3.
        assertEquals(3, kept.getIntValue("infoType"));
    }
}
