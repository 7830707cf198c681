/*
 * Renders an HTML string passed in the "content" extra in a WebView with JavaScript enabled and
 * single-column layout, under a back button and title.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renlario.im.R;

public class RemarkWebView extends BaseActivity {
	
	private WebView webView = null;
	
	String contentString = null;
	
	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("点评详情");
	}
	
	@Override
	protected void titleBtnBack() {
		super.titleBtnBack();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.teacher_comment_details);
		
		webView = (WebView) findViewById(R.id.webview);
		android.webkit.WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); //设置WebView属性，能够执行Javascript脚本 
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		
		// initIntent supplies the HTML, which is loaded as UTF-8 with no base URL.
		webView.loadDataWithBaseURL(null, initIntent(), "text/html", "utf-8",null);  
		
		baseInit();
	}
	
	/**
	 * Reads the "content" extra; when it is absent the activity is finished and null is returned
	 * to the load call.
	 */
	private String initIntent(){
		contentString = (String) getIntent().getSerializableExtra("content");
		if(contentString==null){
			finish();
			return null;
		}
		return contentString;
	}
}
