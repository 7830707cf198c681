/*
 * Holds one picture book search result: a count, a title, a list of matching works and a list of
 * albums. paintCount is set on its own rather than derived from paintList, so it can differ from
 * paintList.size(). Both lists stay null until they are set.
 */
package com.renlario.im.vo.teach.picbook;

import java.io.Serializable;
import java.util.List;

/**
 * 绘本博物馆 搜索实体
 */

public class PaintMuseumSearchVo implements Serializable{

    private static final long serialVersionUID = 1L;

    private int paintCount; //绘本个数
    private String title;

    private List<PaintVo> paintList; //绘本搜索接口

    private List<AlbumVo> albumList; // 全集接口

    public int getPaintCount() {
        return paintCount;
    }

    public void setPaintCount(int paintCount) {
        this.paintCount = paintCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<PaintVo> getPaintList() {
        return paintList;
    }

    public void setPaintList(List<PaintVo> paintList) {
        this.paintList = paintList;
    }

    public List<AlbumVo> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<AlbumVo> albumList) {
        this.albumList = albumList;
    }
}
