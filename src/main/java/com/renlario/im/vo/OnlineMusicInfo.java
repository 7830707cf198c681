package com.renlario.im.vo;

import java.io.Serializable;
import java.util.List;

/** Value object of the older screens, with the properties their code reads and writes. */
public class OnlineMusicInfo implements Serializable {
    private String songName;
    private String songId;
    private String songUrl;
    public String getSongName() { return songName; }
    public void setSongName(String songName) { this.songName = songName; }
    public String getSongId() { return songId; }
    public void setSongId(String songId) { this.songId = songId; }
    public String getSongUrl() { return songUrl; }
    public void setSongUrl(String songUrl) { this.songUrl = songUrl; }
}
