// Stand-in for DeepShare (com.singulariti.deepshare), the deep-link service that hands a starting
// screen the data of the link that installed or opened the app. The service can't be reached from
// this build, so init answers the listener's onFailed, as the SDK does when it gets no answer.
package com.singulariti.deepshare;

import android.app.Activity;

import com.singulariti.deepshare.listeners.DSInappDataListener;

public class DeepShare {
    public static void init(Activity activity, String appId, DSInappDataListener listener) {
        if (listener != null) listener.onFailed("DeepShare service unreachable");
    }

    public static void onStop() { }
}
