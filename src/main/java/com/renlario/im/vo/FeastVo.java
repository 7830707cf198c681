package com.renlario.im.vo;

import java.io.Serializable;

/**
 * Festival decoration of the home menu: icon urls laid over the first menu items in order.
 */
public class FeastVo implements Serializable {
    private String[] icons;

    public String[] getIcons() {
        return icons;
    }

    public void setIcons(String[] icons) {
        this.icons = icons;
    }
}
