/*
 * Holds one slide-menu button's width, background, text, colour, size and side, fixed at
 * construction. The Builder starts from defaults (width 120, white text, size 14, right side), and
 * build() copies its current values, so later builder changes do not alter items already built.
 */
package com.torvalio.widget.slidelistview;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's slide menu, made with the Builder. direction DIRECTION_RIGHT (-1) puts it
 * on the right, shown by sliding the row to the left; DIRECTION_LEFT (1) on the left.
 */
public class MenuItem {
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    /**
     * SlideAndDragListView uses it as the button's layout width in pixels.
     */
    public final int width;
    public final Drawable background;
    public final String text;
    public final int textColor;
    public final int textSize;
    /**
     * Menu.getItems picks items by this value, and SlideAndDragListView asks only for
     * DIRECTION_LEFT and DIRECTION_RIGHT, so any other value is shown on neither side.
     */
    public final int direction;

    private MenuItem(Builder builder) {
        width = builder.width;
        background = builder.background;
        text = builder.text;
        textColor = builder.textColor;
        textSize = builder.textSize;
        direction = builder.direction;
    }

    public static class Builder {
        private int width = 120;
        /**
         * Null by default, giving a button without a background.
         */
        private Drawable background;
        private String text;
        private int textColor = Color.WHITE;
        private int textSize = 14;
        private int direction = DIRECTION_RIGHT;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * In sp.
         */
        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public MenuItem build() {
            return new MenuItem(this);
        }
    }
}
