/*
 * Persists the current XMPP state as a single string in the app's core shared preferences, under
 * XmppType.XMPP_KEY. saveXmppType writes it synchronously with commit and logs whether the write
 * succeeded. getXmppType reads it back and reports XMPP_STATE_STOP when nothing has been saved
 * yet. isSend is true only when the stored string equals XMPP_STATE_AUTHENTICATION.
 */
package com.renlario.im.service.type;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlario.im.SharedStorage;
import com.renlario.im.service.Logger;

public class XmppTypeManager {
	
	private static final  String TAG = XmppTypeManager.class.getSimpleName();
	
	private SharedPreferences sharedPreferences;
	
	public XmppTypeManager(Context context){
		this.sharedPreferences = SharedStorage.getCoreSharedPreferences(context);
	}
	
     public void saveXmppType(String type){
    	 
    	 SharedPreferences.Editor editor =sharedPreferences.edit();
    	 editor.putString(XmppType.XMPP_KEY, type);
    	 boolean isSuccee = editor.commit();
    	 Logger.i(TAG, "提交状态:"+isSuccee);
    	 
     } 
     
     public String getXmppType(){
    	 
    	 return sharedPreferences.getString(XmppType.XMPP_KEY, XmppType.XMPP_STATE_STOP);
     }
     
     public boolean isSend(){
    	 
    	 // The preference is read twice, once for the log and once for the comparison.
    	 Logger.i(TAG, "XmppType:"+getXmppType());
    	 return XmppType.XMPP_STATE_AUTHENTICATION.equals(getXmppType());
     }
     
	/**
	 * Possible state strings; any other stored string never matches the authenticated state, so
	 * isSend returns false for it.
	 */
	public static class  XmppType{
     
		public static final String XMPP_KEY ="xskey";
		
		public static final String XMPP_STATE_START = "xsstart"; 
		
		public static final String XMPP_STATE_REAUTH ="xsreauth";
		
		public static final String XMPP_STATE_AUTHERR ="xserauth";
		
		public static final String XMPP_STATE_STOP ="xsstop";
		
		public static final String XMPP_STATE_AUTHENTICATION ="xsauth";
	}

}
