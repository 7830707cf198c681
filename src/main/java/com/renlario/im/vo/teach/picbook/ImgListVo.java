/*
 * Holds one image of a PaintDetailVo's imgList with its contents, audioPath, sortFlag, length and
 * startTime and endTime; being Serializable lets it be serialized along with its parent.
 */
package com.renlario.im.vo.teach.picbook;

import java.io.Serializable;

public class ImgListVo implements Serializable {
    /**
     * Fixed at 1; changing it makes instances serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String audioPath;
    private String sortFlag;
    private String contents;
    private String imgUrl;
    /**
     * length is the only int field and reads 0 until set; startTime and endTime are plain Strings,
     * so no time format is enforced here.
     */
    private int length;
    private String endTime;
    private String startTime;

    public String getAudioPath() { return audioPath; }
    public void setAudioPath(String audioPath) { this.audioPath = audioPath; }
    public String getSortFlag() { return sortFlag; }
    public void setSortFlag(String sortFlag) { this.sortFlag = sortFlag; }
    public String getContents() { return contents; }
    public void setContents(String contents) { this.contents = contents; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public int getLength() { return length; }
    public void setLength(int length) { this.length = length; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
}
