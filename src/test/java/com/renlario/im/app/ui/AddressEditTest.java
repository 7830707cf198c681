/*
 * Opens the old address and invoice edit screens with a GeneralAddressVo as the "data" extra,
 * checks that the fields are filled from it, then saves an edit or deletes the entry. Each action
 * is an asynchronous request, so the test waits for its toast and then looks up the entry by
 * address_id in BackendServer's "oldUseAddrs".
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.vo.GeneralAddressVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Editing one of the addresses (GeneralAddressActivity's row) and deleting an invoice title (GeneralInvoiceActivity's row): kept by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddressEditTest {

    /**
     * Both screens read this object, so an invoice title travels in the address field; the first
     * assert of each test shows that it was filled in.
     */
    private static GeneralAddressVo row(String id, String address) {
        GeneralAddressVo vo = new GeneralAddressVo();
        vo.setAddress_id(id);
        vo.setAddress(address);
        vo.setName("王丽");
        vo.setPhone("13800000001");
        vo.setPostcode("100001");
        vo.setType("1");
        return vo;
    }

    /**
     * Returns null when no entry has the id, which is what the deletion test asserts.
     */
    private static JSONObject kept(String id) {
        for (Object o : server.BackendServer.db().getJSONArray("oldUseAddrs")) if (id.equals(((JSONObject) o).getString("address_id"))) return (JSONObject) o;
        return null;
    }

    @Test
    public void anEditedAddressIsKept() {
        OldScreens.login("13800000001", "parent123");
        UpdateAddGeneralAddressActivity a = OldScreens.open(UpdateAddGeneralAddressActivity.class, new Intent().putExtra("data", row("31", "阳光路8号3栋201")));
        EditText address = a.findViewById(R.id.add_address);
        assertEquals("阳光路8号3栋201", address.getText().toString());
        address.setText("阳光路9号");
        // title_right saves the edit; the stored address changes only once the "修改成功" toast has
        // shown.
        a.findViewById(R.id.title_right).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("阳光路9号", kept("31").getString("address"));
    }

    @Test
    public void aDeletedInvoiceTitleIsGone() {
        OldScreens.login("13800000001", "parent123");
        // Entry 32 is an invoice title, yet it sits in the same "oldUseAddrs" array as the
        // addresses.
        UpdateGeneralInvoiceActivity a = OldScreens.open(UpdateGeneralInvoiceActivity.class, new Intent().putExtra("data", row("32", "阳光幼儿园家长王丽")));
        assertEquals("阳光幼儿园家长王丽", a.<EditText>findViewById(R.id.edit_invoice).getText().toString());
        a.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, kept("32"));
    }
}
