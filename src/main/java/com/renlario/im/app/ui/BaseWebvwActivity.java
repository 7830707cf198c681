/*
 * Base screen that hosts a WebView with a progress bar: onCreate inflates a fixed layout,
 * configures the view and then calls baseInit. The chrome client drives the progress bar. The view
 * client forwards page-finished and URL-loading events to overridable methods, so subclasses
 * change behaviour by overriding those methods rather than replacing the clients. Back moves
 * through the page history first and asks for confirmation only when no history is left.
 */
package com.renlario.im.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renlario.im.R;

public abstract class BaseWebvwActivity extends BaseActivity{
    protected ProgressBar webvw_load_pbar;
    protected WebView webview;
    protected AlertDialog exitDialog;
    
    protected WebChromeClient chromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            webvw_load_pbar.setProgress(newProgress);
            // The bar hides once progress reaches 80, so it can disappear before the page has
            // fully loaded.
            if (newProgress <80) {
                webvw_load_pbar.setVisibility(View.VISIBLE);
            } else {
                webvw_load_pbar.setVisibility(View.GONE);
            }
        }
    };
    
    protected WebViewClient viewClient = new WebViewClient(){
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BaseWebvwActivity.this.onPageFinished(view, url);
        }
        @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return BaseWebvwActivity.this.shouldOverrideUrlLoading(view, url);
        }
    };
    
    /**
     * By default every link loads inside this WebView; returning true tells the WebView the load
     * was handled here.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        view.loadUrl(url);
        return true;
    }
    
    /**
     * Hook for subclasses; it does nothing by default.
     */
    public void onPageFinished(WebView view, String url){}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_comment_details);
        // init runs first so that webview and the progress bar are found before baseInit runs.
        init();
        baseInit();
    }
    
    private void init(){
        webvw_load_pbar = (ProgressBar) findViewById(R.id.webvw_load_pbar);
        webview = (WebView) findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();  
        settings.setAllowFileAccess(true);  
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // A fixed user agent string replaces the WebView default for every request this view
        // makes.
        String userAgent="Mozilla/5.0\u00a0(iPad;\u00a0U;\u00a0CPU\u00a0OS\u00a03_2\u00a0like\u00a0Mac\u00a0OS\u00a0X;\u00a0en-us)\u00a0AppleWebKit/531.21.10\u00a0(KHTML,\u00a0like\u00a0Gecko)\u00a0Version/4.0.4\u00a0Mobile/7B334b\u00a0Safari/531.21.10";
        settings.setUserAgentString(userAgent);
        webview.setWebChromeClient(chromeClient);
        webview.setWebViewClient(viewClient);
        
        // exit
        exitDialog = new AlertDialog.Builder(this)
        .setMessage("是否退出")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
               public void onClick(DialogInterface dialog, int which) {
                   finish();
               }
        }).setNegativeButton("取消", null)
        .create();
    }
    
    @Override
    public void onBackPressed() {  
       //user history 
        if(webview.canGoBack()){  
            webview.goBack(); 
        }
       else{
           // init always creates exitDialog, so the plain super.onBackPressed branch runs only if
           // the field has been cleared.
           if(exitDialog!=null){
               exitDialog.show();
           }else{
               super.onBackPressed();
           }
            
       }
      
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Passing the activity pause and resume on to the WebView lets it stop and restart its own
        // page work.
        webview.onPause();// 暂停网页中正在播放的视频  
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
    }
    
}
