/*
 * Tests for older parent and head-teacher screens. Each test logs in, opens screens with
 * OldScreens.open and chains them through started, which takes the next start without waiting.
 * Backend effects are checked through last, the newest entry of a JSON array in
 * server.BackendServer.db(). The recipe test publishes as the head, then logs in as a parent
 * through LoginActivityTest.login so the reading side sees the same stored week. The notice test
 * writes rows into the user's FinalDb and deletes them in finally.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static com.renlario.im.app.ui.OldScreens.open;
import static com.renlario.im.app.ui.OldScreens.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.api.AreaAction;
import com.renlario.im.app.control.PromptDialog;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.vo.NotifiyVo;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Older screens: adding an address and an invoice title, picking an area, the attendance menus, publishing and reading the week's recipe, and the recipe and message notices. */
@RunWith(RobolectricTestRunner.class)
public class OldAddressAndRecipeTest {

    private static JSONObject last(String name) {
        JSONArray a = server.BackendServer.db().getJSONArray(name);
        return a.getJSONObject(a.size() - 1);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * No polling happens here, and Robolectric returns null when nothing has started, so this
     * suits clicks that start their screen before returning.
     */
    private static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void parentAddsAnAddressAndAnInvoiceTitle() {
        OldScreens.login("13800000001", "parent123");
        Activity a = open(AddGeneralAddressActivity.class);
        type(a, R.id.add_receiver, "王丽");
        type(a, R.id.add_phone, "13800000001");
        type(a, R.id.add_address, "月光路1号");
        // The first save, with the postal code empty, must be refused with its toast; the second
        // save, with the code filled in, goes through.
        a.findViewById(R.id.title_right).performClick();
        assertEquals("邮政编码不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.add_code, "100002");
        a.findViewById(R.id.title_right).performClick();
        waitFor(a::isFinishing);
        assertEquals("月光路1号", last("oldUseAddrs").getString("address"));
        // Addresses and invoice titles share the oldUseAddrs array: stype 1 marks an address, and
        // the invoice entry below keeps its title in address with stype 2.
        assertEquals("1", last("oldUseAddrs").getString("stype"));
        Activity i = open(AddGeneralInvoiceActivity.class);
        type(i, R.id.edit_invoice, "阳光幼儿园");
        i.findViewById(R.id.title_right).performClick();
        waitFor(i::isFinishing);
        assertEquals("阳光幼儿园", last("oldUseAddrs").getString("address"));
        assertEquals("2", last("oldUseAddrs").getString("stype"));
    }

    @Test
    public void parentPicksAnAreaGoingDownAndUp() {
        OldScreens.login("13800000001", "parent123");
        PlayAddActivity play = open(PlayAddActivity.class);
        // The first click loads the area table, which is polled with AreaAction.IsExistArea until
        // stored; any start that click queued is then cleared, so the start taken after the second
        // click is the area screen's.
        play.findViewById(R.id.edit_area).performClick();
        waitFor(() -> new AreaAction(play).IsExistArea());
        shadowOf(play).clearNextStartedActivities();
        play.findViewById(R.id.edit_area).performClick();
        AreaInfoActivity area = open(AreaInfoActivity.class, started(play));
        ListView list = area.findViewById(R.id.cityList);
        waitShows(area, "北京市");
        // Choosing an area that has areas under it reloads the same list in place rather than
        // finishing.
        list.getAdapter().getView(1, null, list).performClick(); // 北京市 has areas under it
        waitShows(area, "海淀区");
        // After going down a level, row 0 leads back up, and the top list reappears.
        list.getAdapter().getView(0, null, list).performClick(); // 上一级
        waitShows(area, "上海市");
        // Going down again through row 1, then row 2 of the lower list; choosing an area with none
        // under it finishes the screen and stores its name on the application.
        list.getAdapter().getView(1, null, list).performClick();
        list.getAdapter().getView(2, null, list).performClick(); // 海淀区 has none: chosen
        assertTrue(area.isFinishing());
        assertEquals("海淀区", ((MyApplication) RuntimeEnvironment.getApplication()).getAreaName());
    }

    @Test
    public void attendanceMenusOpenTheirPages() {
        OldScreens.login("13800000003", "head123");
        Activity att = open(AttendanceMsgActivity.class);
        // Each menu item starts its page during the click, so started reads the intent right
        // afterwards.
        att.findViewById(R.id.attendance_msg_item_today).performClick();
        assertEquals(AttendanceMsgDetails.class.getName(), started(att).getComponent().getClassName());
        att.findViewById(R.id.attendance_msg_item_custom).performClick();
        assertEquals(VideoCheckActivity.class.getName(), started(att).getComponent().getClassName());
        Activity call = open(CallMsgActivity.class);
        call.findViewById(R.id.attendance_msg_item_week).performClick();
        assertEquals(CallMsgDetails.class.getName(), started(call).getComponent().getClassName());
        Activity stat = open(AttendanceStatisticsAllActivity.class);
        stat.findViewById(R.id.atten_img1).performClick();
        // The statistics item passes, under EXTRA_DATA_URL, a web URL that carries the logged-in
        // uid 3001.
        assertTrue(started(stat).getStringExtra("EXTRA_DATA_URL").endsWith("/toAttTeacher_phone.jhtml?uid=3001"));
    }

    @Test
    public void headmasterPublishesTheWeekParentsReadIt() {
        OldScreens.login("13800000003", "head123");
        PublishedRecipesActivity pub = open(PublishedRecipesActivity.class);
        pub.findViewById(R.id.title_right_2).performClick(); // 上一周: the last week into the form
        waitShows(pub, "小米粥、鸡蛋");
        // The copied week's number, 15, fills the week field.
        assertEquals("15", ((EditText) pub.findViewById(R.id.week)).getText().toString());
        // edit52 and edit55 are the only fields changed; the stored cooks entry at index 2 must
        // carry the first of them.
        type(pub, R.id.edit52, "饺子");
        type(pub, R.id.edit55, "面条");
        pub.findViewById(R.id.title_right).performClick();
        waitFor(pub::isFinishing);
        assertEquals("饺子", last("oldCookBooks").getJSONArray("cooks").getJSONObject(2).getString("cookContent"));

        LoginActivityTest.login("13800000001", "parent123"); // the published week kept: no reset of the stand-in
        // Login completes asynchronously, so the phone in the application's user info is polled to
        // be sure the parent account is active before the recipe opens.
        waitFor(() -> "13800000001".equals(((MyApplication) RuntimeEnvironment.getApplication()).getUserInfoVo().getPhone()));
        BabyWeekRecipe week = open(BabyWeekRecipe.class, new Intent().putExtra("name", "").putExtra("id", "1"));
        waitShows(week, "饺子");
        waitShows(week, "星期五");
        ListView list = week.findViewById(R.id.baby_week_list);
        // Clicking position 1 starts a day's detail, which is opened from that intent and must
        // show the copied breakfast text.
        list.performItemClick(null, 1, 0);
        waitShows(open(BabyWeekRecipeDetail.class, started(week)), "小米粥、鸡蛋");
        // Friday (饺子 and 面条, no lunch or 午点) shared to the growth file, then shown as its screens hand it on
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.add_recipe_to_growth).performClick();
        ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        // The share is polled until oldGrowths exists; its stored wkContent is then passed as
        // data, with type 21, to render it.
        waitFor(() -> server.BackendServer.db().getJSONArray("oldGrowths") != null);
        BabyWeekRecipeDetail shared = open(BabyWeekRecipeDetail.class, new Intent().putExtra("data", last("oldGrowths").getString("wkContent")).putExtra("type", 21));
        waitShows(shared, "星期五");
        // Lunch was never filled for Friday, so its field is empty while dinner shows the typed
        // 面条.
        assertEquals("", ((TextView) shared.findViewById(R.id.baby_week_recipe_detail_txt_lunch)).getText().toString());
        assertEquals("面条", ((TextView) shared.findViewById(R.id.baby_week_recipe_detail_txt_dinner)).getText().toString());
    }

    @Test
    public void recipeAndMessageNoticesList() {
        OldScreens.login("13800000001", "parent123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // This FinalDb, opened for the logged-in user, holds the local notices that the two list
        // screens read.
        FinalDb db = FinalFactory.createFinalDb(app, app.getUserInfoVo());
        NotifiyVo recipe = new NotifiyVo(), notice = new NotifiyVo();
        // The type 21 row, whose content is a JSON array of day entries, shows in the recipe list,
        // while the type 27 row with plain text shows in the message list.
        recipe.setType(21);
        recipe.setContent("[{\"woy\":\"15\",\"week\":\"2\",\"cookType\":\"1\",\"cookContent\":\"南瓜粥\"}]");
        notice.setType(27);
        notice.setContent("明天停课一天");
        db.saveBindId(recipe);
        db.saveBindId(notice);
        // The finally block deletes both rows even when an assert fails, so they do not outlive
        // the test.
        try {
            BabyWeekRecipeActivityNew list = open(BabyWeekRecipeActivityNew.class);
            waitShows(list, "第15周宝宝食谱");
            ListView rows = list.findViewById(R.id.class_moving_list);
            // The first data row, after any headers, opens that week's days.
            rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
            Activity days = open(BabyWeekRecipeActivity.class, started(list));
            waitShows(days, "南瓜粥");
            waitShows(days, "星期二");
            NewWeekRecipeActivity msgs = open(NewWeekRecipeActivity.class);
            waitShows(msgs, "明天停课一天");
            ListView notices = msgs.findViewById(R.id.class_moving_list);
            notices.performItemClick(null, notices.getHeaderViewsCount(), 0);
            // The message list passes the notice's content on as the data extra.
            assertEquals("明天停课一天", started(msgs).getStringExtra("data"));
        } finally {
            db.delete(recipe);
            db.delete(notice);
        }
    }
}
