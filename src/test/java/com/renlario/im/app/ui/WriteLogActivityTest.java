/*
 * Covers the two ways to reach the log-writing screen. A parent, starting from a child's growth
 * show, writes one log and uploads two photos through its popup menu. The backend's oldGrowths
 * array must then hold three entries for that child, and a reopened show must display the log. A
 * teacher, starting from the teaching-content screen, writes a notice; after the prompt, the
 * screen returns the text as its result and a notice for the class is appended.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.renlario.im.R;
import com.renlario.im.app.control.PromptDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** Written from the older screens: a parent's log and photos from a growth show, a teacher's notice to the class. */
@RunWith(RobolectricTestRunner.class)
public class WriteLogActivityTest {

    /** The growth show's menu: 写日志, then 上传照片 twice; each kept for the user's child, shown in the child's growth file. */
    @Test
    public void aLogAndTwoPhotosReachTheChildsGrowthFile() {
        OldScreens.login("13800000001", "parent123");
        FriendsGrowthShowActivity show = OldScreens.open(FriendsGrowthShowActivity.class, new Intent().putExtra("sid", "102"));
        show.findViewById(R.id.view_title_img_right).performClick();
        // popupWindow is the menu opened by the right title button; its add-to-growth entry starts
        // the log screen.
        show.popupWindow.getContentView().findViewById(R.id.btn_add_to_growth).performClick();
        WriteLogActivity log = OldScreens.open(WriteLogActivity.class, shadowOf(show).getNextStartedActivity());
        log.<EditText>findViewById(R.id.edit_talk_content).setText("今天学会了跳绳");
        // The counter shows the characters left: the text has 7 characters, so 1000 - 7 = 993.
        assertEquals("993/1000", log.<android.widget.TextView>findViewById(R.id.limit_number).getText().toString());
        log.findViewById(R.id.view_title_img_right).performClick();
        // The photo uploads start only after the save has finished the log screen.
        waitFor(log::isFinishing);
        for (String name : new String[] {"跳绳", "画画"}) {
            show.findViewById(R.id.view_title_img_right).performClick();
            // Despite its id, this entry opens the photo upload screen.
            show.popupWindow.getContentView().findViewById(R.id.btn_save_to_phone).performClick();
            AddPhotoActivity add = OldScreens.open(AddPhotoActivity.class, shadowOf(show).getNextStartedActivity());
            // An 8x8 bitmap is given as the picked photo, so no picker or camera screen is needed.
            add.selectPhoto(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)); // the photo picked
            add.<EditText>findViewById(R.id.album_edit_name).setText(name);
            add.findViewById(R.id.view_title_img_right).performClick();
            waitFor(add::isFinishing);
        }
        JSONArray kept = BackendServer.db().getJSONArray("oldGrowths");
        assertEquals(3, kept.size());
        // Every entry, the log and both photos, is kept under the sid the show was opened with.
        for (int i = 0; i < 3; i++) assertEquals("102", kept.getJSONObject(i).getString("sid"));
        OldScreens.waitShows(OldScreens.open(FriendsGrowthShowActivity.class, new Intent().putExtra("sid", "102")), "今天学会了跳绳");
    }

    /** 教学内容's write button: the teacher's one class, then the notice sent to it. */
    @Test
    public void aTeachersNoticeIsSentToTheClass() {
        OldScreens.login("13800000002", "teacher123");
        TeachInformationActivity teach = OldScreens.open(TeachInformationActivity.class);
        teach.findViewById(R.id.view_title_img_right).performClick();
        WriteLogActivity a = OldScreens.open(WriteLogActivity.class, shadowOf(teach).getNextStartedActivity());
        a.<EditText>findViewById(R.id.edit_talk_content).setText("明天带水彩笔");
        a.findViewById(R.id.view_title_img_right).performClick();
        // Sending raises a PromptDialog; the wait covers it appearing after the click.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog && ShadowDialog.getLatestDialog().isShowing());
        ((PromptDialog) ShadowDialog.getLatestDialog()).getCannelButton().performClick();
        // The screen's result Intent carries the written text under data, even though the prompt
        // was closed with its cancel button.
        assertEquals("明天带水彩笔", shadowOf(a).getResultIntent().getStringExtra("data"));
        JSONArray notices = BackendServer.db().getJSONArray("oldNotices");
        // The last notice appended belongs to class 11, the teacher's one class.
        assertEquals("11", notices.getJSONObject(notices.size() - 1).getString("clsId"));
    }
}
