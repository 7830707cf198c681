package com.renlario.im.vo;

import android.content.Intent;

import java.io.Serializable;

/** 政务信息菜单项: unread count, picture, and the screen it opens. */
public class GovMenuVo implements Serializable {
    private int read;
    private int bg;
    private transient Intent intent;

    public GovMenuVo(int read, int bg, Intent intent) {
        this.read = read;
        this.bg = bg;
        this.intent = intent;
    }
    public int getRead() { return read; }
    public void setRead(int read) { this.read = read; }
    public int getBg() { return bg; }
    public void setBg(int bg) { this.bg = bg; }
    public Intent getIntent() { return intent; }
    public void setIntent(Intent intent) { this.intent = intent; }
}
