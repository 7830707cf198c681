package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.vo.CustomerVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The chat with a person (ChatMainActivity): a message sent shows and is kept; the chat list (ChatRecordActivity, in its host screen) shows the stored session. */
@RunWith(RobolectricTestRunner.class)
public class ChatRecordActivityTest {

    @Test
    public void aMessageSentShowsInTheChatAndInTheSessionList() {
        OldScreens.login("13800000001", "parent123");
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        CustomerVo teacher = new CustomerVo();
        teacher.setId(2001);
        teacher.setUid("2001");
        teacher.setName("李老师");
        FinalFactory.createFinalDb(app, app.getUserInfoVo()).save(teacher);
        String text = "明天见 " + System.nanoTime();
        ChatMainActivity chat = OldScreens.open(ChatMainActivity.class, new Intent(app, ChatMainActivity.class).putExtra("data", teacher));
        chat.<EditText>findViewById(R.id.chat_main_input).setText(text);
        chat.findViewById(R.id.chat_main_send).performClick();
        ListView messages = chat.findViewById(R.id.chat_main_list);
        assertEquals(text, messages.getAdapter().getItem(messages.getAdapter().getCount() - 1));

        // the list runs inside its host screen (its search dialog is built on the parent)
        ActivityController<ChatRecordActivity> controller = Robolectric.buildActivity(ChatRecordActivity.class);
        shadowOf(controller.get()).setParent(Robolectric.buildActivity(Activity.class).setup().get());
        ChatRecordActivity record = controller.setup().get();
        ListView sessions = record.findViewById(R.id.lstvw_chat);
        OldScreens.rows(sessions);
        assertEquals("李老师", OldScreens.text(sessions, 0, R.id.list_txt_title));
        assertEquals(text, OldScreens.text(sessions, 0, R.id.list_txt_message_info));
    }
}
