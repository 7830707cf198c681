/*
 * Gathers the four lists shown on the picture book home page into one Serializable object:
 * categories, recommended works, albums and weekly works. Each list is stored and returned by
 * reference and stays null until its setter is called. recommendList and paintList share the
 * PaintVo element type but are separate fields.
 */
package com.renlario.im.vo.teach.picbook;

import java.io.Serializable;
import java.util.List;

public class PaintHomeVo implements Serializable {

    private static final long serialVersionUID = -7103211261158536257L;

    private List<TypeVo> typeList; //分类
    private List<PaintVo> recommendList; //推荐作品
    private List<AlbumVo> albumList; //绘本列表
    private List<PaintVo> paintList;//周播作品

    public List<TypeVo> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<TypeVo> typeList) {
        this.typeList = typeList;
    }

    public List<PaintVo> getRecommendList() {
        return recommendList;
    }

    public void setRecommendList(List<PaintVo> recommendList) {
        this.recommendList = recommendList;
    }

    public List<AlbumVo> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<AlbumVo> albumList) {
        this.albumList = albumList;
    }

    public List<PaintVo> getPaintList() {
        return paintList;
    }

    public void setPaintList(List<PaintVo> paintList) {
        this.paintList = paintList;
    }
}
