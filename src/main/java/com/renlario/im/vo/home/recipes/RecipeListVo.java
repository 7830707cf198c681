/*
 * Holds one week's recipe as six text fields and the list of days, each a RecipeContentVo. All of
 * them are set and read one by one. Being Serializable, the whole week can be written at once.
 */
package com.renlario.im.vo.home.recipes;

import java.io.Serializable;
import java.util.List;

/**
 * A week's recipe: the year, term (tear "01" first), week number and dates, title and the days.
 */
public class RecipeListVo implements Serializable {
    private String title;
    private String year;
    /**
     * The term keeps its leading zero only because it is text, for example "01".
     */
    private String tear;
    /**
     * Here week is the week number as text, while RecipeContentVo.week is an int day index; the
     * two share a name but not a meaning.
     */
    private String week;
    private String begTime;
    private String endTime;
    private List<RecipeContentVo> content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTear() {
        return tear;
    }

    public void setTear(String tear) {
        this.tear = tear;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getBegTime() {
        return begTime;
    }

    public void setBegTime(String begTime) {
        this.begTime = begTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<RecipeContentVo> getContent() {
        return content;
    }

    public void setContent(List<RecipeContentVo> content) {
        this.content = content;
    }
}
