/*
 * Opens the address list from the profile and adds an address through the detail screen and its
 * cascading region pickers. The test checks that the city picker is refused before a province is
 * chosen. It also checks that a five-digit zip code is refused. The new address must then be
 * listed after the existing one. Helpers collect the names in the list and press a dialog button
 * found by its text. The server's data is reset after the test.
 */
package com.renlario.im.ui.me.info.addr;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.MeActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.me.info.MeUserInfoActivity;
import com.renlario.im.vo.me.points.addr.AddrListVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
        loginAs("13800000001", "parent123");
    }

    @After
    public void tearDown() {
        server.BackendServer.reset();
    }

    /**
     * Keeps only adapter items that are addresses, so header and footer items are skipped.
     */
    static List<String> names(ListView list) {
        List<String> r = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) if (a.getItem(i) instanceof AddrListVo) r.add(((AddrListVo) a.getItem(i)).getTrueName());
        return r;
    }

    /** Taps a region field and picks the first region the picker shows. */
    static void pickFirst(Activity a, int id) {
        // The dialog shown before the tap, so the wait only accepts a newer one.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(id).performClick();
        // The condition does the clicking: it is true only once a new dialog is showing and its
        // confirm button was found and clicked.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
    }

    static boolean click(View v, String text) {
        // Depth-first search: returns the click result of the first text view whose text equals
        // the given text exactly; false when none is found.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void addressAddedWithRegionPickerIsListed() {
        MeUserInfoActivity info = Robolectric.buildActivity(MeUserInfoActivity.class).setup().get();
        info.findViewById(R.id.tv_shipping_addr).performClick();
        MgAddrListActivity list = Robolectric.buildActivity(MgAddrListActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.xlv);
        // The list loads asynchronously; the existing address must be there before adding.
        waitFor(() -> names(lv).contains("王丽"));

        list.findViewById(R.id.tv_header_addr).performClick();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        AddrDetailActivity detail = Robolectric.buildActivity(AddrDetailActivity.class, add).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.tv_del_addr).getVisibility()); // nothing to delete yet
        ((EditText) detail.findViewById(R.id.et_shipping_name)).setText("李强");
        ((EditText) detail.findViewById(R.id.et_shipping_phone)).setText("13911112222");
        // Choosing a city before a province is refused with a toast.
        detail.findViewById(R.id.tv_sel_city).performClick();
        assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
        // Each picker depends on the level above, so province, city and area are picked in that
        // order.
        pickFirst(detail, R.id.tv_sel_province);
        pickFirst(detail, R.id.tv_sel_city);
        pickFirst(detail, R.id.tv_sel_area);
        // Taking the first entry at each level ends at this area.
        assertEquals("朝阳区", ((TextView) detail.findViewById(R.id.tv_sel_area)).getText().toString());
        ((EditText) detail.findViewById(R.id.et_shipping_addr)).setText("建国路100号");
        ((EditText) detail.findViewById(R.id.et_zip_code)).setText("10002");
        detail.findViewById(R.id.btn_save_addr).performClick();
        // Five digits are refused; the six-digit code below is accepted.
        assertEquals("请输入6位邮政编码", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.et_zip_code)).setText("100022");
        detail.findViewById(R.id.btn_save_addr).performClick();
        waitFor(detail::isFinishing);

        // The list is handed a success result with no data, which makes it load again.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> names(lv).contains("李强"));
        // The new address is listed after the one that was already there.
        assertTrue(names(lv).indexOf("王丽") < names(lv).indexOf("李强"));
    }
}
