/*
 * Holds one record with a name, songer, point, and the accompany_path, original_path and
 * lyrics_path paths. The snake_case fields have matching accessors such as getData_id, so renaming
 * a field also means renaming its getter and setter wherever they are called.
 */
package com.renlario.im.vo.teach.picbook;

public class UserDown {
    private String data_id;
    private String accompany_path;
    /**
     * id and isMusic are ints that read 0 until set; data_id is a separate String and nothing here
     * ties it to id.
     */
    private int id;
    private int isMusic;
    private String lyrics_path;
    private String name;
    private String original_path;
    private String point;
    private String songer;

    public String getData_id() { return data_id; }
    public void setData_id(String data_id) { this.data_id = data_id; }
    public String getAccompany_path() { return accompany_path; }
    public void setAccompany_path(String accompany_path) { this.accompany_path = accompany_path; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getIsMusic() { return isMusic; }
    public void setIsMusic(int isMusic) { this.isMusic = isMusic; }
    public String getLyrics_path() { return lyrics_path; }
    public void setLyrics_path(String lyrics_path) { this.lyrics_path = lyrics_path; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getOriginal_path() { return original_path; }
    public void setOriginal_path(String original_path) { this.original_path = original_path; }
    public String getPoint() { return point; }
    public void setPoint(String point) { this.point = point; }
    public String getSonger() { return songer; }
    public void setSonger(String songer) { this.songer = songer; }
}
