/*
 * Represents one image slot in a comment's picture upload list. A slot is either a picture, with
 * its uploaded URL and local file path, or the add-button slot when isAdd is true.
 */
package com.renlario.im.vo.circle;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 评论图片上传Vo
 *
 */
public class CommentPicUploadVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * fastjson reads and writes this field under the JSON key "val1" instead of photoUrl.
     */
    @JSONField(name = "val1")
    private String photoUrl;
    private String photoAbsPath;    //文件保存路径
    private boolean isAdd; //是否为增加按钮

    /**
     * Only this constructor sets photoUrl to ""; the boolean constructor leaves it null, so code
     * that reads photoUrl on an add-button slot must allow null.
     */
    public CommentPicUploadVo() {
        this.photoUrl = "";
    }

    public CommentPicUploadVo(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * serialize = false keeps the local file path out of fastjson output, so only the URL reaches
     * the JSON.
     */
    @JSONField(serialize = false)
    public String getPhotoAbsPath() {
        return photoAbsPath;
    }

    public void setPhotoAbsPath(String photoAbsPath) {
        this.photoAbsPath = photoAbsPath;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    @Override
    public String toString() {
        return "PicUploadVo [photoUrl=" + photoUrl + ", photoAbsPath="
                + photoAbsPath + "]";
    }
}
