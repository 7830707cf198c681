/*
 * Follows PublicServiceActivity's "添加" to AddChannelActivity, which lists the two channels from
 * BackendServer, and subscribes the second one. Confirming the PromptDialog finishes the screen
 * with the chosen InfomationInfoVo as its "data" result and stores typeId "2" in "oldSubscribes".
 * OldScreens.open starts each screen, and the second one gets the intent the first one started.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.vo.InfomationInfoVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** Subscribing a news channel from the services' 添加: the channels from the stand-in, one confirmed, kept and handed back to PublicServiceActivity. */
@RunWith(RobolectricTestRunner.class)
public class AddChannelTest {

    @Test
    public void parentSubscribesAChannel() {
        OldScreens.login("13800000001", "parent123");
        PublicServiceActivity services = OldScreens.open(PublicServiceActivity.class);
        TextView add = services.findViewById(R.id.title_left);
        // A hidden button compares as "" and so fails, even when it holds the right text.
        assertEquals("添加", add.isShown() ? add.getText().toString() : "");
        add.performClick();
        AddChannelActivity a = OldScreens.open(AddChannelActivity.class, shadowOf(services).getNextStartedActivity());
        ListView list = a.findViewById(R.id.information_lstvw);
        assertEquals(2, OldScreens.rows(list));
        assertEquals("健康饮食", OldScreens.text(list, 1, R.id.information_item_text));

        // Position 1 is the row "健康饮食"; its typeId is "2", as the last two asserts expect.
        list.performItemClick(null, 1, 1);
        ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        // The subscription request is asynchronous, and the screen finishes only after its answer,
        // so the result intent is read after this wait.
        waitFor(a::isFinishing);
        assertEquals("2", ((InfomationInfoVo) shadowOf(a).getResultIntent().getSerializableExtra("data")).getTypeId());
        assertEquals("2", BackendServer.db().getJSONArray("oldSubscribes").getJSONObject(0).getString("typeId"));
    }
}
