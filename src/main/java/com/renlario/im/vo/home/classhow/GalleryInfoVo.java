package com.renlario.im.vo.home.classhow;

import java.io.Serializable;
import java.util.List;

/**
 * A class album: name, introduction, who may see it (publicState "1" public), the classes it
 * belongs to, the dates with photos (JSON texts of DateVo) and whether the user may manage it
 * (showMagBtn "1").
 */
public class GalleryInfoVo implements Serializable {
    private String albumId;
    private String albumName;
    private String albumIntro;
    private String publicState;
    private String showMagBtn;
    private List<String> classList;
    private List<String> dateList;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public void setAlbumIntro(String albumIntro) {
        this.albumIntro = albumIntro;
    }

    public String getPublicState() {
        return publicState;
    }

    public void setPublicState(String publicState) {
        this.publicState = publicState;
    }

    public String getShowMagBtn() {
        return showMagBtn;
    }

    public void setShowMagBtn(String showMagBtn) {
        this.showMagBtn = showMagBtn;
    }

    public List<String> getClassList() {
        return classList;
    }

    public void setClassList(List<String> classList) {
        this.classList = classList;
    }

    public List<String> getDateList() {
        return dateList;
    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }
}
