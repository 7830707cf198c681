package com.renlario.im.op.listener;

import com.renlario.im.Logger;
import com.renlario.im.op.service.XmppManager;
import com.renlario.im.op.service.receiver.NotifySystemMessage;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * Listens to the chats of the message connection: each message with a body is a system push, handed
 * to NotifySystemMessage.
 */
public class SNSMessageManager implements ChatManagerListener, MessageListener {
    private static final String LOGTAG = "xdyLog.XMPP.SNSMessageManager";

    private final NotifySystemMessage notifySystemMessage;

    public SNSMessageManager(XmppManager xmppManager) {
        notifySystemMessage = new NotifySystemMessage(xmppManager);
    }

    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        chat.addMessageListener(this);
    }

    @Override
    public void processMessage(Chat chat, Message message) {
        Logger.d(LOGTAG, "processMessage: " + message.getFrom());
        if (message.getBody() != null) {
            notifySystemMessage.notifyMessage(message.getBody());
        }
    }
}
