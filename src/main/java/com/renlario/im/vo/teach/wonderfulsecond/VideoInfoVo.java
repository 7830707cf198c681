package com.renlario.im.vo.teach.wonderfulsecond;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * A video found on the device, as the local video picker lists it.
 */
public class VideoInfoVo {
    private boolean choose;
    private long duration;
    private String path;
    private Bitmap bm;
    private long size;

    public boolean isChoose() { return choose; }
    public void setChoose(boolean choose) { this.choose = choose; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }

    /** The video's thumbnail, made from the file the first time it is asked for (off the UI thread). */
    public Bitmap getBm() {
        if (bm == null && path != null) {
            bm = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return bm;
    }
}
