/*
 * Handles Tencent XG push callbacks. Only pass-through text messages lead to work: their custom
 * content is parsed as a JSON NoticePushVo and passed, with the message title and content, to
 * AppNoticeMessageHandler. Every other callback body here is empty or keeps nothing, including the
 * notification-click callback. So the token AppPushManager stores comes from its own registerPush
 * callback, not from this receiver.
 */
package com.renlario.im.push;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.renlario.im.notice.AppNoticeMessageHandler;
import com.renlario.im.notice.NoticePushVo;

public class XGPushMessageReceiver extends XGPushBaseReceiver {
    private static final String TAG = "===>XGPush";
    private void printMessage(Context context, String message) {
        Log.e(TAG, message);
    }
    /**
     * 注册结果
     * @param context
     * @param errorCode   错误码
     * @param tpushDeviceInfo
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult tpushDeviceInfo) {
        // Without a context or a result object there is nothing to read.
        if (context == null || tpushDeviceInfo == null) {
            return;
        }
        // Token and account are read only on a successful registration; neither value is stored.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            tpushDeviceInfo.getToken();
            tpushDeviceInfo.getAccount();
        }
    }
    /**
     * These overrides are required by the base receiver; their results are ignored.
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }
    @Override
    public void onSetAccountResult(Context context, int errorCode, String account) {
    }
    @Override
    public void onDeleteAccountResult(Context context, int errorCode, String account) {
    }
    @Override
    public void onSetAttributeResult(Context context, int errorCode, String account) {
    }
    @Override
    public void onDeleteAttributeResult(Context context, int errorCode, String account) {
    }
    @Override
    public void onQueryTagsResult(Context context, int errorCode, String tags, String operateName) {
    }
    // 透传通知
    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        // The log shows the raw custom content before parsing, which helps when the JSON does not
        // match NoticePushVo.
        printMessage(context,"===收到透传消息:"+xgPushTextMessage.getCustomContent());
        // Unlike the Mi receiver, which fills the VO field by field from its extras, this expects
        // the whole custom content to be one JSON object whose keys match NoticePushVo.
        NoticePushVo noticePushVo =JSON.parseObject(xgPushTextMessage.getCustomContent(),NoticePushVo.class);
        AppNoticeMessageHandler.handleNoticePushMessage(context,xgPushTextMessage.getTitle(),xgPushTextMessage.getContent(),noticePushVo);
    }
    // 通知展示
    @Override
    public void onNotificationShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
    }
    //通知点击回调
    @Override
    public void onNotificationClickedResult(Context context, XGPushClickedResult message) {
    }
}
