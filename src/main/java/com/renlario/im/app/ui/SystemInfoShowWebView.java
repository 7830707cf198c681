/*
 * Shows one message in a WebView, either as a web page or as an HTML string. The intent's "type"
 * extra picks the screen title, and for most types it also picks a JSON field of the decoded
 * "data" extra that holds the content. JavaScript is on, links open inside the same view, and a
 * progress bar shows until loading reaches 80%. Any text starting with an http or https scheme is
 * loaded as a URL; anything else is rendered as HTML.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.command.TranscodingUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class SystemInfoShowWebView extends BaseActivity {
	@ViewInject(id = R.id.webvw_load_pbar)
	private ProgressBar webvw_load_pbar;
	private WebView webView = null;
	private String title;
	private String data;
	private int type;
	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent(title);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_comment_details);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {

			// The bar only shows while loading is under 80: progress 50 shows the bar at 50, while
			// 85 hides it.
			public void onProgressChanged(WebView view, int newProgress) {

				if (newProgress < 80) {
					webvw_load_pbar.setProgress(newProgress);
					webvw_load_pbar.setVisibility(View.VISIBLE);
				} else {
					webvw_load_pbar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		data = (String) getIntent().getSerializableExtra("data");
		// The extra is unboxed into an int, so it must be present or this line throws.
		type = (Integer) getIntent().getSerializableExtra("type");
		int indexHttp;
		// Types not listed here leave title null and show data unchanged.
		switch (type) {
		case 1:
			title = "系统通知";
			data = TranscodingUtil.showData(data);
			break;
		
		// Type 5 shows the raw data as is; only type 30 decodes it and takes its "desc" field.
		case 5:
		case 30:
			title="宝宝评估";
			if(type==30){
				data=JSON.parseObject(TranscodingUtil.showData(data)).getString("desc");
			}
			break;
		case 23:
			title="教师点评";
			data=JSON.parseObject(TranscodingUtil.showData(data)).getString("remark");
			break;
		case 25:
			JSONObject jsonObject=JSON.parseObject(TranscodingUtil.showData(data));
			// A missing key leaves that value as it was: title stays null and data stays the raw
			// encoded text.
			if(jsonObject.containsKey("typeName"))
				title=jsonObject.getString("typeName");
			if(jsonObject.containsKey("resDesc"))
				data=jsonObject.getString("resDesc");
			break;
		case 26:
			title="教学内容";
			data=JSON.parseObject(TranscodingUtil.showData(data)).getString("content");
			break;
		case 27:
			title="教师通知";
			data=JSON.parseObject(TranscodingUtil.showData(data)).getString("content");
			break;	
		}
		WebSettings settings = webView.getSettings();
		settings.setUserAgentString("Mozilla/5.0\u00a0(iPad;\u00a0U;\u00a0CPU\u00a0OS\u00a03_2\u00a0like\u00a0Mac\u00a0OS\u00a0X;\u00a0en-us)\u00a0AppleWebKit/531.21.10\u00a0(KHTML,\u00a0like\u00a0Gecko)\u00a0Version/4.0.4\u00a0Mobile/7B334b\u00a0Safari/531.21.10");
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// A null body becomes an empty string, so the prefix checks below cannot throw and an
		// empty page is rendered.
		if (data == null)
			data = "";
		indexHttp=data.indexOf("http://");
		if (indexHttp==0 || data.startsWith("https://")) {// Url
			webView.loadUrl(data);
		} else {
			webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null); // 通过URL加载html文本
		}
		// Runs only after title and data are settled.
		baseInit();
	}

	private String initIntent() {
		String data = (String) getIntent().getSerializableExtra("data");
		if (null == data) {
			finish();
		}
		return data;
	}
}
