/*
 * Callback through which an SNSMessage is handed to a listener.
 */
package com.renlario.im.app;

import com.renlario.im.vo.SNSMessage;

public interface Notifiy {
 
	/**
	 * notifiy message
	 */
	public void notifiy(SNSMessage msg);
}
