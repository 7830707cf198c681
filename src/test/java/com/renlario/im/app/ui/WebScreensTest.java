/*
 * Opens the older screens that show a page or passed text and reads what they put into their
 * WebView through Robolectric's shadow. Passed content is read from the data of the last
 * loadDataWithBaseURL call, and the web page screen from the last loaded URL. A parent is logged
 * in before each test. The shown and title helpers rely on the webview and title view ids these
 * screens share.
 */
package com.renlario.im.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlario.im.R;
import com.renlario.im.vo.NotifiyVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older screens that show a page or a passed text: a remark, a notice of a given kind, a teacher's comment, a web page. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Before
    public void login() {
        OldScreens.login("13800000001", "parent123");
    }

    private static String shown(BaseActivity a) {
        // Only content loaded with loadDataWithBaseURL is seen here; a page loaded by URL would
        // not be.
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    private static String title(BaseActivity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void remarkShowsItsContent() {
        assertEquals("<p>很棒</p>", shown(OldScreens.open(RemarkWebView.class, new Intent().putExtra("content", "<p>很棒</p>"))));
    }

    @Test
    public void systemInfoTakesTitleAndTextFromTheKind() {
        // Type 23 gets its data percent-encoded, so the screen must decode it before reading the
        // remark shown below.
        SystemInfoShowWebView a = OldScreens.open(SystemInfoShowWebView.class,
                new Intent().putExtra("type", 23).putExtra("data", "%7B%22remark%22%3A%22%E4%B9%96%22%7D"));
        assertEquals("教师点评", title(a));
        assertEquals("乖", shown(a));
        // For type 25 the title comes from the data's typeName field instead of a fixed title.
        a = OldScreens.open(SystemInfoShowWebView.class, new Intent().putExtra("type", 25).putExtra("data", "{\"typeName\":\"儿歌\",\"resDesc\":\"小星星\"}"));
        assertEquals("儿歌", title(a));
    }

    @Test
    public void teacherCommentDecodesTheNotice() {
        NotifiyVo vo = new NotifiyVo();
        // The notice content is Base64 of JSON whose remark is itself percent-encoded, so the
        // screen must undo both encodings to show the plain text.
        vo.setContent(Base64.encodeToString("{\"remark\":\"%E5%A5%BD\"}".getBytes(), Base64.DEFAULT));
        assertEquals("好", shown(OldScreens.open(TechaerCommentDetails.class, new Intent().putExtra("data", vo))));
    }

    @Test
    public void webViewLoadsThePageWithItsTitle() {
        BaseActivity caller = OldScreens.open(SeclectBabyActivity.class);
        // The baby picker only serves as the context that starts the page; goWebView builds and
        // starts the intent read on the next line.
        WebViewActivity.goWebView(caller, "http://www.renlario.com/help", "帮助", "", 1, "分享");
        Intent i = shadowOf(caller).getNextStartedActivity();
        WebViewActivity a = OldScreens.open(WebViewActivity.class, i);
        assertEquals("帮助", title(a));
        assertEquals("http://www.renlario.com/help", shadowOf(a.webview).getLastLoadedUrl());
    }
}
