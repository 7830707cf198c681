/*
 * Maps rows of the userdownsong table to downloaded-song objects through xUtils annotations, one
 * field per column: name, songer, data id, original, accompany and lyrics paths, a music flag and
 * point. The column set matches DownMySong exactly and only the table name differs, so the two
 * classes must change together.
 */
package com.renlario.im.vo.teach.song;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "userdownsong")
public class DownSong {

    private static final long serialVersionUID = 1L;
    /**
     * Marked as the id with autoGen, so the database assigns it when a row is inserted instead of
     * the caller.
     */
    @Column(name = "id",isId = true,autoGen = true)
    private int id;

    @Column(name = "name")
    private String name;

    @Column(name = "songer")
    private String songer;

    @Column(name = "data_id")
    private String data_id;

    @Column(name = "original_path")
    private String original_path;

    @Column(name = "accompany_path")
    private String accompany_path;

    @Column(name = "lyrics_path")
    private String lyrics_path;

    /**
     * Stored as an int under the lowercase column ismusic; the annotation, not the Java name,
     * decides the column, so renaming the field alone leaves the schema unchanged.
     */
    @Column(name = "ismusic")
    private int isMusic;
    @Column(name = "point")
    private String point;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSonger() {
        return songer;
    }

    public void setSonger(String songer) {
        this.songer = songer;
    }

    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public String getOriginal_path() {
        return original_path;
    }

    public void setOriginal_path(String original_path) {
        this.original_path = original_path;
    }

    public String getAccompany_path() {
        return accompany_path;
    }

    public void setAccompany_path(String accompany_path) {
        this.accompany_path = accompany_path;
    }

    public String getLyrics_path() {
        return lyrics_path;
    }

    public void setLyrics_path(String lyrics_path) {
        this.lyrics_path = lyrics_path;
    }

    public int getIsMusic() {
        return isMusic;
    }

    public void setIsMusic(int isMusic) {
        this.isMusic = isMusic;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public static long getSerialversionuid() {
        return 1L;
    }
}
