/*
 * Wraps the Tencent XG push SDK in a lazily created singleton. startPushService registers the
 * device and stores the returned token in the static MyApplication.pushToken. A non-empty token
 * then acts as the "already registered" flag. registerAndBindAccount either binds at once or
 * registers first and binds on success. Results reach the caller through PushCallback, except from
 * the two unbind methods, which take no callback.
 */
package com.renlario.im.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.renlario.im.MyApplication;

public class AppPushManager {
    private AppPushManager() {

    }
    private static AppPushManager sInstance;
    public static AppPushManager getInstance() {
        if (sInstance == null) {
            synchronized (AppPushManager.class) {
                if (sInstance == null) {
                    sInstance = new AppPushManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Every method here reports through this contract. onSuccess gets the SDK data and flag;
     * bindAccount passes the stored token as the data instead. onFail passes the SDK's data, error
     * code and message on unchanged.
     */
    public interface PushCallback{
        void onSuccess(Object data, int flag);
        void onFail(Object data, int errCode, String msg);
    }

    /** 开启推送服务 */
    public void startPushService(Context context,final PushCallback callback){
        // If a token is already stored, this returns before anything is called on callback.
        // Callers that need a result must check the token first, as registerAndBindAccount does.
        if(!TextUtils.isEmpty(MyApplication.pushToken)){
            return;
        }
        Log.e("===>XGPush:", "call startPushService()");
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // Storing the token here is what makes later calls skip registration.
                MyApplication.pushToken=data.toString();
                Log.d("TPush", "注册成功，设备token为：" + MyApplication.pushToken);
                callback.onSuccess(data,flag);
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                callback.onFail(data,errCode,msg);
            }
        });

    }

    /** 注册并绑定账号 */
    public void registerAndBindAccount(final Context context,final String account,final PushCallback callback){
        // A stored token means the device is registered, so the account is bound without a second
        // registerPush.
        if(!TextUtils.isEmpty(MyApplication.pushToken)){
            bindAccount(context,account,callback);
            return;
        }
        startPushService(context, new PushCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // The caller's own callback is passed on, so a successful registration reports
                // only the bind result.
                bindAccount(context,account,callback);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                // A registration failure reaches the caller directly, and no bind is attempted.
                callback.onFail(data,errCode,msg);
            }
        });


    }
    /** 绑定账号 */
    public void bindAccount(final Context context,final String account,final PushCallback callback){
        XGPushManager.bindAccount(context, account,new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // This reports MyApplication.pushToken instead of the SDK's data, so a successful
                // bind hands the caller the device token.
                callback.onSuccess(MyApplication.pushToken,flag);
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {
                callback.onFail(data,errCode,msg);
            }
        });

    }

    /** 解除绑定 */
    public void unbindAccount(final Context context,final String account){
        // This takes no callback, so the caller learns nothing about the outcome.
        XGPushManager.delAccount(context,account);

    }
    /** 解除所有绑定 */
    public void unbindAccountAll(final Context context){
        XGPushManager.delAllAccount(context);

    }
}
