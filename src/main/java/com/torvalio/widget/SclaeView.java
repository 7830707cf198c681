package com.torvalio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * A picture the user can zoom and move with the fingers (PhotoView does the gestures); getImage()
 * gives the bitmap shown, for saving.
 */
public class SclaeView extends PhotoView {

	public SclaeView(Context context) {
		super(context);
	}

	public SclaeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The bitmap shown, or null while none is loaded. */
	public Bitmap getImage() {
		Drawable d = getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}
}
