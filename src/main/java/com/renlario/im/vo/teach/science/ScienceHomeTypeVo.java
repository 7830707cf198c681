/*
 * Holds a home-page science type as an int id, 0 until set, and its title.
 */
package com.renlario.im.vo.teach.science;

public class ScienceHomeTypeVo {
    private String title;
    private int id;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
}
