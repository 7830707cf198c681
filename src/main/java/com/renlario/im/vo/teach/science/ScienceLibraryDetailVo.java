/*
 * Holds a science library's faceUrl and memo, as ScienceListResponseVo carries it beside the item
 * list.
 */
package com.renlario.im.vo.teach.science;

public class ScienceLibraryDetailVo {
    private String faceUrl;
    private String memo;

    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
}
