// Stand-in for Tencent XG push's XGPushClickedResult (com.tencent.android.tpush): a click on a shown notification.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final XGPushTextMessage message;

    public XGPushClickedResult(XGPushTextMessage message) { this.message = message; }

    public String getTitle() { return message.getTitle(); }

    public String getContent() { return message.getContent(); }

    public String getCustomContent() { return message.getCustomContent(); }
}
