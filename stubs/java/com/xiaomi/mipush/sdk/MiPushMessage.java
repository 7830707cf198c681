// Stand-in for Xiaomi push's MiPushMessage (com.xiaomi.mipush.sdk): title, content, extras.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * getExtra hands out the live map, so changes to it stick, while setExtra stores a copy of the map
 * it is given.
 */
public class MiPushMessage implements Serializable {
    private String title, content;
    private boolean notified;
    private HashMap<String, String> extra = new HashMap<>();

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public boolean isNotified() { return notified; }

    public void setNotified(boolean notified) { this.notified = notified; }

    public Map<String, String> getExtra() { return extra; }

    public void setExtra(Map<String, String> extra) { this.extra = new HashMap<>(extra); }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", content=" + content + ", notified=" + notified + ", extra=" + extra + "}";
    }
}
