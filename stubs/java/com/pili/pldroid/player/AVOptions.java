// Stand-in for PLDroidPlayer's AVOptions (com.pili.pldroid.player): player options by key.
// PLVideoTextureView reads KEY_PREPARE_TIMEOUT; the platform player picks codecs and buffering
// itself, so the other keys are only kept.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    /** Milliseconds allowed for opening a stream before an error is reported. */
    public static final String KEY_PREPARE_TIMEOUT = "timeout";
    public static final String KEY_LIVE_STREAMING = "live-streaming";
    public static final String KEY_MEDIACODEC = "mediacodec";

    private final Map<String, Integer> values = new HashMap<>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Integer v = values.get(key);
        return v == null ? defaultValue : v;
    }
}
