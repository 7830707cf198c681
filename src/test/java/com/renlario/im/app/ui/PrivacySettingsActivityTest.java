/*
 * Turns off the teaching push switch as a teacher and waits for the success toast. It then checks
 * the record the test backend stored and opens the screen again to see the switch start off.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.torvalio.widget.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Turning the teaching push off: sent to the stand-in, kept on the device, shown off next time. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsActivityTest {

    @Test
    public void teachingPushTurnedOffStaysOff() {
        OldScreens.login("13800000002", "teacher123");
        SwitchView teach = OldScreens.open(PrivacySettingsActivity.class).findViewById(R.id.switchview_teach_info);
        // The switch must start on, so the single click below is known to turn it off.
        assertTrue(teach.getSwitchStatus());
        teach.performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject kept = server.BackendServer.db().getJSONArray("oldPrivacy").getJSONObject(0);
        assertEquals("5", kept.getString("typeid"));
        // The stored flag is "1" while the switch is off, so this value does not mean on.
        assertEquals("1", kept.getString("switch"));
        SwitchView again = OldScreens.open(PrivacySettingsActivity.class).findViewById(R.id.switchview_teach_info);
        // A fresh screen must read the saved state back rather than fall back to on.
        assertFalse(again.getSwitchStatus());
    }
}
