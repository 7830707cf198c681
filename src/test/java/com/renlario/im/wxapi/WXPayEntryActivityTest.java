/*
 * Checks that WXPayEntryActivity turns a WeChat pay response into a broadcast and finishes. A user
 * cancel shows a failure toast and broadcasts data false; ERR_OK broadcasts data true. Broadcasts
 * accumulate on the application shadow within the test, so index 0 is the cancel's and index 1 the
 * success's.
 */
package com.renlario.im.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Test
    public void payResultIsPassedOnAsBroadcastAndCancelShowsFailure() {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancel);
        assertTrue(entry.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("intent.action.ACTION_MESSAGE_WEIXINPAY", sent.getAction());
        // The default of true means this passes only if the extra was actually set to false.
        assertFalse(sent.getBooleanExtra("data", true));

        WXPayEntryActivity ok = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        ok.onResp(paid);
        // Here the default is false, so only an explicit true passes.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1).getBooleanExtra("data", false));
    }
}
