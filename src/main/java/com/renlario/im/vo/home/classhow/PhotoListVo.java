package com.renlario.im.vo.home.classhow;

import java.io.Serializable;

/**
 * A photo of a class album; isPraised "1" when the user praised it, selected is the local choice
 * in batch mode.
 */
public class PhotoListVo implements Serializable {
    private String photoId;
    private String photoUrl;
    private String isPraised;
    private boolean selected;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getIsPraised() {
        return isPraised;
    }

    public void setIsPraised(String isPraised) {
        this.isPraised = isPraised;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
