/*
 * Opens the head registration step directly with a child and a phone in its intent. It checks that
 * the child's name is shown, and that the title's left control starts SMS verification with the
 * phone passed on.
 */
package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.vo.StudentVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The registration head step (RegisterHeadToSmsActivity.go): shows the child, "下一步" goes on to the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterHeadActivityTest {

    @Test
    public void nextGoesToTheSmsCode() {
        StudentVo child = new StudentVo();
        child.setStuName("王小明");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterHeadToSmsActivity.class)
                .putExtra("CHILDINFO", child).putExtra("PHONE", "13900000009");
        RegisterHeadToSmsActivity a = OldScreens.open(RegisterHeadToSmsActivity.class, intent);
        assertEquals("王小明", ((TextView) a.findViewById(R.id.txtvw_register_head_child)).getText().toString());
        // On this screen the left title control starts the next step; the assertions below show it
        // leads forward, not back.
        a.findViewById(R.id.title_left).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SmsVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000009", next.getStringExtra("PHONE"));
    }
}
