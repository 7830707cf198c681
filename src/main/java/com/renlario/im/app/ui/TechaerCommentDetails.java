/*
 * Shows a teacher's comment by reading the NotifiyVo passed as the "data" extra and rendering its
 * remark as HTML in a WebView with JavaScript enabled. The content is Base64-decoded, URL-decoded
 * as UTF-8 and parsed as JSON, and then its "remark" field is read. If the extra is missing, the
 * activity finishes and an empty page is loaded.
 */
package com.renlario.im.app.ui;

import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.R;
import com.renlario.im.vo.NotifiyVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 老师点评详情
 * 
 * 
 */
public class TechaerCommentDetails extends BaseActivity {

	private WebView webView = null;
	String name = "";

	@Override
	protected void initTitle() {
		setBtnBack();
		setTitleContent("教师点评");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.teacher_comment_details);
		webView = (WebView) this.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// The page is built from jsonParsing before baseInit runs, with no base URL.
		webView.loadDataWithBaseURL(null, jsonParsing(), "text/html", "utf-8",
				null);
		baseInit();
	}

	/**
	 * 读取传入的数据
	 * 
	 * @return
	 */
	private String initIntent() {
		NotifiyVo notifiyVo = (NotifiyVo) getIntent().getSerializableExtra(
				"data");
		if (null == notifiyVo) {
			finish();
			return null;
		}
		return notifiyVo.getContent();
	}

	/**
	 * 解码
	 * 
	 * @return
	 */
	private String showData() {
		String s = initIntent();
		if (s == null) {
			return null;
		}
		// The decoded bytes become a string in the platform default charset before URL decoding.
		byte[] result = Base64.decode(s.getBytes(), Base64.DEFAULT);
		String decoded = new String(result);
		try {
			s = URLDecoder.decode(decoded, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;

	}

	/**
	 * json解析
	 * 
	 * @return
	 */
	private String jsonParsing() {
		String s = showData();
		if (s == null) {
			return "";
		}
		JSONObject json = JSON.parseObject(s);
		s = json.getString("remark");
		return s;
	}

}
