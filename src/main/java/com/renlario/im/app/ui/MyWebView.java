/*
 * Shows a web page whose URL and title arrive as intent extras, and adds a share button when the
 * "isShare" extra is "1". onCreate turns on JavaScript, registers a script bridge, loads the URL
 * and keeps link navigation inside the view, while the chrome client copies the page title into
 * the title bar and drives the progress bar. Back steps through web history before closing, but
 * the right title button closes at once. Sharing takes the current page URL, cuts off a query that
 * starts at "?userId=", and for some hosts picks a rule code from the user type. Page script can
 * call AndroidResult to return a string to the caller and close the screen.
 */
package com.renlario.im.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;

import com.renlario.im.R;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.ui.ShareBaseActivity;
import com.renlario.im.MyApplication;
import com.renlario.im.service.Logger;
import com.renlario.im.vo.UserInfoVo;

import org.xutils.x;

public class MyWebView extends ShareBaseActivity {
	private String urlString=null;
	private String titleString=null;
	private PaintApi api;
	private UserInfoVo userInfoVo;
	private MyApplication application;
	private WebView webView=null;

	private String curUrl;
	/**
	 * Stays null until a matching share URL sets it, and is not reset, so later shares in the same
	 * screen keep the last value.
	 */
	private String ruleCode;
	private String isShare;//是否能分享 1能
	private String type;// 用户身份

	private ProgressBar	webvw_load_pbar;


	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleRight("关闭");
		// An empty or missing title falls back to the app name.
		if(TextUtils.isEmpty(titleString)){
			titleString=getResources().getString(R.string.app_name);
		}
		setTitleContent(titleString);
		if(!TextUtils.isEmpty(isShare)&&isShare.equals("1")){
			setTitleRight2("分享");
		}
	}

	@Override
	protected void titleBtnBack() {
		onBackPressed();
	}


	@Override
	protected void titleBtnRight() {
		super.titleBtnRight();
		// Calls the parent onBackPressed directly and skips the history walk in this class's
		// override, so the screen closes even when the page has history.
		super.onBackPressed();
	}

	@Override
	protected void titleBtnRight2() {
		super.titleBtnRight2();
		curUrl=webView.getUrl();
		String shareUrl ="";
		// the page may not have a URL yet
		int index = curUrl == null ? -1 : curUrl.indexOf("?userId=");
		if(index>0)
			shareUrl=curUrl.substring(0,index);
		else
			shareUrl = curUrl;
		Logger.v("xdyLog.Show", "分享titleString:"+titleString
				+"\ncurUrl:"+curUrl
				+"\nshareUrl:"+shareUrl
		);
		if(!TextUtils.isEmpty(curUrl)&&!TextUtils.isEmpty(shareUrl)){
			if(shareUrl.contains("mp.weixin.qq.com") || shareUrl.contains("diandianNight365")) {
				// Type "1" gives 1040, "3" gives 1041, "11" gives 1042, and any other type, null
				// included, gives 1043.
				if ("1".equals(type))
					ruleCode = "1040";
				else if ("3".equals(type))
					ruleCode = "1041";
				else if ("11".equals(type)){
					ruleCode = "1042";
				}else{
					ruleCode = "1043";
				}
			}
			SharePopupWindow popupWindow = null;
			 // The rule code decides which popup constructor is used; without one the shorter form
			 // is called.
			 if(!TextUtils.isEmpty(ruleCode))
				 popupWindow=new SharePopupWindow(MyWebView.this,Platform.SHARE_WEBPAGE,titleString,shareUrl,shareUrl,null,shareUrl,null,ruleCode);
			else
				popupWindow=new SharePopupWindow(MyWebView.this,Platform.SHARE_WEBPAGE,titleString,shareUrl,shareUrl,null,shareUrl,null);
			popupWindow.showAtLocation((View) findViewById(R.id.title_right2), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_comment_details);
		x.view().inject(this);

		MyApplication application =(MyApplication)this.getApplication();
		userInfoVo = application.getUserInfoVo();
		api = new PaintApi();
		type = userInfoVo.getType();

		webView = (WebView)findViewById(R.id.webview);
		webvw_load_pbar = (ProgressBar)findViewById(R.id.webvw_load_pbar);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);

		MyWebView.JavaScriptInterface myJavaScriptInterface = new MyWebView.JavaScriptInterface(this);
		// Page script reaches each @JavascriptInterface method of the bridge through the global
		// name AndroidFunction.
		webView.addJavascriptInterface(myJavaScriptInterface,"AndroidFunction");
		urlString=getIntent().getStringExtra("url");
		curUrl = urlString;
		titleString=getIntent().getStringExtra("title");
		isShare=getIntent().getStringExtra("isShare");
		Logger.v("xdyLog.Show", "url:"+urlString);
		baseInit();
		webView.loadUrl(urlString);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps followed links inside this view
				// instead of passing them to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if(!TextUtils.isEmpty(title))
					titleString=title;
				else
					titleString=getResources().getString(R.string.app_name);
				setTitleContent(titleString);
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);


				webvw_load_pbar.setProgress(newProgress);

				// The bar hides from 80 on, so at 85 it is already gone before the page has
				// finished loading.
				if (newProgress < 80) {
					webvw_load_pbar.setVisibility(View.VISIBLE);
				}else {
					webvw_load_pbar.setVisibility(View.GONE);
				}
			}

		});
	}

	@Override
	public void onBackPressed() {
		if(webView.canGoBack()){
			webView.goBack();
		}
		else
		super.onBackPressed();
	}

	public class JavaScriptInterface {

		Context context;
		JavaScriptInterface(Context c) {
			context = c;
		}

		@JavascriptInterface
		public void AndroidResult(String resultString) {
			Intent intent = new Intent();
			Logger.v("xdyLog.Rev", "resultString:"+resultString);
			intent.putExtra("resultString", resultString);
			MyWebView.this.setResult(Activity.RESULT_OK, intent);
			MyWebView.this.finish();

		}
	}
}
