/*
 * Runs the camera monitor flow against the test backend. The headmaster reaches the target screen
 * through a row's menu and saves one ticked child, then the parent logs in and opens that camera
 * live. After the test writes a zero left value into the backend's monitorWatch entry for that
 * user, the next tap raises the used-up dialog. That dialog leads through the package list to a
 * payment that fails and leaves an unpaid order. A second test uses the same menu to change the
 * opening dates and reads the saved monitor record back from the backend store.
 */
package com.renlario.im.ui.home.monitor;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.points.ExchangeTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.ui.me.charge.ChargeActivity;
import com.renlario.im.ui.me.charge.ChargeDetailActivity;
import com.renlario.im.vo.exlv.AbsGroupVo;
import com.renlario.im.vo.home.monitor.SetTargetVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Monitors: the headmaster lets a child's parents watch the class camera; the parent then opens it live, and once the free time is used up finds its package through 前往开通. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Looks up the row whose tv_name shows name. Callers poll it because the list fills after its
     * request returns, and treat a null result as not loaded yet.
     */
    static View row(RecyclerView rv, String name) {
        return TestSupport.row(rv, R.id.tv_name, name);
    }

    /**
     * Builds the list activity and runs it through setup() with the given intent, so the parent's
     * case can carry the studentVo extra.
     */
    static MonitorListActivity open(Intent intent) {
        return Robolectric.buildActivity(MonitorListActivity.class, intent).setup().get();
    }

    @Test
    public void headmasterLetsTheParentWatch() {
        Activity login = LoginActivityTest.login("13800000003", "head123");
        waitFor(login::isFinishing);
        MonitorListActivity list = open(new Intent(login, MonitorListActivity.class));
        RecyclerView rv = list.findViewById(R.id.xrv);
        waitFor(() -> row(rv, "大一班教室") != null);
        row(rv, "大一班教室").findViewById(R.id.view_menu).performClick();
        // The row menu is added to the activity's fragment manager. The test waits until a
        // fragment exists and takes the first one.
        waitFor(() -> !list.getSupportFragmentManager().getFragments().isEmpty());
        Fragment menu = list.getSupportFragmentManager().getFragments().get(0);
        assertEquals("大一班教室", ((TextView) menu.getView().findViewById(R.id.tv_title)).getText().toString());
        menu.getView().findViewById(R.id.view_item_user_setting).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent next = shadowOf(list).getNextStartedActivity();
        SetTargetVo targets = (SetTargetVo) next.getSerializableExtra(MonitorListActivity.KEY_SET_TARGET_VO);
        AbsGroupVo.AbsChildVo child = targets.getParentMap().get(0).getChildList().get(0); // 大一班's 王小明, as the user ticks him
        assertEquals("王小明", child.getChildName());
        child.setSelect(true);
        // The ticked selection lives on the deserialized object, so it is written back into the
        // same intent. The SetTargetActivity built from that intent then starts with the child
        // already selected.
        next.putExtra(MonitorListActivity.KEY_SET_TARGET_VO, targets);
        SetTargetActivity set = Robolectric.buildActivity(SetTargetActivity.class, next).setup().get();
        set.findViewById(R.id.title_right).performClick();
        // Clicking title_right saves, and waiting for the screen to finish ensures the save is
        // done before the parent logs in.
        waitFor(set::isFinishing);

        login = LoginActivityTest.login("13800000001", "parent123");
        waitFor(login::isFinishing);
        // Audio, camera and storage permissions are granted to the application before the parent
        // opens any camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MonitorListActivity mine = open(new Intent(login, MonitorListActivity.class)
                .putExtra("studentVo", ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getStudentList().get(0)));
        RecyclerView cams = mine.findViewById(R.id.xrv);
        waitFor(() -> row(cams, "大一班教室") != null);
        row(cams, "大一班教室").performClick();
        waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        MonitorDetailActivity live = Robolectric.buildActivity(MonitorDetailActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        waitFor(() -> "大一班教室".equals(((TextView) live.findViewById(R.id.title)).getText().toString()));
        // The live screen is left before the quota is edited, so the next tap on the list is a new
        // open.
        live.onBackPressed();

        // The free minutes watched up, the camera offers 前往开通: the monitor package sent for as SPJK opens, ticked and paid it stays unpaid.
        String me = ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getUserId();
        // The quota sits in the backend store under the user id. Writing 0 there makes the next
        // open find no free time left.
        server.BackendServer.db().getJSONObject("monitorWatch").getJSONObject(me).put("left", 0);
        row(cams, "大一班教室").performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "免费观看时长已用完，需开通后方可使用".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The negative button is the one that leads on to the packages. next(mine) then supplies
        // the intent that the list started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ChargeActivity packages = Robolectric.buildActivity(ChargeActivity.class, next(mine)).setup().get();
        ChargeDetailActivity pay = Robolectric.buildActivity(ChargeDetailActivity.class, next(packages)).setup().get();
        assertEquals("家园直播详情", ((TextView) pay.findViewById(R.id.tag_title)).getText().toString());
        // The package detail shows its price with two decimals and the yuan sign.
        assertEquals("¥120.00", ((TextView) pay.findViewById(R.id.detail_price)).getText().toString());
        ((CheckBox) pay.findViewById(R.id.selete_img)).setChecked(true);
        pay.findViewById(R.id.purchase_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zfb_layout).performClick();
        // Choosing zfb_layout in the payment dialog ends with the failure toast, and the order is
        // still recorded.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        com.alibaba.fastjson.JSONArray orders = server.BackendServer.db().getJSONArray("orders");
        // The newest order is the last entry of the backend's orders array.
        com.alibaba.fastjson.JSONObject order = orders.getJSONObject(orders.size() - 1);
        assertEquals("1 101 1", order.getString("chargeId") + " " + order.getString("studentId") + " " + order.getString("orderStatus")); // 家园直播 for 王小明, unpaid
        // The pay screen stays open after the failed payment.
        assertFalse(pay.isFinishing());
    }

    /** The headmaster changes the camera's opening dates from the list's menu; the saved range is kept. */
    @Test
    public void headmasterSetsTheOpeningTime() {
        Activity login = LoginActivityTest.login("13800000003", "head123");
        waitFor(login::isFinishing);
        MonitorListActivity list = open(new Intent(login, MonitorListActivity.class));
        RecyclerView rv = list.findViewById(R.id.xrv);
        waitFor(() -> row(rv, "大一班教室") != null);
        row(rv, "大一班教室").findViewById(R.id.view_menu).performClick();
        waitFor(() -> !list.getSupportFragmentManager().getFragments().isEmpty());
        list.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.view_item_time_setting).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        MonitorTimeSetActivity set = Robolectric.buildActivity(MonitorTimeSetActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Before any edit, the screen shows the stored morning end time and afternoon start time
        // of the first camera.
        assertEquals("11:59", ((TextView) set.findViewById(R.id.timeEnd_textview)).getText().toString());
        assertEquals("12:00", ((TextView) set.findViewById(R.id.tv_time_start_2)).getText().toString());
        ((TextView) set.findViewById(R.id.dateEnd_textview)).setText("2030-06-30");
        set.findViewById(R.id.title_right).performClick();
        waitFor(set::isFinishing);
        // The first monitors entry is the camera edited here. Besides the new end date, timeEnd2
        // keeps its stored value.
        com.alibaba.fastjson.JSONObject kept = server.BackendServer.db().getJSONArray("monitors").getJSONObject(0);
        assertEquals("2030-06-30", kept.getString("dateEnd"));
        assertEquals("23:59:59", kept.getString("timeEnd2"));
    }
}
