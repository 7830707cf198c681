// Stand-in for Tencent XG push's XGPushRegisterResult (com.tencent.android.tpush): the local token of XGPushManager.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token, account;

    public XGPushRegisterResult(String token, String account) {
        this.token = token;
        this.account = account;
    }

    public String getToken() { return token; }

    public String getAccount() { return account; }
}
