/*
 * Opens a web address or an HTML string in the inherited webview, set up entirely from Intent
 * extras that the static goWebView overloads pack. onCreate runs the base setup, then readIntent
 * reads the URL, title, optional right-hand title text, exit-dialog message, a load tag and a
 * scaling flag, and applies them. The load tag is kept in isLoad, and shouldOverrideUrlLoading
 * later uses it to decide whether link loads skip the base class.
 */
package com.renlario.im.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.renlario.im.service.Logger;

public class WebViewActivity extends BaseWebvwActivity {

	private static final String EXTRA_DATA_TITLE = "EXTRA_DATA_TITLE";
	private static final String EXTRA_DATA_URL = "EXTRA_DATA_URL";
	private static final String EXTRA_DATA_DIALOG_MSG = "EXTRA_DATA_DIALOG_MSG";
	/**
	 * Key for the int tag; readIntent unboxes it directly, so every launcher must supply it, which
	 * all three goWebView overloads do.
	 */
	private static final String IS_URL_LOADING="IS_URL_LOADING";
	private static final String IS_SCALE="IS_SCALE";
	/**
	 * Copy of the IS_URL_LOADING tag; only the value 1 changes how link loads are handled.
	 */
	private int isLoad;
	private final String TAG = getClass().getSimpleName();
	String titleRightString = null;
	
	@Override
	protected void initTitle() {
		// Fixed default title; readIntent later replaces it with the title extra through
		// setTitleContent.
		setTitleContent("孩子信息");
		setBtnBack();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntent();
	}

	private void readIntent() {
		Intent i = getIntent();
		String url = i.getStringExtra(EXTRA_DATA_URL);
		String title = i.getStringExtra(EXTRA_DATA_TITLE);
		String msg = i.getStringExtra(EXTRA_DATA_DIALOG_MSG);
		// A missing IS_URL_LOADING extra would make this unboxing fail, so callers must always put
		// the tag.
		isLoad=((Integer)i.getSerializableExtra(IS_URL_LOADING)).intValue();
		// Only the overload that takes isVisual sets IS_SCALE; the others leave it absent, so the
		// default false keeps the normal viewport settings.
		boolean isVisual = i.getBooleanExtra(IS_SCALE, false);
		if (isVisual) {
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setLoadWithOverviewMode(true);
		}
		titleRightString = i.getStringExtra("titleRight");
		if (!TextUtils.isEmpty(titleRightString)) {
			setTitleRight(titleRightString);
		}
		setTitleContent(title);

		// url must be non-null because startsWith is called on it below: a string starting with
		// https: goes to loadUrl, while one such as <p>hi</p> is rendered as inline HTML.
		Logger.i(TAG, "readIntent()" + url);
		// 以 http(s) 开头的当作网址加载,其余当作 HTML 内容显示
		if (url.startsWith("http:") || url.startsWith("https:"))
			webview.loadUrl(url);
		else
			webview.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		// A non-empty message is set on the inherited exit dialog; an empty or missing one clears
		// the exitDialog reference instead.
		if (!TextUtils.isEmpty(msg)) {
			exitDialog.setMessage(msg);
		} else {
			exitDialog = null;
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.i(TAG, url);
		//拦截URL加载
		if(isLoad==1)
			return false;
		// Any other tag value, including 0, leaves the decision to the base class.
		return super.shouldOverrideUrlLoading(view, url);
	}

	/**
	 * Packs the extras readIntent expects, leaving IS_SCALE and titleRight absent.
	 */
	public static void goWebView(Context ctx,String url,String title, String exitDialogMsg,int tag){
		Intent i = new Intent(ctx, WebViewActivity.class);
		i.putExtra(EXTRA_DATA_URL, url);
		i.putExtra(EXTRA_DATA_TITLE, title);
		i.putExtra(EXTRA_DATA_DIALOG_MSG, exitDialogMsg);
		i.putExtra(IS_URL_LOADING, tag);
		Logger.v("xdyLog.Show", "url:"+url);
		ctx.startActivity(i);
	}
	
	/**
	 * 可控制页面是否自动伸缩
	 */
	public static void goWebView(Context ctx,String url,
			String title, String exitDialogMsg,int tag,boolean isVisual){
		Intent i = new Intent(ctx, WebViewActivity.class);
		i.putExtra(EXTRA_DATA_URL, url);
		i.putExtra(EXTRA_DATA_TITLE, title);
		i.putExtra(EXTRA_DATA_DIALOG_MSG, exitDialogMsg);
		i.putExtra(IS_URL_LOADING, tag);
		i.putExtra(IS_SCALE, isVisual);
		ctx.startActivity(i);
	}
	
	/**
	 * 带标题栏右侧文字
	 */
	public static void goWebView(Context ctx,String url,String title, String exitDialogMsg,int tag,String titleRight){
		Intent i = new Intent(ctx, WebViewActivity.class);
		i.putExtra(EXTRA_DATA_URL, url);
		i.putExtra(EXTRA_DATA_TITLE, title);
		i.putExtra(EXTRA_DATA_DIALOG_MSG, exitDialogMsg);
		i.putExtra(IS_URL_LOADING, tag);
		// Stored under the literal key titleRight, which readIntent reads back; an empty value
		// leaves the right-hand title unset.
		i.putExtra("titleRight", titleRight);
		Logger.v("xdyLog.Show", "url:"+url);
		ctx.startActivity(i);
	}
}
