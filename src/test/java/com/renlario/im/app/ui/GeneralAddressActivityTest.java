/*
 * Signs in as a parent before each test, then drives the address and invoice lists and their add
 * and edit forms. Each form is opened from the intent the list started, filled and saved. The test
 * then waits for the form to finish, hands RESULT_OK back to the list through receiveResult, and
 * waits for the list to show the new rows. Default state is read from the phone column, where the
 * default row's number carries a suffix.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.renlario.im.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent's usual addresses (stype 1) and invoice titles (stype 2), listed from the stand-in; a new default one of a kind is the only default of it. */
@RunWith(RobolectricTestRunner.class)
public class GeneralAddressActivityTest {

    @Before
    public void setUp() {
        OldScreens.login("13800000001", "parent123");
    }

    @Test
    public void addressesAndInvoicesListTheirOwnKind() {
        ListView addresses = OldScreens.open(GeneralAddressActivity.class).findViewById(R.id.listView);
        assertEquals(1, OldScreens.rows(addresses));
        assertEquals("阳光路8号3栋201", OldScreens.text(addresses, 0, R.id.general_address));
        ListView invoices = OldScreens.open(GeneralInvoiceActivity.class).findViewById(R.id.listView);
        assertEquals(1, OldScreens.rows(invoices));
        assertEquals("阳光幼儿园家长王丽( 默认发票抬头)", OldScreens.text(invoices, 0, R.id.invoice_name));
    }

    @Test
    public void aNewDefaultAddressIsTheOnlyDefault() {
        GeneralAddressActivity list = OldScreens.open(GeneralAddressActivity.class);
        ListView rows = list.findViewById(R.id.listView);
        // Starts from one address that is already the default; each row's phone is followed by
        // "|".
        waitFor(() -> "13800000001( 默认地址)|".equals(OldScreens.texts(rows, R.id.general_phone)));
        // With one address, adapter position 1 is the add row; its view is inflated and clicked
        // directly.
        rows.getAdapter().getView(1, null, rows).performClick(); // the add row
        Intent add = shadowOf(list).getNextStartedActivity();
        AddGeneralAddressActivity a = OldScreens.open(AddGeneralAddressActivity.class, add);
        ((EditText) a.findViewById(R.id.add_receiver)).setText("王强");
        ((EditText) a.findViewById(R.id.add_phone)).setText("13900000002");
        ((EditText) a.findViewById(R.id.add_address)).setText("月光路1号");
        ((EditText) a.findViewById(R.id.add_code)).setText("100002");
        // Marks the new address as the default before it is saved with the title button.
        a.findViewById(R.id.btn_defaul_address).performClick();
        a.findViewById(R.id.title_right).performClick();
        waitFor(a::isFinishing);
        // The list receives RESULT_OK for the add intent, as if the form had returned to it.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        // Now there are two rows, and the suffix has moved to the new one: the first address lost
        // its default.
        waitFor(() -> "13800000001|13900000002( 默认地址)|".equals(OldScreens.texts(rows, R.id.general_phone)));

        // The first position after the header views is the first address.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0); // the first address made default again
        Intent edit = shadowOf(list).getNextStartedActivity();
        UpdateAddGeneralAddressActivity u = OldScreens.open(UpdateAddGeneralAddressActivity.class, edit);
        // Only the default button is clicked on the edit form; the other fields stay as they were.
        u.findViewById(R.id.btn_defaul_address).performClick();
        u.findViewById(R.id.title_right).performClick();
        waitFor(u::isFinishing);
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
        // The default is back on the first address and gone from the second.
        waitFor(() -> "13800000001( 默认地址)|13900000002|".equals(OldScreens.texts(rows, R.id.general_phone)));
        OldScreens.waitShows(OldScreens.open(GeneralInvoiceActivity.class), "( 默认发票抬头)"); // another kind keeps its default
    }
}
