package com.renlario.im.photo.util;

import java.util.HashMap;
import java.util.Map;

/** Gallery thumbnails by MediaStore image id, filled when the albums are read. */
public class ThumbnailsUtil {
    private static final Map<Integer, String> sThumbnails = new HashMap<>();

    public static void put(int imageId, String thumbnailUri) {
        synchronized (sThumbnails) {
            sThumbnails.put(imageId, thumbnailUri);
        }
    }

    /** The thumbnail URI of the image if one is known, else path (the image itself). */
    public static String MapgetHashValue(int imageId, String path) {
        synchronized (sThumbnails) {
            String thumbnail = sThumbnails.get(imageId);
            return thumbnail == null ? path : thumbnail;
        }
    }
}
