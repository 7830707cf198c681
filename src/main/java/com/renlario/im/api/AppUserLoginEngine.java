/*
 * Wraps the login request so that a successful login also registers the device for push and
 * uploads the resulting push token for that user. userLogin forwards each overridden event to the
 * caller's callback. On an ok response it reads the user id from the data field and starts
 * bindPushAccount. bindPushAccount retries itself on failure and, on success, hands the token to
 * uploadPushToken. A single shared instance is created lazily through getInstance.
 */
package com.renlario.im.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlario.im.push.AppPushManager;
import com.renlario.im.vo.BaseResponseVo;
import com.renlario.im.vo.UserInfoVo;

import org.xutils.common.Callback;

public class AppUserLoginEngine {

    /**
     * Lazily created shared instance; the private constructor leaves getInstance as the only way
     * to obtain one.
     */
    private static AppUserLoginEngine sInstance;

    private AppUserLoginEngine() {

    }

    public static AppUserLoginEngine getInstance(){
        // Checked once without the lock and again inside it, so a thread that waited on the lock
        // does not build a second instance.
        if (sInstance == null) {
            synchronized (AppUserLoginEngine.class) {
                if (sInstance == null) {
                    sInstance = new AppUserLoginEngine();
                }
            }
        }
        return  sInstance;
    }


    public void userLogin(final Context context , final String username, String pwd, final PanLvApi.ClientAjaxCallback callBack) {
        // Each override calls super first, which logs, then forwards to the caller's callback. The
        // base constructor calls onStart, so the caller's onStart is reached as soon as this
        // wrapper is built.
        PaintApi.getInstance().userLogin(context, username, pwd, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onStart() {
                super.onStart();
                callBack.onStart();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
                callBack.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // super.onError itself calls onFailure with the server-busy message, which lands
                // in the override below. So one network error reaches the caller as onFailure
                // followed by onError.
                super.onError(ex, isOnCallback);
                callBack.onError(ex, isOnCallback);

            }

            @Override
            public void onFailure(Throwable t, String errorMessage) {
                super.onFailure(t, errorMessage);
                callBack.onFailure(t, errorMessage);

            }

            @Override
            public void onFinished() {
                super.onFinished();
                callBack.onFinished();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // The ok check comes first; the user id is then read from the data field,
                    // which ErrorCode.getObjectData returns as JSON text.
                    BaseResponseVo res = JSON.parseObject(t, BaseResponseVo.class);
                    if (res != null && res.isOk()) {
                        Log.e("===>","登录成功,开始绑定推送账号");
                        String data = ErrorCode.getObjectData(t);
                        JSONObject jsonObject = JSON.parseObject(data);
                        UserInfoVo userInfoVo = JSON.toJavaObject(jsonObject, UserInfoVo.class);
                        // Stays empty when the data does not map to a UserInfoVo, and binding is
                        // still attempted with that empty id.
                        String userId = "";
                        if (userInfoVo != null) {
                            userId = userInfoVo.getUserId();
                        }
                        bindPushAccount(context ,userId,1);
                    }
                } catch (Exception e) {
                    // 解析失败时仍只回调一次下方的 onSuccess
                }
                // Reached whether or not the response was ok and whether parsing threw, so the
                // caller receives the raw response in every case. Push binding carries on
                // asynchronously.
                callBack.onSuccess(t);

            }
        });
    }

    /**
     * time counts the attempt, starting at 1 from userLogin. Each failure with time 10 or less
     * retries with time + 1, so after attempts 1 through 11 all fail, the 11th (time 11 > 10)
     * shows a toast and stops.
     */
    private void bindPushAccount(final Context context, final String userId , final int time) {
        AppPushManager.getInstance().registerAndBindAccount(context, userId, new AppPushManager.PushCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.e("===>", "绑定推送账号---成功，Token:" + data.toString() + "account:" + userId);
                // The string form of the success data is the push token sent to the server for
                // this user.
                uploadPushToken(context,userId,data.toString());
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.e("===>","绑定推送账号---失败(第"+time+")次，msg:"+data.toString());
                if (time > 10) {
                    Toast.makeText(context,"推送绑定失败",Toast.LENGTH_SHORT).show();
                } else {
                    bindPushAccount(context, userId, time + 1);
                }
            }
        });
    }

    /**
     * Reports the token to the server. Success is only logged, while a failure, including a
     * transport error that the base onError routes into onFailure, shows a long toast.
     */
    private void uploadPushToken(final Context context ,final String account , final String token) {
        Log.e("===>", "绑定推送账号成功，开始请求接口上传account:" + account + ",token:"+token);
        PaintApi.getInstance().bindPushAccountToken(context,account,token, new PanLvApi.ClientAjaxCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                BaseResponseVo vo = JSON.parseObject(t, BaseResponseVo.class);
                if (vo != null && vo.isOk()) {
                    Log.e("===>", "绑定推送账号接口成功account:" + account + ",token:"+token);
                }
            }

            @Override
            public void onFailure(Throwable t, String errorMessage) {
                super.onFailure(t, errorMessage);
                Toast.makeText(context,"推送绑定账号接口失败",Toast.LENGTH_LONG).show();

            }
        });
    }
}
