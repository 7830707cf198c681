/*
 * Holds text content and two photo strings, photoAbsPath and photoUrl, as a Serializable bean that
 * declares no serialVersionUID, so the runtime derives one from the class shape.
 */
package com.renlario.im.vo.circle;

public class PostingVo implements java.io.Serializable {
    private String photoAbsPath;
    private String content;
    private String photoUrl;

    public String getPhotoAbsPath() { return photoAbsPath; }
    public void setPhotoAbsPath(String photoAbsPath) { this.photoAbsPath = photoAbsPath; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getPhotoUrl() { return photoUrl; }
    public void setPhotoUrl(String photoUrl) { this.photoUrl = photoUrl; }
}
