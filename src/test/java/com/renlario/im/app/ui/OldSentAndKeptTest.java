/*
 * Robolectric tests that each send something through an older screen and then look for it
 * elsewhere. They check the record kept in server.BackendServer.db(), and also what a reader's
 * screen shows, often after a relogin as another user. Because relogin only logs in and waits for
 * the new phone, the records sent before it are still in the store when the next user reads.
 * Several tests follow one flow across screens: a click starts an activity, and the test pulls
 * that intent off the shadow and opens it itself. Each waits on toasts, on finishing or on shown
 * text, because the replies arrive asynchronously.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.shows;
import static com.renlario.im.app.ui.OldScreens.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.BusinessApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.app.ui.teach.TeachUploadActivity;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.vo.ClassVo;
import com.renlario.im.vo.ContactVo;
import com.renlario.im.vo.OrderVo;
import com.renlario.im.vo.StudentVo;
import com.renlario.im.vo.TogetherPlayVo;
import com.torvalio.widget.XListView;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** What the older screens send is kept by the stand-in and shows where its readers look: a notice, a parent's warning, a fee's receipt, a sign-up with its order, an audit and a cancelled activity, an activity search, a contact's phone, a child's birthday, a channel subscribed twice, a work shared to a class or saved with one, a child's works of a date range. */
@RunWith(RobolectricTestRunner.class)
public class OldSentAndKeptTest {

    /**
     * Needs an exact match with the latest toast. If a later toast replaces this one before the
     * check runs, the wait runs on until waitFor gives up.
     */
    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void headmastersNoticeShowsAmongTheNoticesSent() {
        OldScreens.login("13800000003", "head123");
        NewWriteLogActivity w = open(NewWriteLogActivity.class);
        GridView kinds = w.findViewById(R.id.grdvw_send_cat);
        // The click is repeated on each poll, because the recipients for a category only fill once
        // the school's data has loaded.
        waitFor(() -> { // 全园教师, once the school has loaded
            kinds.performItemClick(null, 0, 0);
            return ((Gallery) w.findViewById(R.id.gallery_send_lst)).getAdapter().getCount() > 0;
        });
        ((EditText) w.findViewById(R.id.edit_talk_content)).setText("周五下午停电");
        w.findViewById(R.id.title_right).performClick();
        // The screen finishes only after the send succeeds, so the readers below can look for the
        // notice.
        waitFor(w::isFinishing);
        waitShows(open(NewNoticeWhoSendActivity.class), "周五下午停电");
        relogin("13800000002", "teacher123"); // sent to the school's teachers: a teacher has it, a parent not
        waitShows(open(NewClassMovingActivity.class), "周五下午停电");
        relogin("13800000001", "parent123");
        NewClassMovingActivity parent = open(NewClassMovingActivity.class);
        // A notice this parent does see is waited for first, so the absence check below runs on a
        // loaded list.
        waitShows(parent, "开学通知");
        assertFalse(shows(parent.getWindow().getDecorView(), "周五下午停电"));
    }

    /** 指定家长: the headmaster picks a child's parent of a class by the child's name; the parent has the notice, a teacher not. */
    @Test
    public void noticeToAParentPickedByHerChildReachesHer() {
        OldScreens.login("13800000003", "head123");
        NewWriteLogActivity w = open(NewWriteLogActivity.class);
        GridView kinds = w.findViewById(R.id.grdvw_send_cat);
        waitFor(() -> { // once the school's classes have loaded, their list shows
            // Category 3 opens the dialog for choosing a class. The click is repeated until it
            // shows, because the classes load asynchronously.
            kinds.performItemClick(null, 3, 3);
            return ShadowDialog.getLatestDialog() instanceof SendObjSelectDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstvw_send_obj)).performItemClick(null, 0, 0); // 大一班
        // Choosing the class replaces the class dialog with a dialog listing that class's
        // children.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SendObjDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView parents = ShadowDialog.getLatestDialog().findViewById(R.id.lstvw_send_obj);
        // The trailing "|" after one name shows the class lists exactly one child.
        assertEquals("王小明|", OldScreens.texts(parents, R.id.cktxtvw_send_obj));
        parents.performItemClick(null, 0, 0);
        // Submitting sets the picked parent as the notice's only recipient.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_obj_sub).performClick();
        ((EditText) w.findViewById(R.id.edit_talk_content)).setText("周五开家长会");
        w.findViewById(R.id.title_right).performClick();
        waitFor(w::isFinishing);
        relogin("13800000002", "teacher123");
        NewClassMovingActivity teacher = open(NewClassMovingActivity.class);
        waitShows(teacher, "开学通知");
        // The teacher's list is loaded (the earlier wait) and still lacks the parent-only notice.
        assertFalse(shows(teacher.getWindow().getDecorView(), "周五开家长会"));
        relogin("13800000001", "parent123");
        waitShows(open(NewClassMovingActivity.class), "周五开家长会");
    }

    /** Logged in as another user, the stand-in's store kept. */
    private static void relogin(String phone, String password) {
        // Unlike OldScreens.login, this neither starts the server nor sets up storage; it only
        // logs in and waits until the application holds the new user.
        LoginActivityTest.login(phone, password);
        waitFor(() -> phone.equals(((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getPhone()));
    }

    @Test
    public void parentsWarningReachesTheClassTeacher() {
        OldScreens.login("13800000001", "parent123");
        StudentVo child = new StudentVo();
        child.setSid("101");
        child.setClsId("11");
        child.setStuName("王小明");
        // The child travels under an extra named after the screen, with class id "11", which the
        // teacher's warnings are later read by.
        ParentWarnWriteActivity w = open(ParentWarnWriteActivity.class, new Intent().putExtra("ParentWarnWriteActivity", child));
        ((EditText) w.findViewById(R.id.edtxt_write_content)).setText("下午三点来接");
        w.findViewById(R.id.title_right).performClick();
        toast("发送叮嘱成功！");
        LoginActivityTest.login("13800000002", "teacher123"); // the same stand-in, its store kept
        waitFor(() -> "13800000002".equals(((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getPhone()));
        // go is called with the write screen only as a context to start from, so the intent it
        // builds is read off that screen's shadow.
        ParentWarnActivity.go(w, null, "11");
        Intent warns = shadowOf(w).getNextStartedActivity();
        ListView list = open(ParentWarnActivity.class, warns).findViewById(R.id.lstvw_parent_warn);
        ((XListView.IXListViewListener) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).onRefresh(); // pulled down: synced
        // A new screen is opened on each poll, because the warnings already shown are only read
        // when the screen is created.
        waitFor(() -> shows(open(ParentWarnActivity.class, warns).getWindow().getDecorView(), "下午三点来接")); // shows once reopened
    }

    @Test
    public void feeShowsItsItemsAndKeepsTheReceipt() {
        OldScreens.login("13800000001", "parent123");
        OrderVo fee = new OrderVo();
        fee.setOrderId("P2024090001");
        fee.setName("秋季伙食费");
        fee.setOrderType(0);
        // The fee is sent as orderType 0.
        PayDetailActivity d = open(PayDetailActivity.class, new Intent().putExtra("PayDetailActivity", fee));
        waitShows(d, "点心");
        d.findViewById(R.id.btn_pay_return).performClick();
        toast("缴费回执成功");
        // The receipt is kept as the first oldPayCosts entry, with orderType 2 rather than the
        // fee's 0.
        assertEquals(2, BackendServer.db().getJSONArray("oldPayCosts").getJSONObject(0).getIntValue("orderType"));
    }

    @Test
    public void signUpCountsOnlyOnceAuditedAndItsOrderWaitsToBePaidOrCancelled() {
        OldScreens.login("13800000001", "parent123");
        TogetherPlayVo act = new TogetherPlayVo();
        act.setActivityId("701");
        act.setActivityName("亲子运动会");
        act.setCost("50");
        PlayApplyActivity a = open(PlayApplyActivity.class, new Intent().putExtra("activityVo", act));
        ((EditText) a.findViewById(R.id.userName)).setText("王丽");
        ((EditText) a.findViewById(R.id.counts)).setText("3");
        ((EditText) a.findViewById(R.id.phone)).setText("13800000001");
        a.findViewById(R.id.title_right).performClick();
        // Sending the sign-up starts the pay screen for a result; the test only waits for that
        // start.
        waitFor(() -> shadowOf(a).getNextStartedActivityForResult() != null); // on to pay
        waitShows(open(PlayListActivity.class), "已有2人报名参加"); // the audited 2 of the seed's sign-up

        // Type "2" lists finished orders, of which there are none.
        MyOrderListActivity done = open(MyOrderListActivity.class, new Intent().putExtra("type", "2"));
        waitShows(done, "亲,您还没有相关订单");
        MyOrderListActivity toPay = open(MyOrderListActivity.class, new Intent().putExtra("type", "1"));
        ListView orders = toPay.findViewById(R.id.listView);
        // Type "1" lists orders awaiting payment. The new sign-up makes two.
        assertEquals(2, OldScreens.rows(orders));
        // 150元 is the new sign-up's 3 people at a cost of 50 each (3 × 50 = 150).
        waitShows(toPay, "150元");
        orders.getAdapter().getView(orders.getHeaderViewsCount(), null, orders).findViewById(R.id.relayout).performClick();
        waitFor(() -> shadowOf(toPay).peekNextStartedActivityForResult() != null);
        // The order row opens its details for a result, and the test opens that intent itself.
        MyOrderDetailsActivity order = open(MyOrderDetailsActivity.class, shadowOf(toPay).getNextStartedActivityForResult().intent);
        order.findViewById(R.id.btn_cancle_order).performClick();
        waitFor(order::isFinishing);
        // Cancelling removes one of the two orders from oldOrders, leaving 1.
        assertEquals(1, BackendServer.db().getJSONArray("oldOrders").size());
    }

    @Test
    public void creatorAuditsANewSignUpAndCancelsTheActivity() {
        OldScreens.login("13800000002", "teacher123");
        // A sign-up of 3 people for activity 701 by uid 3001, sent the same way the sign-up screen
        // sends it.
        new BusinessApi().ApplyActivityAction("3001", "701", "刘强", "3", "13800000003", "", "0", new PanLvApi.ClientAjaxCallback()); // as PlayApplyActivity sends it
        // Waits for the sign-up to be stored, so the creator's list below includes it.
        waitFor(() -> BackendServer.db().getJSONArray("oldApplies") != null && !BackendServer.db().getJSONArray("oldApplies").isEmpty());
        PlayListActivity mine = open(PlayListActivity.class, new Intent().putExtra("utype", 2));
        ListView rows = mine.findViewById(R.id.listView);
        OldScreens.rows(rows);
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.layout).performClick();
        waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        PlayDetailActivity detail = open(PlayDetailActivity.class, shadowOf(mine).getNextStartedActivity());
        // The sign-up info opens the list of applicants for auditing.
        detail.findViewById(R.id.applyinfo).performClick();
        PlayApplyDetailActivity d = open(PlayApplyDetailActivity.class, shadowOf(detail).getNextStartedActivity());
        ListView list = d.findViewById(R.id.applylist);
        list.getAdapter().getView(1, null, list).findViewById(R.id.ischkbutton).performClick(); // 刘强(3人), after the seed's audited 王丽(2人)
        // The count rises to 5: the 2 already audited plus the 3 just audited.
        waitFor(() -> "5".equals(((TextView) d.findViewById(R.id.count)).getText().toString()));
        // The activity list counts the same 5, read back from the store.
        waitShows(open(PlayListActivity.class, new Intent().putExtra("utype", 2)), "已有5人报名参加");

        // Cancelling asks for confirmation, and the positive button sends it. The creator's list
        // then shows the activity as ended.
        d.findViewById(R.id.applycancle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("取消成功");
        waitShows(open(PlayListActivity.class, new Intent().putExtra("utype", 2)), "活动结束");
    }

    @Test
    public void activitySearchMatchesNameOrDescription() {
        OldScreens.login("13800000002", "teacher123");
        PlayListActivity list = open(PlayListActivity.class);
        waitShows(list, "亲子运动会");
        ((EditText) list.findViewById(R.id.edt_input)).setText("操场");
        list.findViewById(R.id.img_search).performClick();
        waitShows(list, "亲子运动会");
        ((EditText) list.findViewById(R.id.edt_input)).setText("游泳");
        list.findViewById(R.id.img_search).performClick();
        // A word matching neither name nor description leaves the activity out of the results.
        waitFor(() -> !shows(list.getWindow().getDecorView(), "亲子运动会"));
    }

    @Test
    public void teacherEditsAParentsPhone() {
        OldScreens.login("13800000002", "teacher123");
        ContactVo parent = new ContactVo();
        parent.setUserId("1001");
        parent.setTrueName("王丽");
        parent.setStuName("王小明");
        EditContactActivity e = open(EditContactActivity.class, new Intent().putExtra("data", parent));
        ((EditText) e.findViewById(R.id.contact_phone_number)).setText("13912345678");
        e.findViewById(R.id.edit_contact_confirm).performClick();
        toast("修改成功！");
        // Checks the first entry of users, so this relies on the parent being stored first.
        assertEquals("13912345678", BackendServer.db().getJSONArray("users").getJSONObject(0).getString("phone"));
    }

    @Test
    public void childsBirthdayShowsItsAgeAndDate() {
        OldScreens.login("13800000001", "parent123");
        StudentVo child = ((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getStudentList().get(0);
        // Full years from 1 May 2019 to today. On 30 April 2025 this gives 5, and on 1 May 2025 it
        // gives 6, so the screen must count birthdays the same way.
        int age = Period.between(LocalDate.of(2019, 5, 1), LocalDate.now()).getYears();
        ChildInfoActivity info = open(ChildInfoActivity.class, new Intent().putExtra("data", child));
        assertEquals(age + "岁", ((TextView) info.findViewById(R.id.details_head_txt_age)).getText().toString());
        waitShows(open(ChildInfoDetailActvity.class, new Intent().putExtra("data", child)), "2019/05/01");
    }

    @Test
    public void channelSubscribedTwiceIsRefused() {
        OldScreens.login("13800000001", "parent123");
        // The same item (position 1) is subscribed on two fresh screens. The second confirm is
        // refused because the channel is already subscribed.
        for (int i = 0; i < 2; i++) {
            AddChannelActivity a = open(AddChannelActivity.class);
            ListView list = a.findViewById(R.id.information_lstvw);
            OldScreens.rows(list);
            list.performItemClick(null, 1, 1);
            ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        }
        toast("订阅失败，可能由于已订阅过！");
    }

    @Test
    public void workSharedToAClassShowsInItsWorks() {
        OldScreens.login("13800000002", "teacher123");
        ClassVo cls = new ClassVo();
        cls.setClsId("11");
        cls.setClsName("大一班");
        ArrayList<ClassVo> classes = new ArrayList<>();
        classes.add(cls);
        // paintName and sourceId name the work, and uploadtype "0" makes this a share.
        Bundle b = new Bundle(); // as the recording's finish screen passes them
        b.putString("paintName", "小星星");
        b.putString("sourceId", "s9");
        b.putString("uploadtype", "0");
        b.putSerializable("classVoList", classes);
        TeachUploadActivity a = open(TeachUploadActivity.class, new Intent().putExtras(b));
        // Checks the first class in both the task list and the share list.
        for (int id : new int[] {R.id.taskListView, R.id.shareListView}) {
            ListView list = a.findViewById(id);
            OldScreens.rows(list);
            ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.classCheckBox)).setChecked(true);
        }
        ((EditText) a.findViewById(R.id.content)).setText("一起唱");
        a.findViewById(R.id.title_right).performClick();
        // The work then shows under class 11, read back from the store.
        toast("分享班级作品成功!");
        waitShows(open(ClassShowActivity.class, new Intent().putExtra("classVo", cls)), "小星星");
    }

    @Test
    public void recordingSavedWithAShareClassShowsInItsWorks() throws Exception {
        OldScreens.login("13800000002", "teacher123");
        ClassVo cls = new ClassVo();
        cls.setClsId("11");
        ArrayList<ClassVo> classes = new ArrayList<>();
        classes.add(cls);
        // A three-byte file serves as the recording to upload; its content is never checked.
        File take = File.createTempFile("take", ".mp3");
        Files.write(take.toPath(), new byte[] {1, 2, 3});
        Bundle b = new Bundle(); // as the recording's finish screen passes them
        b.putString("paintName", "两只老虎");
        b.putString("paintType", "1");
        b.putString("uploadtype", "2");
        b.putString("recordFilepath", take.getPath());
        b.putSerializable("classVoList", classes);
        TeachUploadActivity a = open(TeachUploadActivity.class, new Intent().putExtras(b));
        ListView share = a.findViewById(R.id.shareListView);
        OldScreens.rows(share);
        ((CheckBox) share.getAdapter().getView(0, null, share).findViewById(R.id.classCheckBox)).setChecked(true);
        a.findViewById(R.id.title_right).performClick();
        // With a share class checked, saving the recording finishes the screen, and the work is
        // listed under that class.
        waitFor(a::isFinishing);
        waitShows(open(ClassShowActivity.class, new Intent().putExtra("classVo", cls)), "两只老虎");
    }

    @Test
    public void growthWorksOfTheDatesAskedOnly() {
        OldScreens.login("13800000001", "parent123");
        // Adds a growth work dated today for child 101.
        OldScreens.grow("1001", "101", "2", "春天的画");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Deletes child 102 from the local FinalDb of this user.
        FinalFactory.createFinalDb(app, app.getUserInfoVo()).deleteById(StudentVo.class, "102"); // the older screens take the last child kept: here 王小明
        GridView works = open(WorksActivity.class).findViewById(R.id.album_list_gridview); // the works of 2014 and today's
        waitFor(() -> works.getAdapter() != null && works.getAdapter().getCount() > 0);
        // The grid holds exactly 3 items, so works outside the dates asked for are not shown.
        assertEquals(3, works.getAdapter().getCount());
    }
}
