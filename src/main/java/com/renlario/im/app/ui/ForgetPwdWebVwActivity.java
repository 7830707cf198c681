/*
 * Opens the password-recovery web page with a timestamp query so each load uses a different URL.
 * When the page navigates to the site root over http or https, it shows a success toast and then
 * closes the activity.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import com.renlario.im.service.Logger;

/**
 * 找回密码界面
 */
public class ForgetPwdWebVwActivity extends BaseWebvwActivity {

	private final String TAG = "ForgetPwdWebVwActivity";

	@Override
	protected void initTitle() {
		setTitleContent("找回密码");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = "https://www.school.example/KMS/jsps/password/findBack.jsp?timer="
				+ System.currentTimeMillis();
		webview.loadUrl(url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.i(TAG, url);
		// Matching the root over either scheme counts as success; the activity is closed 1 ms
		// later through a Handler post, and false lets the WebView load the URL itself.
		if ("https://www.school.example/KMS/".equals(url)
				|| "http://www.school.example/KMS/".equals(url)) {
			Toast.makeText(ForgetPwdWebVwActivity.this, "密码修改成功！",
					Toast.LENGTH_LONG).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ForgetPwdWebVwActivity.this.finish();
				}
			}, 1);
			return false;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
