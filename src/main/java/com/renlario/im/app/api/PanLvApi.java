/*
 * Base for the request classes. A subclass fixes one endpoint in its constructor and builds a form
 * with getParams (the action, usually with the uid). postPanLv then logs the form, URL-encodes
 * each text value as UTF-8, copies the file parts unchanged and posts with a new FinalHttp.
 * ClientAjaxCallback only logs, so callers override its methods and call super to keep the log.
 */
package com.renlario.im.app.api;

import android.text.TextUtils;

import com.renlario.im.Logger;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 盘旅接口的基类: 每个子类对应服务器的一个地址, 请求都以表单提交到这个地址 (action 参数区分接口)
 */
public class PanLvApi {
	private static final String TAG = "HttpLog";
	private final String url;

	public PanLvApi(String url) {
		this.url = url;
	}

	/** 带 action 的参数 */
	protected AjaxParams getParams(String action) {
		AjaxParams params = new AjaxParams();
		params.put("action", action);
		return params;
	}

	/** 带 action 和 uid 的参数 */
	protected AjaxParams getParams(String action, String uid) {
		AjaxParams params = getParams(action);
		params.put("uid", uid);
		return params;
	}

	protected void postPanLv(AjaxParams params, ClientAjaxCallback cb) {
		postPanLv(url, params, cb);
	}

	/**
	 * 请求接口方法: 每个值先做 URL 编码再提交 (与新版 api.PanLvApi 相同)
	 */
	protected void postPanLv(String url, AjaxParams params, ClientAjaxCallback cb) {
		Logger.e(TAG, "请求URL:" + url);
		Logger.e(TAG, "请求参数:" + params);
		// Encoded values go into a new params object, so the caller's params keep their raw
		// values. A value such as "a b" becomes "a+b" before it is posted.
		AjaxParams encoded = new AjaxParams();
		for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
			try {
				// A value must not be null, because URLEncoder.encode throws on null; editInfo
				// filters nulls out for this reason.
				encoded.put(e.getKey(), URLEncoder.encode(e.getValue(), "utf-8"));
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		}
		for (Map.Entry<String, Object> e : params.getFileParams().entrySet()) {
			encoded.getFileParams().put(e.getKey(), e.getValue());
		}
		new FinalHttp().post(url, encoded, cb);
	}

	/**
	 * 网络请求回调
	 */
	public static class ClientAjaxCallback extends AjaxCallBack<String> {
		@Override
		public void onStart() {
			Logger.e(TAG, "onStart");
		}

		@Override
		public void onSuccess(String t) {
			Logger.e(TAG, "收到的数据:" + (TextUtils.isEmpty(t) ? "" : t));
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			Logger.e(TAG, "onFailure:" + strMsg);
		}
	}
}
