/*
 * Holds one album as listed: its id, title, faceUrl and paintNum. paintNum is kept as a String, so
 * a caller wanting a number must parse it and handle null or non-numeric text.
 */
package com.renlario.im.vo.teach.picbook;

public class AlbumVo {
    private String faceUrl;
    private String id;
    private String paintNum;
    private String title;

    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPaintNum() { return paintNum; }
    public void setPaintNum(String paintNum) { this.paintNum = paintNum; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
