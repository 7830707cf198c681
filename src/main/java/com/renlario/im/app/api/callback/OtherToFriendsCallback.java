/*
 * Handles the reply to a repost request: a wait dialog is shown on start and cancelled as soon as
 * any response or failure arrives. A decoded payload of 1 counts as success and shows the server's
 * description, or a default text, as a toast.
 */
package com.renlario.im.app.api.callback;

import android.text.TextUtils;
import android.widget.Toast;

import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.service.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class OtherToFriendsCallback extends PanLvApi.ClientAjaxCallback {
	private final String TAG;
	private BaseActivity activity;
	private IHttpBoolResult result;

	public OtherToFriendsCallback(BaseActivity activity, IHttpBoolResult result) {
		this.activity = activity;
		TAG = activity.getClass().getSimpleName();
		this.result = result;
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.getWaitDialog().setMessage("正在转载...");
		Logger.v(TAG, "正在转载到朋友圈...");
		activity.getWaitDialog().setCanceledOnTouchOutside(false);
		activity.getWaitDialog().show();
	}

	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);
		activity.getWaitDialog().cancel();
		Logger.v(TAG, "转载到朋友圈结果:" + t);
		String data = ErrorCode.getData(activity, t);
		String desc = ErrorCode.getDesc(t);
		// When getData yields null or an empty string, no toast is shown and the listener is not
		// called.
		if (!TextUtils.isEmpty(data)) {
			try {
				data = URLDecoder.decode(data, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Logger.v(TAG, "加入朋友圈异常");
				Toast.makeText(activity, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
				return;
			}
			Logger.v(TAG, "data:" + data + "  desc:"+desc);
			if (TextUtils.isEmpty(data) || data.equals("[]")){
				Toast.makeText(activity, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
			}else{
				// Example: data "1" with an empty desc shows the default success toast and calls
				// onSuccess(true); data "0" shows the failure toast and falls through to
				// onSuccess(false).
				if (data.equals("1")) {
					if (TextUtils.isEmpty(desc))
						activity.showToast("转载成功!");
					else
						activity.showToast(desc);
					if (result != null)
						result.onSuccess(true);
					return;
				} else
					activity.showToast("转载失败!");
			}
			if (result != null)
				result.onSuccess(false);
		}
	}

	/**
	 * Unlike the other paths, a failed request never calls the listener.
	 */
	@Override
	public void onFailure(Throwable t, String strMsg) {
		super.onFailure(t, strMsg);
		activity.getWaitDialog().cancel();
		Toast.makeText(activity, "网络超时,请稍候再试", Toast.LENGTH_LONG).show();
		Logger.v(TAG, "加入朋友圈请求失败 " + strMsg);
	}
}
