// Stand-in for Tencent XG push's XGPushBaseReceiver (com.tencent.android.tpush). No push service
// can be reached: a message arrives as the host delivers it, a broadcast with ACTION_PUSH_MESSAGE
// (extras title, content, custom_content), which is handed to onTextMessage; a click on a shown
// notification comes with ACTION_FEEDBACK. The other results are never sent.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final int SUCCESS = 0;
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    @Override
    public final void onReceive(Context context, Intent intent) {
        XGPushTextMessage m = new XGPushTextMessage(intent.getStringExtra("title"), intent.getStringExtra("content"),
                intent.getStringExtra("custom_content"));
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, m);
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            onNotificationClickedResult(context, new XGPushClickedResult(m));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String account);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String account);

    public abstract void onQueryTagsResult(Context context, int errorCode, String tags, String operateName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);
}
