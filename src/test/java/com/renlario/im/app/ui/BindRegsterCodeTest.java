/*
 * Opens BindRegsterCode, enters a code and submits it, then reads the answer from the
 * PromptDialog. Code "1001" is accepted, sets "ecodeBound" on the first user in BackendServer's
 * store and leads on to RegisterWebVwActivity, while "9999" gets a failure message.
 */
package com.renlario.im.app.ui;

import static com.renlario.im.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.renlario.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Binding a registration code: the right code is kept and leads on to the registration page. */
@RunWith(RobolectricTestRunner.class)
public class BindRegsterCodeTest {

    /**
     * The screen opens with extra "tag" 0, and titleBtnRight is called directly; the dialog
     * appears only after the asynchronous answer, hence the wait.
     */
    private static BindRegsterCode bind(String code) {
        OldScreens.login("13800000001", "parent123");
        BindRegsterCode a = OldScreens.open(BindRegsterCode.class, new Intent().putExtra("tag", 0));
        ((EditText) a.findViewById(R.id.bind_regster_code)).setText(code);
        a.titleBtnRight();
        waitFor(() -> a.getPromptDialog().isShowing());
        return a;
    }

    @Test
    public void theRightCodeIsBound() {
        BindRegsterCode a = bind("1001");
        assertEquals("绑定成功!", a.getPromptDialog().getMessageView().getText().toString());
        assertEquals("1", server.BackendServer.db().getJSONArray("users").getJSONObject(0).getString("ecodeBound"));
        a.getPromptDialog().getConfirmButton().performClick();
        // Only confirming the success dialog starts the next screen.
        assertEquals(RegisterWebVwActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongCodeIsRefused() {
        BindRegsterCode a = bind("9999");
        assertEquals("绑定失败，请重新输入注册码！", a.getPromptDialog().getMessageView().getText().toString());
    }
}
