package com.renlario.im.pay;

import com.renlario.im.Logger;
import com.renlario.im.ui.BaseActivity;

/**
 * Stand-in for the Alipay payment: the Alipay SDK and service can't be had, so every payment
 * answers unpaid (failed). Like a failed WeChat payment it closes the waiting dialog and tells the
 * user; the order stays unpaid and can be paid later from the order list.
 */
public class AliPay {

    public static void alipay(BaseActivity activity, String subject, String body, String price,
                              String orderNo, String notifyUrl) {
        Logger.v("xdyLog.Show", "支付宝支付不可用，订单未支付：" + orderNo);
        if (activity.getLoadingDialog().isShowing()) {
            activity.getLoadingDialog().cancel();
        }
        activity.showToast("支付失败");
    }
}
