// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): hands out a Platform by name. No sharing
// service can be reached here; see Platform.share.
package cn.sharesdk.framework;

public class ShareSDK {
    private static int connTimeout, readTimeout;

    /** Nothing to start: no sharing service can be reached. */
    public static void initSDK(android.content.Context context) { }

    public static void stopSDK(android.content.Context context) { }

    public static void stopSDK() { }

    public static void setConnTimeout(int millis) { connTimeout = millis; }

    public static void setReadTimeout(int millis) { readTimeout = millis; }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
