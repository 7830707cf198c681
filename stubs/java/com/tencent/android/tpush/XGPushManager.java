// Stand-in for Tencent XG push's XGPushManager (com.tencent.android.tpush). No push service can be
// reached: registration answers with a device token made and kept locally (no message will ever
// arrive through it), accounts are bound only in this device's preferences. Callbacks run on the
// main thread, and an exception thrown by one is logged, not passed on.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    private static final String TAG = "XGPushManager";
    private static final String PREFS = "xg_push_local";

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences sp = prefs(context);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        reply(callback, token);
    }

    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
        Set<String> accounts = new HashSet<>(prefs(context).getStringSet("accounts", new HashSet<String>()));
        accounts.add(account);
        prefs(context).edit().putStringSet("accounts", accounts).apply();
        reply(callback, account);
    }

    public static void delAccount(Context context, String account) {
        Set<String> accounts = new HashSet<>(prefs(context).getStringSet("accounts", new HashSet<String>()));
        accounts.remove(account);
        prefs(context).edit().putStringSet("accounts", accounts).apply();
    }

    public static void delAllAccount(Context context) {
        prefs(context).edit().remove("accounts").apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void reply(final XGIOperateCallback callback, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onSuccess(data, 0);
                } catch (RuntimeException e) {
                    Log.w(TAG, "callback failed", e);
                }
            }
        });
    }
}
