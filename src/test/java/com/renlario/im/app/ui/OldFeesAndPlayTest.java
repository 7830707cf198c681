package com.renlario.im.app.ui;

import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;

import android.content.Intent;

import com.renlario.im.vo.ContactVo;
import com.renlario.im.vo.OrderVo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent's fees (PayActivity from the stand-in, kept in the local table; PayInfoActivity with the fees chosen), a teacher's own activities (PlayListActivity with utype 2, its creator's profile from the stand-in) and a class contact to edit (EditContactActivity's "data"). */
@RunWith(RobolectricTestRunner.class)
public class OldFeesAndPlayTest {

    @Test
    public void parentSeesTheFeesToPay() {
        OldScreens.login("13800000001", "parent123");
        waitShows(open(PayActivity.class), "秋季伙食费");
        OrderVo fee = new OrderVo();
        fee.setName("秋季伙食费");
        fee.setAmount("900");
        ArrayList<OrderVo> fees = new ArrayList<>();
        fees.add(fee);
        waitShows(open(PayInfoActivity.class, new Intent().putExtra("PayInfoActivity", fees)), "合计：900.0元");
    }

    @Test
    public void teacherSeesTheActivitiesPublished() {
        OldScreens.login("13800000002", "teacher123");
        PlayListActivity list = open(PlayListActivity.class, new Intent().putExtra("utype", 2));
        waitShows(list, "亲子运动会");
        waitShows(list, "王老师");
        ContactVo parent = new ContactVo();
        parent.setTrueName("王丽");
        parent.setStuName("王小明");
        waitShows(open(EditContactActivity.class, new Intent().putExtra("data", parent)), "王丽(王小明的家长)");
    }
}
