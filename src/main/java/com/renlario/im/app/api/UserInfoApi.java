/*
 * Sends profile edits. editInfo posts each non-null entry of the info map as a form field, next to
 * action edit_info and the uid, to the profile endpoint.
 */
package com.renlario.im.app.api;

import net.tsz.afinal.http.AjaxParams;

import java.util.Map;

/**
 * 个人资料
 */
public class UserInfoApi extends PanLvApi {

	public UserInfoApi() {
		super("http://server.example:6091/xinochatting/index.php/userinfo/Index/action");
	}

	/**
	 * 修改资料: every entry of info is sent as a field
	 */
	public void editInfo(String uid, Map<String, String> info, ClientAjaxCallback callBack) {
		AjaxParams params = getParams("edit_info", uid);
		for (Map.Entry<String, String> e : info.entrySet()) {
			// Null values are skipped because postPanLv URL-encodes every value and cannot encode
			// null.
			if (e.getValue() != null) {
				params.put(e.getKey(), e.getValue());
			}
		}
		postPanLv(params, callBack);
	}
}
