/*
 * Payment screen. It takes the subject, body, price, orderConId and alipayrenmsgurl extras, shows
 * the price on the confirm button, and starts one of two payment flows depending on which radio
 * button is checked. radio1 calls WeixinPay.WeiXinPay with orderConId; radio2 shows a loading
 * dialog and calls AliPay.alipay with all five values. A broadcast receiver, registered in
 * initData and unregistered in onDestroy, handles the WeixinPay result.
 */
package com.renlario.im.ui.me.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.renlario.im.Logger;
import com.renlario.im.R;
import com.renlario.im.pay.AliPay;
import com.renlario.im.pay.WeixinPay;
import com.renlario.im.ui.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 付款页
 */
@ContentView(R.layout.pay_layout)
public class PayMessageActivity extends BaseActivity{

    @ViewInject(R.id.radio1)
    private RadioButton radio1;
    @ViewInject(R.id.radio2)
    private RadioButton radio2;
    @ViewInject(R.id.pay_btn)
    private Button pay_btn;

    /**
     * Values from the launching intent: all five are passed to AliPay.alipay, but only orderConId
     * is passed to WeixinPay.
     */
    private String subject;
    private String body;
    private String price;
    private String orderConId;
    private String alipayrenmsgurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs first because it reads the extras that the click handler passes on and
        // registers the receiver that onDestroy later unregisters.
        initData();
        addLisener();
        super.baseInit();
    }

    @Override
    protected void initTitle() {
        super.setBtnBack();
        setTitleContent("支付订单");
    }

    private void initData(){
        subject = getIntent().getStringExtra("subject");
        body = getIntent().getStringExtra("body");
        price = getIntent().getStringExtra("price");
        orderConId = getIntent().getStringExtra("orderConId");
        alipayrenmsgurl = getIntent().getStringExtra("alipayrenmsgurl");

        // The price extra is shown as it was sent, so a price of "30" gives a confirm label ending
        // in ¥30.
        pay_btn.setText("确认支付    ¥"+price);

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("intent.action.ACTION_MESSAGE_WEIXINPAY");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        this.registerReceiver(this.weixinPayReceiver, mFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.weixinPayReceiver);
        // Cancels a loading dialog still open from the radio2 flow so that it does not outlive the
        // activity.
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().cancel();
        }
    }

    private void addLisener() {
        pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // radio1 is checked first; if neither button is checked, the click does nothing.
                if(radio1.isChecked()){
                    Logger.v("xdyLog.Show", "选择了微信支付");
                    WeixinPay.WeiXinPay(PayMessageActivity.this,orderConId);
                }else if(radio2.isChecked()){
                    Logger.v("xdyLog.Show", "选择了支付宝支付");
                    getLoadingDialog().setMessage("处理中,请稍候...");
                    getLoadingDialog().show();
                    AliPay.alipay(PayMessageActivity.this,subject,body,price,orderConId,alipayrenmsgurl);
                }
            }
        });
    }

    /**
     * For the WeixinPay result action, reads the boolean extra "data", which defaults to false
     * when absent. A true result calls WeixinPay.WeiXinOrderQuery, and a false one only closes the
     * loading dialog if it is showing.
     */
    private BroadcastReceiver weixinPayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("intent.action.ACTION_MESSAGE_WEIXINPAY".equals(action)) {
                boolean result = intent.getBooleanExtra("data", false);
                Logger.v("xdyLog.Rev", "收到支付结果：" + result);

                if (result) {
                    WeixinPay.WeiXinOrderQuery(PayMessageActivity.this);
                } else {
                    if (getLoadingDialog().isShowing()) {
                        getLoadingDialog().cancel();
                    }
                }
            }
        }
    };

}
