/*
 * Base for the API classes. postPanLv sends form POSTs, and ClientAjaxCallback is the shared
 * callback that logs each event and turns transport errors into onFailure, which subclasses
 * override.
 */
package com.renlario.im.api;

import android.text.TextUtils;

import com.renlario.im.Logger;
import com.renlario.im.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 盘旅返回数据的处理
 */
public class PanLvApi {
    private static final String TAG = "HttpLog";


    /**
     * 请求接口方法
     * <p>
     * postPanLv
     */
    protected void postPanLv(String url, AjaxParams params, ClientAjaxCallback cb) {
        printHttpLog("请求URL:" + url);
        printHttpLog("请求参数:" + params);
        // Each value is URL-encoded as UTF-8 before being added, so a b&c is sent as a+b%26c. A
        // null value becomes an empty string through getValueStrOrEmpty.
        RequestParams rp = new RequestParams(url);
        for (KeyValue kv : params.getParamsList()) {
            try {
                rp.addBodyParameter(kv.key, URLEncoder.encode(kv.getValueStrOrEmpty(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        x.http().post(rp,cb);
    }



    /**
     * 网络请求回调，用于父类中的网络请求方法
     */
    public static class ClientAjaxCallback implements Callback.CommonCallback<String> {
        /**
         * onStart is called from here, so it runs when the callback object is constructed, before
         * any request starts, and dispatches to subclass overrides.
         */
        public ClientAjaxCallback() {
            onStart();
        }

        public void onStart() {
            printHttpLog("onStart");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            printHttpLog("onCancelled");
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            printHttpLog("onError:" + ex.getMessage() + "\nisOnCallBack:" + isOnCallback);
            // Every transport error is also reported through onFailure with the server_busy string
            // resource; the default onFailure does nothing.
            onFailure(ex,x.app().getString(R.string.server_busy));
        }

        @Override
        public void onFinished() {
            printHttpLog("onFinished");
        }

        @Override
        public void onSuccess(String result) {
            printHttpLog("收到的数据:" + result);
        }

        public void onFailure(Throwable t,String strMsg) {

        }
    }

    private static void printHttpLog(String msg) {
        // Null or empty messages are logged as an empty string.
        Logger.e(TAG, TextUtils.isEmpty(msg) ? "" : msg);
    }
}
