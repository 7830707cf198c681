/*
 * Checks that the login screen's privacy link starts the web screen with the expected title and
 * loads the fixed policy page address into its WebView.
 */
package com.renlario.im.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.renlario.im.R;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TXWebViewTest {

    /** The login screen's privacy link opens the page in the web screen under its title. */
    @Test
    public void showsThePageALinkOpens() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("tag", "2")).setup().get();
        login.findViewById(R.id.login_agreement4).performClick();
        // The intent the click queued is popped and used to build the web screen, so that screen
        // reads the same title and address extras a real start would carry.
        Intent started = shadowOf(login).getNextStartedActivity();
        TXWebView web = Robolectric.buildActivity(TXWebView.class, started).setup().get();
        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals("https://www.app.example/SchoolPage/module/secretProtocol.html#/",
                ((WebView) web.findViewById(R.id.webview)).getUrl());
    }
}
