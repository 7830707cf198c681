/*
 * Persists one XMPP state string in the app's core shared preferences under a single key, read
 * back with the stop value as default; isSend() reports true only when the stored value is the
 * authentication state.
 */
package com.renlario.im.op.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlario.im.SharedStorage;
import com.renlario.im.Logger;

public class XmppTypeManager {
	private final static String TAG = "XmppTypeManager";
	private SharedPreferences sharedPreferences = null;
	
	public XmppTypeManager(Context context){
		sharedPreferences = SharedStorage.getCoreSharedPreferences(context);
	}
	
	/**
	 * 记录xmpp 状态
	 */
	public void saveXmppType(String type){
		// commit() writes synchronously, and its true or false result is what gets logged.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(XmppType.XMPP_KEY, type);
		Logger.i(TAG, "提交状态:" + editor.commit());
	}
	
	/**
	 * 获取xmpp 状态
	 */
	public String getXmppType(){
		return sharedPreferences.getString(XmppType.XMPP_KEY, XmppType.XMPP_STATE_STOP);
	}
	
	/**
	 * xmpp 是否连接成功
	 */
	public boolean isSend(){
		String xmppType = getXmppType();
		Logger.i(TAG, "XmppType:" + xmppType);
		if(XmppType.XMPP_STATE_AUTHENTICATION.equals(xmppType)){
			return true;
		}
		return false;
	}
	
	/**
	 * XMPP_KEY is the preference key; the other constants are the state values passed to
	 * saveXmppType().
	 */
	public static class XmppType{
		public static final String XMPP_KEY = "xskey";
		public static final String XMPP_STATE_START = "xsstart";
		public static final String XMPP_STATE_AUTHENTICATION = "xsauth";
		public static final String XMPP_STATE_AUTHERR = "xserauth";
		public static final String XMPP_STATE_REAUTH = "xsreauth";
		public static final String XMPP_STATE_STOP = "xsstop";
	}
	

}
