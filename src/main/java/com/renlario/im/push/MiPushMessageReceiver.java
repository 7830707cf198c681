/*
 * Handles Xiaomi push callbacks. Arrived notifications are only logged. Clicked notifications and
 * pass-through messages are both turned into a NoticePushVo built from the message extras. That VO
 * goes, with the message's own title and content, to AppNoticeMessageHandler. printLog writes at
 * error level under a fixed tag and does not use its context.
 */
package com.renlario.im.push;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.renlario.im.notice.AppNoticeMessageHandler;
import com.renlario.im.notice.NoticePushVo;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "===>MiPush";

    private void printLog(Context context, String message) {
        Log.e(TAG, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // The base receiver's handling runs before this class logs.
        super.onNotificationMessageArrived(context, message);
        printLog(context,"onNotificationMessageArrived:"+message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        printLog(context,"onNotificationMessageClicked:"+message.toString());
        NoticePushVo noticePushVo = noticeOf(context, message);
        // The message's own title and content go alongside the VO, which holds the separate title
        // and content extras.
        AppNoticeMessageHandler.handleNoticePushMessage(context,message.getTitle(),message.getContent(),noticePushVo);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        printLog(context,"小米通道收到透传消息:"+message.toString());
        NoticePushVo noticePushVo = noticeOf(context, message);
        // Pass-through messages take the same path as clicks, so the handler receives identical
        // arguments for both.
        AppNoticeMessageHandler.handleNoticePushMessage(context,message.getTitle(),message.getContent(),noticePushVo);
    }

    /** The notice that the message's extras carry, for both the click and the pass-through handler. */
    private NoticePushVo noticeOf(Context context, MiPushMessage message) {
        NoticePushVo noticePushVo =new NoticePushVo();
        // The extras keys "title", "content", "noticeType", "userId", "studentId" and "ext" are
        // the fields this receiver expects the sender to set.
        noticePushVo.setTitle(message.getExtra().get("title"));
        noticePushVo.setContent(message.getExtra().get("content"));
        // A missing or non-numeric noticeType extra leaves the VO's default notice type in place.
        try {
            noticePushVo.setNoticeType(Integer.valueOf(message.getExtra().get("noticeType")));
        } catch (NumberFormatException e) {
            printLog(context,"noticeType not numeric:"+e.getMessage());
        }
        noticePushVo.setUserId(message.getExtra().get("userId"));
        noticePushVo.setStudentId(message.getExtra().get("studentId"));
        // The "ext" extra is a JSON string that fastjson parses into a NoticePushVo.ExtVo.
        noticePushVo.setExt(JSON.parseObject(message.getExtra().get("ext"),NoticePushVo.ExtVo.class));
        return noticePushVo;
    }
}
