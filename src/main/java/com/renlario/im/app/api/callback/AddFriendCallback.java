/*
 * Shows a wait dialog while a request is submitted, then reports success through the
 * IHttpBoolResult given to setResult and closes the dialog half a second later. A failure closes
 * the dialog at once and shows a toast.
 */
package com.renlario.im.app.api.callback;

import android.os.Handler;

import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.service.Logger;

public class AddFriendCallback extends PanLvApi.ClientAjaxCallback {
	private Handler handler = new Handler();
	private BaseActivity activity;
	private IHttpBoolResult result;

	public AddFriendCallback(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.getWaitDialog().setMessage("提交请求");
		activity.getWaitDialog().show();
	}

	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);
		String data = ErrorCode.getData(activity, t);
		Logger.i("PullNotice", data);
		// Only a non-null payload from ErrorCode.getData triggers onSuccess(true), so setResult
		// must be called before such a reply arrives; otherwise the listener is not called, but
		// the dialog still closes.
		if (data != null) {
			activity.getWaitDialog().setMessage("提交成功");
			result.onSuccess(true);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.getWaitDialog().cancel();
			}
		}, 500);
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {
		super.onFailure(t, strMsg);
		Logger.i("PullNotice", strMsg);
		activity.getWaitDialog().cancel();
		activity.showToast("服务器失败响应失败!");
	}
	
	public void setResult(IHttpBoolResult result) {
		this.result = result;
	}
}
