/*
 * Tests a teacher sending a notice to chosen parents and a parent reading it. It also covers
 * adding a photo without losing the recipients, and the refusals a parent or an empty receiver
 * list meets. Shared helpers log in and clear the started-activity queue, open the notice list
 * once rows load, find a notice by its content, and run the receiver picker and feed its result
 * back. Each step to a new screen builds that activity from the intent the previous screen
 * started, because Robolectric does not launch it by itself.
 */
package com.renlario.im.ui.home.notification;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.TestSupport;
import com.renlario.im.photo.bean.PhotoInfo;
import com.renlario.im.ui.LoginActivityTest;
import com.renlario.im.vo.home.notification.NotificationVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Notices: a teacher sends one to the parents of chosen students; the parent then finds it in the list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    /**
     * Shadow of the application whose queue of started activities the helpers read and clear.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Logging in starts other activities. Clearing the queue afterwards means the next
     * getNextStartedActivity returns only what the test itself triggers.
     */
    static void login(String phone, String password) {
        Activity login = LoginActivityTest.login(phone, password);
        waitFor(login::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static NotificationActivity openList() {
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter().getCount() > 2); // header and footer of the XListView, then rows
        return list;
    }

    /**
     * Scans every adapter position, skipping header and footer items that are not NotificationVo.
     * It returns the first notice whose content equals the given text, or null when none matches.
     */
    static NotificationVo find(NotificationActivity list, String content) {
        ListView lv = list.findViewById(R.id.listView);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof NotificationVo && content.equals(((NotificationVo) o).getContent())) return (NotificationVo) o;
        }
        return null;
    }

    /** The teacher's receiver picker, opened from the send screen: all parents chosen and handed back. */
    private void chooseAllParents(SendNotificationActivity send) {
        send.findViewById(R.id.iv_add_receiver).performClick();
        // A one-element array lets the lambda store the polled intent, since a lambda may only
        // read effectively final locals.
        Intent[] pick = new Intent[1];
        waitFor(() -> (pick[0] = app.getNextStartedActivity()) != null);
        SelectReceiverActivity select = Robolectric.buildActivity(SelectReceiverActivity.class, pick[0]).setup().get();
        select.findViewById(R.id.title_right).performClick(); // 全选
        select.findViewById(R.id.btn_confirm).performClick();
        assertTrue(select.isFinishing());
        // Delivering the picker's result intent as the answer to the original request is what puts
        // the chosen receivers on the send screen.
        shadowOf(send).receiveResult(pick[0], Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    @Test
    public void teacherSendsNoticeToChosenParentsAndParentSeesIt() {
        login("13800000002", "teacher123");
        NotificationActivity list = openList();
        // A teacher's list shows the iv_xtz entry. iv_xtz is tapped before iv_gjzf, and the
        // started intent must name SendNotificationActivity.
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_xtz).getVisibility());
        list.findViewById(R.id.iv_xtz).performClick();
        list.findViewById(R.id.iv_gjzf).performClick();
        Intent next = app.getNextStartedActivity();
        assertEquals(SendNotificationActivity.class.getName(), next.getComponent().getClassName());

        SendNotificationActivity send = Robolectric.buildActivity(SendNotificationActivity.class, next).setup().get();
        ((EditText) send.findViewById(R.id.et_noti_content)).setText("春游 报名 100%");
        chooseAllParents(send);
        send.findViewById(R.id.title_right).performClick(); // 发送
        waitFor(send::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        login("13800000001", "parent123");
        NotificationVo vo = find(openList(), "春游 报名 100%");
        assertEquals("张老师", vo.getCreater());
        // The receiving parent is not the creator, and this new notice has flag 0.
        assertEquals("0", vo.getIsCreater());
        assertEquals("0", vo.getFlag());
    }

    /** The teacher picks the parents, then adds a photo from the gallery: the chosen recipients stay shown. */
    @Test
    public void recipientsStayShownWhenAPhotoIsAdded() throws Exception {
        login("13800000002", "teacher123");
        SendNotificationActivity send = Robolectric.buildActivity(SendNotificationActivity.class).setup().get();
        chooseAllParents(send);
        TextView recipients = send.findViewById(R.id.recipient_tv);
        String chosen = recipients.getText().toString();
        assertFalse(chosen.isEmpty());

        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView photos = send.findViewById(R.id.notice_add_images);
        photos.performItemClick(null, 0, 0); // the add button
        // The chooser's option list sits three first-child levels below the dialog's content view.
        // Its last child is the gallery option.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        sheet.getChildAt(sheet.getChildCount() - 1).performClick(); // 从相册选择
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice.jpg");
        // An 8x6 JPEG written to the cache directory gives the picker result a real file path.
        try (FileOutputStream out = new FileOutputStream(jpg)) { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out); }
        PhotoInfo photo = new PhotoInfo();
        photo.setPath_absolute(jpg.getPath());
        // The gallery result arrives as an ImageList extra holding one PhotoInfo. Grid position 0
        // is the add button, so the photo lands at position 1.
        shadowOf(send).receiveResult(app.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("ImageList", new ArrayList<>(List.of(photo))));
        // The photo URL appears only after processing, so it is polled before the recipient text
        // is compared with what it showed earlier.
        waitFor(() -> ((PhotoInfo) photos.getAdapter().getItem(1)).getPhotoUrl() != null);
        assertEquals(chosen, recipients.getText().toString());
    }

    @Test
    public void parentCannotSendAndNoReceiverIsRefused() {
        login("13800000001", "parent123");
        // A parent's list hides the send entry with GONE.
        assertEquals(View.GONE, openList().findViewById(R.id.iv_xtz).getVisibility());

        login("13800000003", "head123");
        // toTeacher is set but no receiver is chosen, so sending must be refused with a toast
        // while the screen stays open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendNotificationActivity.class).putExtra("toTeacher", true);
        SendNotificationActivity send = Robolectric.buildActivity(SendNotificationActivity.class, intent).setup().get();
        ((TextView) send.findViewById(R.id.et_noti_content)).setText("开会");
        send.findViewById(R.id.title_right).performClick();
        assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!send.isFinishing());
    }
}
