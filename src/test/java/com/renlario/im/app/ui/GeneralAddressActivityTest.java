package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.renlario.im.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent's usual addresses (stype 1) and invoice titles (stype 2), listed from the stand-in. */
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
}
