/*
 * Defines three fixed string codes, one for each login state named by its constant.
 */
package com.renlario.im.app.constants;

public class LoginType {

	public static final String NOTLOGIN = "mydld";
	public static final String LOGINING = "dlld";
	public static final String LOGINED = "zxld";
	
}
