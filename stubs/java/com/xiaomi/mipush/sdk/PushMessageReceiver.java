// Stand-in for Xiaomi push's PushMessageReceiver (com.xiaomi.mipush.sdk). No push service can be
// reached: a message arrives as the host delivers it, a broadcast with extra KEY_MESSAGE (a
// MiPushMessage): ACTION_RECEIVE_MESSAGE gives onReceivePassThroughMessage, or
// onNotificationMessageClicked for a notified message (one the user tapped in the tray);
// ACTION_MESSAGE_ARRIVED gives onNotificationMessageArrived.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String KEY_MESSAGE = "key_message";

    @Override
    public final void onReceive(Context context, Intent intent) {
        MiPushMessage m = (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE);
        if (m == null) {
            return;
        }
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, m);
        } else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            if (m.isNotified()) {
                onNotificationMessageClicked(context, m);
            } else {
                onReceivePassThroughMessage(context, m);
            }
        }
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
