/*
 * Holds a static list of bitmaps shared across this package.
 */
package com.renlario.im.ui.home.wonderfulsecond;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BitmapList {
    static List<Bitmap> list = new ArrayList<>();
}
