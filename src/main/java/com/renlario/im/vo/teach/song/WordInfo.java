/*
 * Pairs a word with its time, an Integer that stays null until set, so unboxing it early throws
 * NullPointerException.
 */
package com.renlario.im.vo.teach.song;

public class WordInfo {
    private Integer time;
    private String word;

    public Integer getTime() { return time; }
    public void setTime(Integer time) { this.time = time; }
    public String getWord() { return word; }
    public void setWord(String word) { this.word = word; }
}
