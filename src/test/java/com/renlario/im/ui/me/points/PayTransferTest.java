/*
 * Covers the pay-password and withdrawal screens against a backend started for each test, with the
 * parent logged in. The helpers read the backend's stored points record and SMS codes directly, so
 * typed values can be checked against what the server kept. The first test shows the order the app
 * requires: with no pay password yet, the withdrawal entry opens password setup by SMS code. Only
 * after that setup succeeds does the same entry open the transfer screen. Password screens are
 * chained, with each one built from the intent the previous one started: first entry, then
 * confirmation.
 */
package com.renlario.im.ui.me.points;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.MeActivityTest.loginAs;
import static com.renlario.im.ui.me.points.ExchangeTest.next;
import static com.renlario.im.ui.me.points.PointsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.me.points.paytransfer.AliAccountHisListActivity;
import com.renlario.im.ui.me.points.paytransfer.PayPasswordActivity;
import com.renlario.im.ui.me.points.paytransfer.PayPasswordFindActivity;
import com.renlario.im.ui.me.points.paytransfer.PaySetActivity;
import com.renlario.im.ui.me.points.paytransfer.TransferActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTransferTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
        loginAs("13800000001", "parent123");
    }

    /**
     * The change-password test relies on a put into this record changing what the server later
     * checks against.
     */
    static JSONObject points() {
        return server.BackendServer.db().getJSONArray("points").getJSONObject(0);
    }

    /** Asks for an SMS code with the screen's button and reads it from the stand-in. */
    static String smsCode(Activity a) {
        a.findViewById(R.id.code_btn).performClick();
        // Waits for the toast the screen shows once the code is sent, so the code has been stored
        // before it is read below.
        waitFor(() -> "短信已下发,请注意查收!".equals(ShadowToast.getTextOfLatestToast()));
        return server.BackendServer.db().getJSONObject("smsCodes").getString("13800000001");
    }

    /** Types a pay password into a PayPasswordActivity built from the intent; answers the screen. */
    static PayPasswordActivity typePwd(Intent i, String pwd) {
        // No button is pressed after typing. The tests expect the next intent or toast to follow
        // from the typed text alone.
        PayPasswordActivity a = Robolectric.buildActivity(PayPasswordActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.password_editText)).setText(pwd);
        return a;
    }

    @Test
    public void payPasswordSetBySmsCodeThenTransferToAlipay() {
        PointsActivity points = Robolectric.buildActivity(PointsActivity.class).setup().get();
        points.findViewById(R.id.mepoints_tx_layout).performClick();
        Intent set = next(points);
        // With no pay password stored, the withdrawal entry opens the SMS-code password screen
        // instead of the transfer screen.
        assertEquals(PayPasswordFindActivity.class.getName(), set.getComponent().getClassName());
        PayPasswordFindActivity find = Robolectric.buildActivity(PayPasswordFindActivity.class, set).setup().get();
        ((EditText) find.findViewById(R.id.code)).setText(smsCode(find));
        find.findViewById(R.id.ok).performClick();
        PayPasswordActivity first = typePwd(next(find), "135790");
        // The second screen confirms the first; both entries must match for the password to be
        // saved.
        PayPasswordActivity again = typePwd(shadowOf(first).getNextStartedActivity(), "135790");
        waitFor(again::isFinishing);
        assertEquals("支付密码设置成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("135790", points().getString("payPwd"));

        points.findViewById(R.id.mepoints_tx_layout).performClick();
        TransferActivity tr = Robolectric.buildActivity(TransferActivity.class, next(points)).setup().get();
        assertEquals("300", text(tr, R.id.points));
        assertEquals("wangli@example.com", text(tr, R.id.account));
        ((EditText) tr.findViewById(R.id.tx_points)).setText("400");
        tr.findViewById(R.id.ok).performClick();
        assertEquals("超过可提现积分(300分)", ShadowToast.getTextOfLatestToast());
        ((EditText) tr.findViewById(R.id.tx_points)).setText("3000000000");
        tr.findViewById(R.id.ok).performClick();
        assertEquals("请输入正确的提现积分!", ShadowToast.getTextOfLatestToast());
        ((EditText) tr.findViewById(R.id.tx_points)).setText("200");
        ((EditText) tr.findViewById(R.id.code)).setText(smsCode(tr));
        tr.findViewById(R.id.ok).performClick();
        // A valid amount with its SMS code opens a pay-password dialog. A wrong password leaves
        // the dialog open with an error toast, and the right one submits the withdrawal.
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.password_editText)).setText("111111");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) pay.findViewById(R.id.password_editText)).setText("135790");
        waitFor(tr::isFinishing);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // The 300 transferable points less the 200 withdrawn leave the 100 usable asserted here.
        assertEquals(100, points().getIntValue("useableMoneyCredits"));
        assertEquals(400, points().getIntValue("freezeMoneyCredits"));
    }

    @Test
    public void payPasswordChangedAfterOldOneChecked() {
        // Stores a known current password so the change flow has one to check the typed old
        // password against.
        points().put("payPwd", "135790");
        PaySetActivity set = Robolectric.buildActivity(PaySetActivity.class).setup().get();
        set.findViewById(R.id.editpaypassword_layout).performClick();
        Intent check = shadowOf(set).getNextStartedActivity();
        // With a wrong old password, only the error toast follows. The same intent is then used to
        // build a fresh screen for the right password.
        typePwd(check, "000000");
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        PayPasswordActivity old = typePwd(check, "135790");
        PayPasswordActivity pwd = typePwd(next(old), "246800");
        // A mismatched confirmation shows its toast at once. Correcting the text on the same
        // screen then saves the new password.
        PayPasswordActivity confirm = typePwd(shadowOf(pwd).getNextStartedActivity(), "246801");
        assertEquals("您输入的两次密码不一致!", ShadowToast.getTextOfLatestToast());
        ((EditText) confirm.findViewById(R.id.password_editText)).setText("246800");
        waitFor(confirm::isFinishing);
        assertEquals("246800", points().getString("payPwd"));
    }

    @Test
    public void alipayAccountsListedAndOneDeleted() {
        PaySetActivity set = Robolectric.buildActivity(PaySetActivity.class).setup().get();
        set.findViewById(R.id.accountmanagement_layout).performClick();
        AliAccountHisListActivity his = Robolectric.buildActivity(AliAccountHisListActivity.class, next(set)).setup().get();
        ListView lv = (ListView) his.findViewById(R.id.listView);
        // The first data row follows any header views.
        int pos = lv.getHeaderViewsCount();
        android.view.View row = lv.getAdapter().getView(pos, null, lv);
        assertEquals("王丽(支付宝)", ((android.widget.TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.delete).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until only headers and footers remain, meaning the single account's row is gone.
        // The backend's account array must then be empty too.
        waitFor(() -> lv.getAdapter().getCount() == pos + lv.getFooterViewsCount());
        assertEquals(0, server.BackendServer.db().getJSONArray("aliAccounts").size());
    }
}
