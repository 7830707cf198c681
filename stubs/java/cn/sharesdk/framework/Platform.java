// Stand-in for ShareSDK's Platform and Platform.ShareParams (cn.sharesdk.framework). No sharing
// service or WeChat client is reachable from this build, so share() reports an error to the
// listener, a WechatClientNotExistException, the answer a device without the client gets.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onError(this, ACTION_SHARE, new WechatClientNotExistException(name + ": no client to share with"));
        }
    }

    public static class WechatClientNotExistException extends Exception {
        public WechatClientNotExistException(String message) {
            super(message);
        }
    }

    /** What to share: plain values kept for the platform. */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String imageUrl;
        private Bitmap imageData;
        private String url;
        private String filePath;
        private String imagePath;
        private String titleUrl;
        private String site;
        private String siteUrl;

        public void setShareType(int shareType) { this.shareType = shareType; }
        public void setTitle(String title) { this.title = title; }
        public void setText(String text) { this.text = text; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setImageData(Bitmap imageData) { this.imageData = imageData; }
        public void setUrl(String url) { this.url = url; }
        public void setFilePath(String filePath) { this.filePath = filePath; }
        public void setImagePath(String imagePath) { this.imagePath = imagePath; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public void setSite(String site) { this.site = site; }
        public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
    }
}
