/*
 * Starts a WeChat payment for an order and later checks its status. WeiXinPay sends the order id
 * to the server through PaintApi.payWx. A good reply is parsed into a WeiXinPayVo and handed to
 * weixinpay, which fills a PayReq and sends it through the WeChat SDK. The order id is kept in the
 * static orderId so that WeiXinOrderQuery can ask the server for that order's status, so WeiXinPay
 * has to run first. Both requests open the activity's loading dialog in onStart, and a reply that
 * arrives after the dialog has closed is ignored.
 */
package com.renlario.im.pay;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvalio.common.NetworkUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renlario.im.Logger;
import com.renlario.im.api.ErrorCode;
import com.renlario.im.api.PaintApi;
import com.renlario.im.api.PanLvApi;
import com.renlario.im.ui.BaseActivity;
import com.renlario.im.vo.pay.WeiXinPayVo;

import java.security.MessageDigest;

public class WeixinPay {
    /**
     * Written by WeiXinPay and read by WeiXinOrderQuery. Because it is static, a query always uses
     * the order id from the most recent WeiXinPay call.
     */
    private static String orderId;
    /**
     * Replaced on each weixinpay call; it holds the last request sent to WeChat.
     */
    private static PayReq req;

    /**
     * Registers the app id with a new IWXAPI, copies the seven prepay fields from payVo into the
     * request and sends it. ref decides whether a failed send also closes the activity; WeiXinPay
     * passes false, so the activity stays open.
     */
    public static void weixinpay(BaseActivity baseActivity, WeiXinPayVo payVo, Boolean ref) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(baseActivity, null);
        msgApi.registerApp(payVo.getAppid());
        req = new PayReq();
        req.appId = payVo.getAppid();
        req.partnerId = payVo.getPartnerid();
        req.prepayId = payVo.getPrepayid();
        req.packageValue = payVo.getPackages();
        req.nonceStr = payVo.getNoncestr();
        req.timeStamp = payVo.getTimestamp();
        req.sign = payVo.getSign();
        // sendReq returns false when the request cannot be handed to WeChat, and the toast treats
        // that as WeChat not being installed. A true result only means the request was sent, not
        // that payment finished.
        boolean sendResult = msgApi.sendReq(req);
        if (!sendResult) {
            Toast.makeText(baseActivity, "抱歉，您尚未安装微信。", Toast.LENGTH_SHORT).show();
            if (baseActivity.getLoadingDialog().isShowing()) {
                baseActivity.getLoadingDialog().cancel();
            }
            if (ref) {
                // -1 is the value of Activity.RESULT_OK.
                baseActivity.setResult(-1);
                baseActivity.finish();
            }
        }
    }

    /**
     * Returns the MD5 of buffer as 32 lowercase hex characters, two per byte with the high nibble
     * first, or null if the digest cannot be created.
     */
    public final static String getMessageDigest(byte[] buffer) {
        char hexDigits[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(buffer);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The mask drops the sign bits that come from the int promotion. Example: byte
                // 0xA7 (-89) >>> 4 gives 0x0FFFFFFA, and & 0xf gives 0xA, so 'a'; the low nibble
                // gives '7', making "a7".
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns at once when checkNetWork fails. Otherwise it stores the order id for a later query
     * and asks the server for a unified order, sending the user id and the device's local IP.
     */
    public static void WeiXinPay(final BaseActivity baseActivity, String orderId_long) {
        if (!baseActivity.checkNetWork()) {
            return;
        }
        orderId = orderId_long;
        PaintApi paintApi = new PaintApi();
        String localAddr = NetworkUtils.getLocalIpAddress();
        paintApi.payWx(baseActivity, baseActivity.getUserInfoVo().getUserId(), localAddr, orderId_long,
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        baseActivity.getLoadingDialog().setMessage("处理中,请稍候...");
                        Logger.v("xdyLog.Send", "获取微信统一下单结果...");
                        baseActivity.getLoadingDialog().setCanceledOnTouchOutside(false);
                        baseActivity.getLoadingDialog().show();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // If the dialog is no longer showing, the reply is dropped. On an error
                        // reply the dialog is closed and nothing else happens here.
                        if (baseActivity.getLoadingDialog().isShowing()) {
                            if (ErrorCode.isError(baseActivity, t)) {
                                baseActivity.getLoadingDialog().cancel();
                                return;
                            }
                        } else {
                            return;
                        }
                        String data = ErrorCode.getObjectData(t);
                        String data1 = ErrorCode.getObjectDesc(t);
                        if (!TextUtils.isEmpty(data)) {
                            // A body of "[]" or "0" counts as having no prepay data. On the
                            // payment path the dialog is left open while WeChat takes over;
                            // weixinpay closes it only when sending fails.
                            if (!data.equals("[]") && !data.equals("0")) {
                                WeiXinPayVo payVo = JSON.parseObject(data, WeiXinPayVo.class);
                                weixinpay(baseActivity, payVo, false);
                                return;
                            }
                        }
                        // No usable prepay data: close the dialog and show the server's
                        // description, or a generic message if there is none.
                        baseActivity.getLoadingDialog().cancel();
                        if (!TextUtils.isEmpty(data1)) {
                            baseActivity.showToast(data1);
                        } else {
                            baseActivity.showToast("网络堵车，请稍后再试!");
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        baseActivity.getLoadingDialog().cancel();
                        baseActivity.showToast("网络堵车，请稍后再试!");
                        Logger.v("xdyLog.Rev", "获取微信统一下单结果失败");
                    }
                });
    }

    /**
     * Asks the server for the status of the order stored by the last WeiXinPay. A failed network
     * check or request, an error reply, or an unknown result closes the activity with -1.
     */
    public static void WeiXinOrderQuery(final BaseActivity baseActivity) {
        if (!baseActivity.checkNetWork()) {
            baseActivity.showToast("网络异常，请到订单查询结果!");
            baseActivity.setResult(-1);
            baseActivity.finish();
            return;
        }
        PaintApi paintApi = new PaintApi();
        paintApi.orderQuery(baseActivity, baseActivity.getUserInfoVo().getUserId(), orderId, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                baseActivity.getLoadingDialog().setMessage("处理中,请稍候...");
                baseActivity.getLoadingDialog().show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (baseActivity.getLoadingDialog().isShowing()) {
                    baseActivity.getLoadingDialog().cancel();
                } else {
                    return;
                }
                // Unlike the payWx path, isError gets null here instead of the activity.
                if (ErrorCode.isError(null, t)) {
                    baseActivity.showToast("网络异常，请到订单查询结果!");
                    baseActivity.setResult(-1);
                    baseActivity.finish();
                    return;
                }
                String result = ErrorCode.getObjectData(t);
                String resultMsg = ErrorCode.getObjectDesc(t);
                // Result codes: "1" shows success and closes the activity. "0" shows failure and
                // leaves the activity open. An empty body, "[]" or any other value shows the
                // check-your-orders message and closes the activity.
                if (TextUtils.isEmpty(result)) {
                    baseActivity.showToast("网络异常，请到订单查询结果!");
                    baseActivity.setResult(-1);
                    baseActivity.finish();
                    return;
                }
                if (!TextUtils.isEmpty(result)) {
                    if (!result.equals("[]")) {
                        if (result.equals("1")) {
                            if (!TextUtils.isEmpty(resultMsg)) {
                                baseActivity.showToast(resultMsg);
                            } else {
                                baseActivity.showToast("支付成功!");
                            }
                            baseActivity.setResult(-1);
                            baseActivity.finish();
                        } else if (result.equals("0")) {
                            if (!TextUtils.isEmpty(resultMsg)) {
                                baseActivity.showToast(resultMsg);
                            } else {
                                baseActivity.showToast("支付失败!");
                            }
                        } else {
                            baseActivity.showToast("网络异常，请到订单查询结果!");
                            baseActivity.setResult(-1);
                            baseActivity.finish();
                        }
                    } else {
                        baseActivity.showToast("网络异常，请到订单查询结果!");
                        baseActivity.setResult(-1);
                        baseActivity.finish();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // A request failure ends the activity the same way as an unknown result.
                baseActivity.getLoadingDialog().cancel();
                baseActivity.showToast("网络异常，请到订单查询结果!");
                baseActivity.setResult(-1);
                baseActivity.finish();
            }

        });
    }
}
