/*
 * Sends a comment-delete request to one of two back-end APIs, chosen by the source type, and logs
 * the outcome. One callback handles the reply for every type. It takes the data field, URL-decodes
 * it as UTF-8, and logs success only when the decoded text is exactly "1".
 */
package com.renlario.im.app;

import android.text.TextUtils;

import com.renlario.im.app.api.ErrorCode;
import com.renlario.im.app.api.NewBusinessApi;
import com.renlario.im.app.api.PaintApi;
import com.renlario.im.app.api.PanLvApi;
import com.renlario.im.app.ui.BaseActivity;
import com.renlario.im.service.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DeleteData {

	/**
	 * 评论删除
	 * 
	 * @param activity
	 * @param fromType
	 *            类型，1为动态下面评论，2、3为业务单评论
	 * @param uid
	 *            表id
	 * @param commId
	 *            评论id
	 */

	public static void DeleteComment(final BaseActivity activity, int fromType,
			String uid, String commId) {
		// This single callback instance is passed to whichever API call is chosen below.
		PanLvApi.ClientAjaxCallback callBack = new PanLvApi.ClientAjaxCallback() {

			public void onSuccess(String t) {
				super.onSuccess(t);
				String data = ErrorCode.getData(activity, t);
				String desc = ErrorCode.getDesc(t);
				if (!TextUtils.isEmpty(data)) {
					String revString = null;
					try {
						revString = URLDecoder.decode(data, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						Logger.v("xdyLog.DeleteData", "删除评论异常");
						// If decoding fails, it returns before logging any outcome.
						return;
					}
					Logger.v("xdyLog.DeleteData", "data:" + revString
							+ "  desc:" + desc);
					// A decoded value that is empty or "[]" counts as no result, so neither
					// success nor failure is logged.
					if (!TextUtils.isEmpty(revString) && !revString.equals("[]")) {
						if(revString.equals("1")){
							Logger.v("xdyLog.DeleteData", "删除成功");
						}
						else{
							Logger.v("xdyLog.DeleteData", "删除失败");
						}
					}

				}

			};

			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Logger.v("xdyLog.DeleteData", "删除评论请求失败");
			};

		};
		NewBusinessApi busA=new NewBusinessApi();
		// Type 1 uses the dynamic-comment API, which also takes the activity. Types 2 and 3 make
		// the same business call with uid. Any other value sends no request.
		if (fromType == 1) {
			PaintApi api = new PaintApi();
			api.deleteDynamicCommentAction(activity, commId, callBack);
		} else if (fromType == 2) {
			busA.deleteCommentAction( uid, commId, callBack);
		} else if (fromType == 3) {
			busA.deleteCommentAction( uid, commId, callBack);
		}
	}
}
