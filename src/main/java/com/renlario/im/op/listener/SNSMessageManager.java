package com.renlario.im.op.listener;

import com.alibaba.fastjson.JSON;
import com.renlario.im.Logger;
import com.renlario.im.app.FinalFactory;
import com.renlario.im.app.ui.ChatMainActivity;
import com.renlario.im.op.service.SnsService;
import com.renlario.im.op.service.XmppManager;
import com.renlario.im.op.service.receiver.NotifySystemMessage;
import com.renlario.im.vo.SessionList;

import net.tsz.afinal.FinalDb;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Listens to the chats of the message connection. A system push is a NotifyVo in JSON, handed to
 * NotifySystemMessage; any other text is a chat message from the person whose uid (the name
 * XmppManager logs in with) sent it, kept in the signed-in user's local store as ChatMainActivity
 * keeps the texts it sends (the session with that uid, one more unread) and announced with
 * ACTION_NOTIFY_CHAT_MESSAGE.
 */
public class SNSMessageManager implements ChatManagerListener, MessageListener {
    private static final String LOGTAG = "xdyLog.XMPP.SNSMessageManager";

    private final NotifySystemMessage notifySystemMessage;
    private final XmppManager xmppManager;
    private final FinalDb finalDb;

    public SNSMessageManager(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
        notifySystemMessage = new NotifySystemMessage(xmppManager);
        SnsService service = xmppManager.getSnsService();
        finalDb = FinalFactory.createFinalDb(service, service.getUserInfoVo());
    }

    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        chat.addMessageListener(this);
    }

    @Override
    public void processMessage(Chat chat, Message message) {
        Logger.d(LOGTAG, "processMessage: " + message.getFrom());
        final String body = message.getBody();
        if (body == null) {
            return;
        }
        if (isPush(body)) {
            notifySystemMessage.notifyMessage(body);
            return;
        }
        final String fuid = StringUtils.parseName(message.getFrom());
        xmppManager.getHandler().post(new Runnable() {
            @Override
            public void run() {
                SessionList session = ChatMainActivity.findOrCreateSession(finalDb, fuid);
                session.setNotReadNum(session.getNotReadNum() + 1);
                ChatMainActivity.saveMessage(xmppManager.getSnsService(), finalDb, session, xmppManager.getUserId(), body);
            }
        });
    }

    /** Whether the text is a push: a JSON object, as NotifySystemMessage reads it. */
    private static boolean isPush(String body) {
        try {
            return JSON.parseObject(body) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
