/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the launching intent to the IWXAPI
 * handler, which calls onResp with the result. For responses of type 5, the code broadcasts the
 * outcome to this app's own receivers as a boolean extra and closes the screen.
 */
package com.renlario.im.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renlario.im.Logger;
import com.renlario.im.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixinpay_result);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs first, so later getIntent calls see this newest intent rather than the
        // one that started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.v("xdyLog.Show", "支付结果:" + resp.errCode);
        // Other response types, and any error code besides the three handled ones, leave the
        // activity open with no broadcast.
        if (resp.getType() == 5) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Intent intent = new Intent("intent.action.ACTION_MESSAGE_WEIXINPAY");
                // Restricting the broadcast to this package keeps other apps from receiving the
                // result.
                intent.setPackage(getPackageName());
                intent.putExtra("data", true);
                getBaseContext().sendBroadcast(intent);
                finish();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                Intent intent = new Intent("intent.action.ACTION_MESSAGE_WEIXINPAY");
                intent.setPackage(getPackageName());
                intent.putExtra("data", false);
                getBaseContext().sendBroadcast(intent);
                Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                finish();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Intent intent = new Intent("intent.action.ACTION_MESSAGE_WEIXINPAY");
                intent.setPackage(getPackageName());
                intent.putExtra("data", false);
                Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                getBaseContext().sendBroadcast(intent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
