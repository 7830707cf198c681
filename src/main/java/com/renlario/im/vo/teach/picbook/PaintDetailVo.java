/*
 * Holds one paint's paintName, audioUrl and its imgList of ImgListVo entries; serializing it also
 * needs the List placed in imgList to be serializable, which each ImgListVo already is.
 */
package com.renlario.im.vo.teach.picbook;

import java.io.Serializable;
import java.util.List;

public class PaintDetailVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<ImgListVo> imgList;
    private String audioUrl;
    private String paintName;

    public List<ImgListVo> getImgList() { return imgList; }
    public void setImgList(List<ImgListVo> imgList) { this.imgList = imgList; }
    public String getAudioUrl() { return audioUrl; }
    public void setAudioUrl(String audioUrl) { this.audioUrl = audioUrl; }
    public String getPaintName() { return paintName; }
    public void setPaintName(String paintName) { this.paintName = paintName; }
}
