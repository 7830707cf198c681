package com.torvalio.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地登录验证状态
 */
public class LocalAuth {
    private static final String PREFS = "local_auth";
    private final SharedPreferences prefs;

    public LocalAuth(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Records that the login state changed (sign-in or sign-out): the local verification is due
     * again, stamped with the time of the change.
     */
    public void logined() {
        prefs.edit().putBoolean("verified", false).putLong("changedTime", System.currentTimeMillis()).commit();
    }
}
