// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): hands out a Platform by name. No sharing
// service can be reached here; see Platform.share.
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
