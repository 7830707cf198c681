package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent's log from a friend's growth show (tag 3): counted as typed, kept in the growth file by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WriteLogActivityTest {

    @Test
    public void aLogIsCountedAndKept() {
        OldScreens.login("13800000001", "parent123");
        WriteLogActivity a = OldScreens.open(WriteLogActivity.class, new Intent().putExtra("tag", 3).putExtra("clsId", "11"));
        a.<EditText>findViewById(R.id.edit_talk_content).setText("今天学会了系鞋带");
        assertEquals("992/1000", ((TextView) a.findViewById(R.id.limit_number)).getText().toString());
        a.findViewById(R.id.view_title_img_right).performClick();
        waitFor(() -> server.BackendServer.db().getJSONArray("oldGrowths") != null && a.isFinishing());
        JSONObject kept = (JSONObject) server.BackendServer.db().getJSONArray("oldGrowths").get(0);
        assertEquals("今天学会了系鞋带", kept.getString("wkContent"));
        assertEquals("11", kept.getString("clsId"));
    }
}
