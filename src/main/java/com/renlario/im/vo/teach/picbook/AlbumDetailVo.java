/*
 * Groups an album's faceUrl and memo with its list of PaintVo items; setPaintList stores the very
 * list passed in and getPaintList returns it, so edits through either side are shared.
 */
package com.renlario.im.vo.teach.picbook;

import java.util.List;

public class AlbumDetailVo {
    private List<PaintVo> paintList;
    private String faceUrl;
    private String memo;

    public List<PaintVo> getPaintList() { return paintList; }
    public void setPaintList(List<PaintVo> paintList) { this.paintList = paintList; }
    public String getFaceUrl() { return faceUrl; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
}
