/*
 * Tests a parent's view of a child's card and family page for child 101 after logging in. It
 * checks that the child and the parent are shown in their grids. It then binds a card through the
 * dialog that the child's cell opens, trying three numbers: one refused before sending, one the
 * server reports as already bound, and one that is stored. Each bind opens the dialog anew through
 * bind.
 */
package com.renlario.im.ui.me;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.MeActivityTest.loginAs;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.renlario.im.R;
import com.renlario.im.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MePhotoTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
        // Every test here runs as the parent, so the login happens before each test.
        loginAs("13800000001", "parent123");
    }

    /** Binds a card number from the card dialog of the child's grid cell. */
    static void bind(MePhotoActivity a, View cell, String card) {
        // The child's cell opens the card dialog as a DialogFragment.
        cell.findViewById(R.id.tv_binding_card).performClick();
        // The fragment transaction runs only when the main looper is idled, so without this the
        // dialog would not be in the fragment manager yet.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dialog is taken as fragment 0, so this relies on it being the first fragment the
        // manager holds.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().getFragments().get(0);
        ((EditText) f.getDialog().findViewById(R.id.edit)).setText(card);
        // The positive button sends the number entered in the dialog's edit field.
        f.getDialog().findViewById(R.id.tv_positive).performClick();
    }

    @Test
    public void childAndParentsShownAndACardBound() {
        MePhotoActivity a = Robolectric.buildActivity(MePhotoActivity.class,
                MePhotoActivity.getStartIntent(RuntimeEnvironment.getApplication(), "101")).setup().get();
        GridView children = (GridView) a.findViewById(R.id.children_view), parents = (GridView) a.findViewById(R.id.parent_view);
        // The adapter is set only when the data arrives, so the wait checks for null before
        // counting.
        waitFor(() -> children.getAdapter() != null && children.getAdapter().getCount() == 1);
        // A null convertView makes the adapter build a fresh cell for the first child.
        View child = children.getAdapter().getView(0, null, children);
        assertEquals("王小明", ((TextView) child.findViewById(R.id.tv_describe)).getText().toString());
        assertEquals("妈妈", ((TextView) parents.getAdapter().getView(0, null, parents).findViewById(R.id.tv_describe)).getText().toString());

        bind(a, child, "0123");
        // The number 0123 is refused before any request is made, so its toast is checked without
        // waiting.
        assertEquals("请输入正确的卡号", ShadowToast.getTextOfLatestToast());
        bind(a, child, "A0102");
        // A0102 passes that local check but the server reports it as already bound, so this toast
        // comes asynchronously.
        waitFor(() -> "该卡号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        bind(a, child, "5566");
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful bind appends to the existing cardNo, comma separated: A0101 plus 5566 gives
        // "A0101,5566".
        assertEquals("A0101,5566", server.BackendServer.db().getJSONArray("students").getJSONObject(0).getString("cardNo"));
    }
}
