/*
 * Posts requests to the sundry action endpoint; getTips sends the get_tips action with the given
 * tips key and leaves response handling to the callback.
 */
package com.renlario.im.app.api;

import net.tsz.afinal.http.AjaxParams;

public class SundryApi extends PanLvApi{
	public static final String TIPS_BUYCON = "buycon";
	public static final String TIPS_REG = "reg";
	public static final String TIPS_ACREDIT = "acredit";
	
	public SundryApi() {
		super("http://server.example:6091/xinochatting/index.php/sundry/Index/action");
	}
	
	/**
	 * 获取提示
	 * @param tips
	 * @param callBack
	 */
	public void getTips(String tips,ClientAjaxCallback callBack) {
		AjaxParams params = getParams("get_tips");
		params.put("tips", tips);
		postPanLv(params, callBack);
	}
}
