package com.renlario.im.ui.home.wonderfulsecond;

import android.app.Activity;

/**
 * Compresses recorded videos before upload, for the screen that owns it.
 */
public class Compressor {

    private Activity activity;

    public Compressor(Activity activity) {
        this.activity = activity;
    }
}

