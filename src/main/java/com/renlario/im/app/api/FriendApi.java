/*
 * Builds the friend requests. Each method starts a form with its action name and the caller's uid
 * through getParams, then adds the other user's fuid (toFriend also adds the apply text). It posts
 * the form to the endpoint this class gives the base class, and the reply reaches the caller's
 * callback.
 */
package com.renlario.im.app.api;

import net.tsz.afinal.http.AjaxParams;

/**
 * 好友: 申请、同意、拒绝
 */
public class FriendApi extends PanLvApi {

	/**
	 * Every request of this class goes to this one endpoint, and the action field picks the
	 * operation.
	 */
	public FriendApi() {
		super("http://server.example:6091/xinochatting/index.php/friend/Index/action");
	}

	/**
	 * 申请加 fuid 为好友, content 为验证信息
	 */
	public void toFriend(String uid, String fuid, String content, ClientAjaxCallback callBack) {
		AjaxParams params = getParams("to_friend", uid);
		params.put("fuid", fuid);
		params.put("content", content);
		postPanLv(params, callBack);
	}

	/**
	 * 同意 fuid 的申请; data "1" 为新加的好友
	 */
	public void beFriend(String uid, String fuid, ClientAjaxCallback callBack) {
		AjaxParams params = getParams("be_friend", uid);
		params.put("fuid", fuid);
		postPanLv(params, callBack);
	}

	/**
	 * 拒绝 fuid 的申请
	 */
	public void refuseFriend(String uid, String fuid, ClientAjaxCallback callBack) {
		AjaxParams params = getParams("refuse_friend", uid);
		params.put("fuid", fuid);
		postPanLv(params, callBack);
	}

	/**
	 * uid 的好友列表 (CustomerVo)
	 */
	public void friendList(String uid, ClientAjaxCallback callBack) {
		postPanLv(getParams("friend_list", uid), callBack);
	}
}
