/*
 * Robolectric tests that start the backend test server and log in the same parent before each
 * test, then walk from the me screen into settings and recommendation. The feedback test checks
 * three things in turn: padded short text is refused with a toast, the counter tracks the typed
 * length, and an accepted text shows a success dialog and becomes the first stored feedback
 * record. Each screen is built from the intent the previous screen's click recorded, so the clicks
 * must run in this order.
 */
package com.renlario.im.ui.me;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.MeActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.me.set.MeSetActivity;
import com.renlario.im.ui.me.set.TalkingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeSetTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
        loginAs("13800000001", "parent123");
    }

    @Test
    public void feedbackFromSettingsIsKept() {
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        me.findViewById(R.id.me_sz_layout).performClick();
        // The intent the click recorded is replayed into a new controller, so the settings screen
        // gets exactly the extras the me screen put in.
        MeSetActivity set = Robolectric.buildActivity(MeSetActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        set.findViewById(R.id.me_fkyj_layout).performClick();
        TalkingActivity talk = Robolectric.buildActivity(TalkingActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        EditText text = (EditText) talk.findViewById(R.id.edit_talk_content);
        // Trimmed, this text is three characters, below the six the toast asks for, so the length
        // check must count trimmed text for the refusal to happen.
        text.setText("  短一点  ");
        talk.findViewById(R.id.title_right).performClick();
        assertEquals("至少输入六位有效字符!", ShadowToast.getTextOfLatestToast());
        text.setText("希望增加接送提醒功能");
        // The ten-character text leaves 100 − 10 = 90, so the counter shows characters left out of
        // 100.
        assertEquals("90/100", ((TextView) talk.findViewById(R.id.limit_number)).getText().toString());
        talk.findViewById(R.id.title_right).performClick();
        // Submission answers asynchronously, so the test polls until the success message shows in
        // the latest alert dialog.
        waitFor(() -> "反馈成功!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Reads index 0 of the server's feedbacks array, which holds only if no feedback was
        // stored before this test.
        assertEquals("希望增加接送提醒功能", server.BackendServer.db().getJSONArray("feedbacks").getJSONObject(0).getString("content"));
    }

    @Test
    public void recommendShowsTheDownloadQrCode() {
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        me.findViewById(R.id.me_tj_layout).performClick();
        MeCommendActivity rec = Robolectric.buildActivity(MeCommendActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        // A non-null drawable shows the QR image was set on the view.
        assertNotNull(((ImageView) rec.findViewById(R.id.image)).getDrawable());
    }
}
