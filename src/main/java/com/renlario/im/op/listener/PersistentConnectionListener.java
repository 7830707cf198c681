/*
 * Smack ConnectionListener tied to one XmppManager. A normal close is only logged. On an error
 * close it disconnects the connection if it is still connected, then asks the manager to start its
 * reconnection thread. The three reconnection callbacks are empty, so any retrying is up to that
 * thread.
 */
package com.renlario.im.op.listener;

import com.renlario.im.Logger;
import com.renlario.im.op.service.XmppManager;

import org.jivesoftware.smack.ConnectionListener;

/** Keeps the message connection up: a connection closed on an error is reconnected through the manager. */
public class PersistentConnectionListener implements ConnectionListener {
    private static final String LOGTAG = "xdyLog.XMPP.PersistentConnectionListener";

    private final XmppManager xmppManager;

    public PersistentConnectionListener(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
    }

    @Override
    public void connectionClosed() {
        Logger.d(LOGTAG, "connectionClosed()...");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Logger.d(LOGTAG, "connectionClosedOnError()...");
        // The null and isConnected checks mean an absent or already-dropped connection is skipped;
        // the reconnection thread is started either way.
        if (xmppManager.getConnection() != null && xmppManager.getConnection().isConnected()) {
            xmppManager.getConnection().disconnect();
        }
        xmppManager.startReconnectionThread();
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }

    @Override
    public void reconnectionSuccessful() {
    }
}
