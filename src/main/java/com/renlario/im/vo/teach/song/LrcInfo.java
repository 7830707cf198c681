/*
 * Groups one lyrics entry: a time, an info text and a list of WordInfo items.
 */
package com.renlario.im.vo.teach.song;

import java.util.List;

public class LrcInfo {
    /**
     * A boxed Integer, so it is null when unset, and unboxing it then throws a
     * NullPointerException.
     */
    private Integer Lrc_time;
    private String info;
    private List<WordInfo> Lrc;

    public Integer getLrc_time() {
        return Lrc_time;
    }

    public void setLrc_time(Integer lrc_time) {
        Lrc_time = lrc_time;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public List<WordInfo> getLrc() {
        return Lrc;
    }

    public void setLrc(List<WordInfo> lrc) {
        Lrc = lrc;
    }
}
