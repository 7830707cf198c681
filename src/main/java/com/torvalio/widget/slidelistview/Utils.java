/*
 * Looks up a drawable by its resource ID through the context's resources.
 */
package com.torvalio.widget.slidelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Utils {

	public static Drawable getDrawable(Context context, int resource) {
		return context.getResources().getDrawable(resource);
	}
}
