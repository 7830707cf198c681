/*
 * Shows a web page in a Tencent X5 WebView under the screen's own title bar, starting from the URL
 * in the "url" extra. onCreate runs InitData before baseInit, so the intent values, the stored
 * push record cleanup and the web view setup are all done first. InitData then attaches clients
 * that send "tel:" links to the dialer, keep every other link in this view, copy the page title
 * into the title bar and drive the progress bar. The back button walks the page history before
 * leaving, "关闭" closes at once, and "分享" builds a share link from the current page. Page scripts
 * can end the screen with a result through the AndroidFunction bridge.
 */
package com.renlario.im.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;

import com.torvalio.widget.AppShareDialog;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.renlario.im.Logger;
import com.renlario.im.MyApplication;
import com.renlario.im.R;
import com.renlario.im.op.vo.PushNotifyVo;
import com.renlario.im.op.vo.PushTeachCommentVo;
import com.renlario.im.vo.UserInfoVo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.txwebview_layout)
public class TXWebView extends ShareBaseActivity
{
    /**
     * 启动 TXWebView 时,可传递参数 KEY_EXTRA_SHARE_URL 进行分享. value: 直接使用外链 url
     */
    public static final String KEY_EXTRA_SHARE_URL = "KEY_EXTRA_SHARE_URL";
    @ViewInject(R.id.webview)
    private WebView webView;
    @ViewInject(R.id.webvw_load_pbar)
    private ProgressBar webvw_load_pbar;

    private String urlString = null;
    private String titleString = null;
    /**
     * Only the exact value "1" adds the "分享" button in initTitle.
     */
    private String isShare;
    private UserInfoVo userInfoVo;
    /**
     * User type read once in InitData; titleBtnRight2 uses it to pick ruleCode for some share
     * links.
     */
    private String type;
    /**
     * Stays null until a share link matches in titleBtnRight2; it is never cleared, so later
     * shares reuse the last code set.
     */
    private String ruleCode;
    /**
     * Starts as the launch URL and is refreshed from the web view each time share is pressed.
     */
    private String curUrl;
    private String tag;

    @Override
    protected void initTitle()
    {
        setBtnBack();
        setTitleRight("关闭");
        // Falls back to the app name when no "title" extra was passed; onReceivedTitle later
        // replaces it with the page's title.
        if (TextUtils.isEmpty(titleString))
            titleString = getResources().getString(R.string.app_name);
        setTitleContent(titleString);
        if (!TextUtils.isEmpty(isShare) && isShare.equals("1")) {
            setTitleRight2("分享");
        }
    }

    @Override
    protected void titleBtnBack()
    {
        onBackPressed();
    }

    /**
     * Calls the superclass back handling directly, which skips this class's history step, so "关闭"
     * leaves even when the page has history.
     */
    @Override
    protected void titleBtnRight()
    {
        super.titleBtnRight();
        super.onBackPressed();
    }

    @Override
    protected void titleBtnRight2()
    {
        super.titleBtnRight2();
        String shareUrl = getIntent().getStringExtra(KEY_EXTRA_SHARE_URL);
        curUrl = webView.getUrl();
        if (TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(curUrl)) {
            // A "?" at position 0 is not counted, so such a URL gets a second "?".
            if (curUrl.indexOf("?") > 0)
                shareUrl = curUrl + "&sharetype=0";
            else
                shareUrl = curUrl + "?sharetype=0";
        }


        // Nothing is shared while the web view reports no URL, even if a share extra was given.
        if (!TextUtils.isEmpty(curUrl) && !TextUtils.isEmpty(shareUrl)) {
            Logger.v("xdyLog.Show", "分享" + "titleString:" + titleString + "\n"
                    + "curUrl:" + curUrl + "\n"
                    + "shareUrl:" + shareUrl);
            // The type decides the code: "1" gives "1040", "3" gives "1041", "11" gives "1042",
            // and any other type gives "1043".
            if (shareUrl.contains("mp.weixin.qq.com") || shareUrl.contains("bookStory")) {
                switch (type) {
                    case "1":
                        ruleCode = "1040";
                        break;
                    case "3":
                        ruleCode = "1041";
                        break;
                    case "11":
                        ruleCode = "1042";
                        break;
                    default:
                        ruleCode = "1043";
                        break;
                }
            }

            AppShareDialog shareDialog = new AppShareDialog();
            // The title is used both as the share title and as its text, and shareUrl is passed
            // twice.
            shareDialog.show(this, Platform.SHARE_WEBPAGE, titleString, shareUrl, titleString, null, shareUrl, null, ruleCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //initData
        InitData();
        baseInit();
    }

    private void InitData()
    {
        // Read once here; later changes to the logged-in user do not reach this screen.
        userInfoVo = ((MyApplication) getApplication()).getUserInfoVo();
        type = userInfoVo.getType();
        // curUrl and urlString both start at the launch URL; only curUrl is updated later.
        curUrl = urlString = getIntent().getStringExtra("url");
        titleString = getIntent().getStringExtra("title");
        isShare = getIntent().getStringExtra("isShare");
        // Removes the local push record this screen was opened for, before the page loads.
        PushDispose();

        // Keeps the keyboard hidden at start and resizes the content when it appears.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        //当软键盘弹出时，使内容跟着变化的模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        webView.loadUrl(urlString);
        WebSettings websetting = webView.getSettings();

        websetting.setJavaScriptEnabled(true);//参数是webview是否支持JavaScript脚本执行
        websetting.setUseWideViewPort(true);
        websetting.setLoadWithOverviewMode(true);//是否让webview自动调整图片到适合webview的大小,设置页面充满web容器
        websetting.setDomStorageEnabled(true);
        //设置WebView缩放
        websetting.setBuiltInZoomControls(true);
        //去除WebView缩放按钮
        websetting.setDisplayZoomControls(false);

        websetting.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            websetting.setMixedContentMode(0);
        }
        // Page scripts reach AndroidResult as window.AndroidFunction.AndroidResult(...).
        JavaScriptInterface sc = new JavaScriptInterface(this);
        webView.addJavascriptInterface(sc, "AndroidFunction");

        // 电话链接调起拨号,其他链接在当前WebView中打开
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url)
            {
                // Any URL containing "tel:" anywhere opens the dialer with the text after its last
                // "tel:", e.g. "tel:12345" dials "12345". Returning true in both branches means
                // every other link is reloaded in this same view.
                if (!TextUtils.isEmpty(url) && url.contains("tel:")) {
                    String telPhone = url.substring(url.lastIndexOf("tel:") + "tel:".length());
                    call(telPhone);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        //设置WebChromeClient类
        webView.setWebChromeClient(new WebChromeClient()
        {
            //获取网站标题
            @Override
            public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title)
            {
                super.onReceivedTitle(view, title);
                // An empty page title puts the app name back in the title bar.
                if (!TextUtils.isEmpty(title))
                    titleString = title;
                else
                    titleString = getResources().getString(R.string.app_name);

                setTitleContent(titleString);
            }

            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                webvw_load_pbar.setProgress(newProgress);
                // Progress 75 keeps the bar shown; from 80 on it is hidden, before the load
                // reaches 100.
                if (newProgress < 80)//小于80,显示
                    webvw_load_pbar.setVisibility(View.VISIBLE);
                else//等于或大于80,隐藏
                    webvw_load_pbar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Steps back through the page history first and leaves the screen only when no history is
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The web view is destroyed after the superclass teardown.
        webView.destroy();
    }

    /**
     * Bridge object exposed to page JavaScript; a new instance is made for each InitData call.
     */
    public class JavaScriptInterface
    {
        Context context;

        JavaScriptInterface(Context c)
        {
            context = c;
        }

        /**
         * Ends the screen with RESULT_OK and the page's string under the "resultString" extra, so
         * the screen that started this one receives it.
         */
        @JavascriptInterface
        public void AndroidResult(String resultString)
        {
            Intent intent = new Intent();
            Logger.v("xdyLog.Rev", "resultString:" + resultString);
            intent.putExtra("resultString", resultString);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Only tag "pushnotify" with a non-empty infoId, or tag "pushteachcomment" with a non-empty
     * commentId, deletes a stored record; other tags do nothing. Exceptions are printed and
     * swallowed, so a database failure does not stop the page from opening.
     */
    private void PushDispose()
    {
        try {
            tag = getIntent().getStringExtra("tag");
            if (!TextUtils.isEmpty(tag)) {
                if (tag.equals("pushnotify")) {
                    //系统消息和推送消息
                    String infoId = getIntent().getStringExtra("infoId");
                    if (!TextUtils.isEmpty(infoId))
                        getDB().deleteById(PushNotifyVo.class, infoId);
                } else if (tag.equals("pushteachcomment")) {
                    //点评消息推送
                    String commentId = getIntent().getStringExtra("commentId");
                    if (!TextUtils.isEmpty(commentId))
                        getDB().deleteById(PushTeachCommentVo.class, commentId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void call(String phone)
    {
        // ACTION_DIAL only fills in the number in the dialer; the user still places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
