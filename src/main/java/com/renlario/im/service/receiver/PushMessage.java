/*
 * Callback contract through which a received MessageInfo is handed to whatever implements it.
 */
package com.renlario.im.service.receiver;

import com.renlario.im.vo.MessageInfo;

public interface PushMessage {
	void pushMessage(MessageInfo messageInfo);
}
