/*
 * Holds one day of a week's recipe and is Serializable, so it can be written whole.
 */
package com.renlario.im.vo.home.recipes;

import java.io.Serializable;
import java.util.List;

/**
 * The dishes of one day (week 0..6) of a week's recipe.
 */
public class RecipeContentVo implements Serializable {
    /**
     * Unlike the text fields, week is an int and reads 0 until set, and 0 is also a valid day.
     */
    private int week;
    private String date;
    private List<RecipeDataVo> data;

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<RecipeDataVo> getData() {
        return data;
    }

    public void setData(List<RecipeDataVo> data) {
        this.data = data;
    }
}
