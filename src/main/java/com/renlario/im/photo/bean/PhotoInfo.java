package com.renlario.im.photo.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One photo of the picker or of a screen's photo grid: a gallery image (image_id, paths), a camera
 * shot (bitmap), an uploaded one (photoUrl/otherUrl) or the grid's add button (resId > 0).
 */
public class PhotoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** MediaStore id of a gallery image, 0 otherwise. */
    private int image_id;
    /** File path, e.g. /sdcard/DCIM/a.jpg. */
    private String path_absolute;
    /** The same file as a URI, "file://" + path_absolute. */
    private String path_file;
    private boolean choose;
    private String photoUrl;
    private String otherUrl;
    private String desc;
    private int resId;
    /** Decoded preview; not carried through an Intent. */
    private transient Bitmap bitmap;

    public int getImage_id() {
        return image_id;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public String getPath_absolute() {
        return path_absolute;
    }

    public void setPath_absolute(String path_absolute) {
        this.path_absolute = path_absolute;
    }

    public String getPath_file() {
        return path_file;
    }

    public void setPath_file(String path_file) {
        this.path_file = path_file;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getOtherUrl() {
        return otherUrl;
    }

    public void setOtherUrl(String otherUrl) {
        this.otherUrl = otherUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Marks put on an edited photo, "#"-joined a mark each: their kinds, words, notes and places. */
    private String type_id, content_type, remark, memo, x, y;

    public String getType_id() { return type_id; }
    public void setType_id(String type_id) { this.type_id = type_id; }
    public void setContent_type(String content_type) { this.content_type = content_type; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
    public String getX() { return x; }
    public void setX(String x) { this.x = x; }
    public String getY() { return y; }
    public void setY(String y) { this.y = y; }
}
