// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): no analytics service can be
// reached, so every call only notes the event in the log and sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String userId) {
        Log.d(TAG, "sign in: " + userId);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "sign off");
    }
}
