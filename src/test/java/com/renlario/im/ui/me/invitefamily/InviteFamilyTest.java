/*
 * Opens the family list from the me screen and checks it holds only the parent herself, so
 * unbinding is refused with a toast. It then invites a new member through the relationship and
 * invite screens. A phone with too few digits is refused. A dashed eleven-digit number is accepted
 * and the account screen shows the initial password. After the list gets the result, the new
 * member is listed and can log in. The server's data is reset after the test.
 */
package com.renlario.im.ui.me.invitefamily;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.ui.me.MeActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.ui.me.MeActivity;
import com.renlario.im.vo.me.invitefamily.FamilyListVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteFamilyTest {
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
     * The last grid item is the invite cell, so it is skipped; each member is the speak name
     * followed by its self flag and invite status, as in 妈妈11.
     */
    static List<String> members(GridView grid) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
            FamilyListVo vo = (FamilyListVo) grid.getAdapter().getItem(i);
            r.add(vo.getSpeakName() + vo.getIsMyself() + vo.getInviteStatus());
        }
        return r;
    }

    @Test
    public void invitedFamilyMemberGetsAnAccountAndIsListed() {
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        me.findViewById(R.id.me_invite_layout).performClick();
        FamilyListActivity list = Robolectric.buildActivity(FamilyListActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.gridView);
        // The logged-in parent is listed as herself with invite status 1.
        waitFor(() -> members(grid).contains("妈妈11"));
        list.findViewById(R.id.title_right).performClick();
        assertEquals("没有家人可以解绑", ShadowToast.getTextOfLatestToast());

        // The invite button sits in the last grid cell.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.btn_invite).performClick();
        Intent sel = shadowOf(list).getNextStartedActivityForResult().intent;
        SelRelshipActivity rel = Robolectric.buildActivity(SelRelshipActivity.class, sel).setup().get();
        GridView rels = (GridView) rel.findViewById(R.id.gridView);
        // The first relationship is the one the invite screen's title then names.
        rels.getAdapter().getView(0, null, rels).performClick();
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, shadowOf(rel).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("邀请爸爸的家人", ((TextView) invite.findViewById(R.id.tv_invite)).getText().toString());
        ((EditText) invite.findViewById(R.id.et_phone)).setText("139 0000 888");
        invite.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) invite.findViewById(R.id.et_phone)).setText("139-0000-8888");
        invite.findViewById(R.id.btn_send).performClick();
        waitFor(invite::isFinishing);
        // Finishing, the invite screen starts the screen showing the new account.
        FamilyActivity family = Robolectric.buildActivity(FamilyActivity.class, shadowOf(invite).getNextStartedActivity()).setup().get();
        assertEquals("初始密码 888888", ((TextView) family.findViewById(R.id.tv_account_pwd)).getText().toString());

        // The list gets the relationship screen's result by hand and reloads.
        shadowOf(list).receiveResult(sel, Activity.RESULT_OK, null);
        // The new member appears as not self, with invite status 0.
        waitFor(() -> members(grid).contains("爸爸00"));
        loginAs("13900008888", "888888");
    }
}
