/*
 * Builds and posts requests that share a resource to the friends circle, through the inherited
 * postPanLv with one shared callback. The activity's user supplies the uid on each request. Both
 * public methods escape wkContent the same way and fill the same fields. They differ only in the
 * action name and the extra dtype field.
 */
package com.renlario.im.app.api;

import android.text.TextUtils;

import com.renlario.im.app.api.callback.IHttpBoolResult;
import com.renlario.im.app.api.callback.OtherToFriendsCallback;
import com.renlario.im.app.ui.BaseActivity;

import net.tsz.afinal.http.AjaxParams;

/**
 * 将公开的资源分享到朋友圈
 */
public class FriendsCircles extends PanLvApi {

	/**
	 * Built once in the constructor and passed to every post, so both share methods report through
	 * the same IHttpBoolResult.
	 */
	private OtherToFriendsCallback callback;
	private BaseActivity activity;

	public FriendsCircles(BaseActivity activity, IHttpBoolResult result) {
		super("http://im.example:6091/chatting/index.php/newbusiness/Index/action");
		this.activity = activity;
		callback = new OtherToFriendsCallback(activity, result);
	}

	/**
	 * 其他应用分享资源到朋友圈
	 */
	public void otherFriendsCircles(String fuid, String resid, String type,
			String privStatus, String schoolId, String clsId, String wkUrl,
			String wkName, String wkContent, int dtype) {

		// Order matters here. Backslashes are doubled before quotes get a backslash, so the
		// backslash added for a quote is not doubled again: "x" becomes \"x\". CRLF is replaced
		// before LF, so a Windows line break yields one <br> rather than a stray carriage return.
		if (!TextUtils.isEmpty(wkContent)) {
			wkContent = wkContent.replace("\\", "\\\\").replace("\"", "\\\"")
								.replace("\r\n", "<br>").replace("\n", "<br>");
		}
		
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "otherFriendsCircles");
		params.put("uid", activity.getUserInfoVo().getUid());
		params.put("fuid", fuid);
		params.put("resid", resid);
		params.put("type", type);
		params.put("privStatus", privStatus);
		params.put("schoolId", schoolId);
		params.put("clsId", clsId);
		params.put("wkUrl", wkUrl);
		params.put("wkName", wkName);
		params.put("wkContent", wkContent);
		// Only this action sends dtype, converted to text like the other fields.
		params.put("dtype", String.valueOf(dtype));
		postPanLv(params, callback);
	}

	/**
	 * 把自己的作品分享到朋友圈
	 */

	public void growFriendsCircles(String fuid, String resid, String type,
			String privStatus, String schoolId, String clsId, String wkUrl,
			String wkName, String wkContent) {
		if (!TextUtils.isEmpty(wkContent)) {
			wkContent = wkContent.replace("\\", "\\\\").replace("\"", "\\\"")
								.replace("\r\n", "<br>").replace("\n", "<br>");
		}
		AjaxParams params = new AjaxParams();
		params.put("platform", "YEY");
		params.put("action", "growFriendsCircles");
		params.put("uid", activity.getUserInfoVo().getUid());
		params.put("fuid", fuid);
		params.put("resid", resid);
		params.put("type", type);
		params.put("privStatus", privStatus);
		params.put("schoolId", schoolId);
		params.put("clsId", clsId);
		params.put("wkUrl", wkUrl);
		params.put("wkName", wkName);
		params.put("wkContent", wkContent);
		postPanLv(params, callback);
		
	}

}
